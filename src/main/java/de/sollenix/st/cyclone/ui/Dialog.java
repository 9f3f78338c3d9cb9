package de.sollenix.st.cyclone.ui;

import de.sollenix.st.cyclone.Cyclone;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Small modal dialogs of the main window.
 */
public class Dialog {

	/**
	 * Asks for a number.
	 * @return the number entered, or -1 when the dialog is cancelled or holds no non-negative
	 *         number
	 */
	public static int getInt(Shell owner, String title, String label) {
		String text = getString(owner, title, label);
		try {
			return text == null ? -1 : Math.max(-1, Integer.parseInt(text.trim()));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Asks for a text: a label, a text field, OK and Cancel.
	 * @return the text entered, or null when the dialog is cancelled
	 */
	public static String getString(Shell owner, String title, String label) {
		final Shell dialog = new Shell(owner, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		dialog.setText(title);
		dialog.setLayout(new GridLayout(2, false));

		new Label(dialog, SWT.NONE).setText(label);
		final Text text = new Text(dialog, SWT.SINGLE | SWT.BORDER);
		text.setLayoutData(new GridData(200, SWT.DEFAULT));

		final String[] result = new String[1];
		Button ok = new Button(dialog, SWT.PUSH);
		ok.setText("&OK");
		ok.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				result[0] = text.getText();
				dialog.close();
			}
		});
		Button cancel = new Button(dialog, SWT.PUSH);
		cancel.setText("&Cancel");
		cancel.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				dialog.close();
			}
		});
		// Enter in the text field selects OK.
		dialog.setDefaultButton(ok);

		dialog.pack();
		dialog.open();
		while (!dialog.isDisposed()) {
			if (!dialog.getDisplay().readAndDispatch()) {
				dialog.getDisplay().sleep();
			}
		}
		return result[0];
	}

	public static void showAboutDialog(Shell owner) {
		showMessageDialog(owner, "About Cyclone", "Cyclone " + Cyclone.getVersion());
	}

	public static void showMessageDialog(Shell owner, String title, String message) {
		MessageBox box = new MessageBox(owner, SWT.ICON_INFORMATION | SWT.OK);
		box.setText(title);
		box.setMessage(message);
		box.open();
	}
}
