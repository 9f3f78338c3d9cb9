/*
 * Shows a modal progress window with a bar and a Cancel button while a Worker runs on its own
 * thread. The constructor registers itself with the worker, starts the thread, opens the window
 * and runs an event loop, returning only once the window is disposed. Updates reach the widgets
 * through asyncExec on the UI thread.
 */
package de.sollenix.st.cyclone.ui;

import de.sollenix.st.cyclone.control.ProgressListener;
import de.sollenix.st.cyclone.util.Worker;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public class ProgressDialog implements ProgressListener {
	private static final long serialVersionUID = 0L;
	private Shell dialog;
	private ProgressBar bar;
	private Button cancel;
	
	public ProgressDialog(Shell owner, String title, final Worker worker) {
		dialog = new Shell(owner, SWT.APPLICATION_MODAL | SWT.TITLE | SWT.BORDER);
		dialog.setText(title);
		
		GridLayout gl = new GridLayout();
		gl.numColumns = 1;
		dialog.setLayout(gl);		
		
		bar = new ProgressBar(dialog, SWT.SMOOTH);
		bar.setMinimum(0);
		bar.setMaximum(100);
		
		cancel = new Button(dialog, SWT.PUSH);
		cancel.setText("&Cancel");
		cancel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		cancel.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// The button does not close the window itself; that happens only through
				// finished() or cancelled().
				worker.cancel();
			}
		});
		
		// Registering before the thread starts ensures no progress report is sent before this
		// listener is in place.
		worker.addProgressListener(this);
		new Thread(worker).start();
		
		dialog.pack();
		dialog.open();
		
		while (!dialog.isDisposed()) {
			if (!dialog.getDisplay().readAndDispatch())
				dialog.getDisplay().sleep();
		}
	}

	public void progressMade(final double percent) {
		dialog.getDisplay().asyncExec(new Runnable() {
			public void run() {
				// A value of 0.425 becomes 42.5 and is truncated to 42 on the 0 to 100 bar, so the
				// input is expected to run from 0 to 1.
				bar.setSelection((int)(percent * 100));
				dialog.getDisplay().wake();
			}
		});
	}

	public void disposeDialog() {
		dialog.getDisplay().asyncExec(new Runnable() {
			public void run() {
				dialog.dispose();
			}
		});
	}

	public void finished() {
		disposeDialog();
	}

	public void cancelled() {
		disposeDialog();
	}
}
