package de.sollenix.st.cyclone.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.sollenix.st.cyclone.TestSupport;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/** The ID dialogs of Ctrl+C and Ctrl+F, and the path dialog of Filter > By Path. */
class DialogTest {

	private final Shell owner = new Shell(TestSupport.display());

	/** Types text into the dialog once it is open and presses the given button (0 OK, 1 Cancel). */
	private void answer(final String text, final int button) {
		owner.getDisplay().asyncExec(new Runnable() {
			public void run() {
				Shell dialog = owner.getShells()[0];
				((Text) dialog.getChildren()[1]).setText(text);
				((Button) dialog.getChildren()[2 + button]).notifyListeners(SWT.Selection, new Event());
			}
		});
	}

	@Test
	void getIntGivesTheNumberOrMinusOne() {
		answer(" 42 ", 0);
		assertEquals(42, Dialog.getInt(owner, "Goto Clone Class", "Clone Class ID: "));
		answer("abc", 0);
		assertEquals(-1, Dialog.getInt(owner, "Goto Clone Class", "Clone Class ID: "));
		answer("-7", 0);
		assertEquals(-1, Dialog.getInt(owner, "Goto Fragment", "Fragment ID: "));
		answer("42", 1);
		assertEquals(-1, Dialog.getInt(owner, "Goto Fragment", "Fragment ID: "));
	}

	@Test
	void getStringGivesNullWhenCancelled() {
		answer("app/", 0);
		assertEquals("app/", Dialog.getString(owner, "Filter by Path", "Path: "));
		answer("app/", 1);
		assertNull(Dialog.getString(owner, "Filter by Path", "Path: "));
	}
}
