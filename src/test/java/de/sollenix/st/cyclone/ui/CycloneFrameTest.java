package de.sollenix.st.cyclone.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import de.sollenix.st.cyclone.TestSupport;
import de.sollenix.st.cyclone.control.Controller;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;

class CycloneFrameTest {

	private static <T> T find(Control c, Class<T> type) {
		if (type.isInstance(c))
			return type.cast(c);
		if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren()) {
				T found = find(child, type);
				if (found != null)
					return found;
			}
		return null;
	}

	private static List<String> menus(Shell shell) {
		List<String> result = new ArrayList<String>();
		for (MenuItem item : shell.getMenuBar().getItems())
			result.add(item.getText() + (item.getEnabled() ? "" : " (off)"));
		return result;
	}

	@Test
	void opensTheMainWindowAndEveryViewFollowsALoadedGraph() throws Exception {
		final List<Object> seen = new ArrayList<Object>();
		// The frame runs its own event loop until its window is gone.
		Thread ui = new Thread(new Runnable() {
			public void run() {
				new CycloneFrame();
			}
		});
		ui.start();
		// The frame sets up the console once its display and window exist.
		for (int i = 0; i < 400 && !Console.isInitialized(); i++)
			Thread.sleep(50);
		final Display display = Display.findDisplay(ui);
		assertNotNull(display, "no display");
		display.asyncExec(new Runnable() {
			public void run() {
				Shell shell = display.getShells()[0];
				try {
					TabFolder tabs = find(shell, TabFolder.class);
					List<String> names = new ArrayList<String>();
					for (TabItem item : tabs.getItems())
						names.add(item.getText());
					seen.add(names);
					seen.add(menus(shell));
					seen.add(shell.getMenuBar().getItems()[4].getMenu().getItems()[0].getText());

					Controller.revisionsChanged(TestSupport.loadSample(), null);

					seen.add(menus(shell));
					seen.add(find(tabs.getItems()[3].getControl(), Table.class).getItemCount());
				} catch (Throwable t) {
					seen.add(t);
				} finally {
					shell.dispose();
				}
			}
		});
		ui.join(20000);

		assertEquals(List.of(List.of("Evolution", "Source", "System", "Lists", "Plot"),
				List.of("&File", "&Layout (off)", "&Diff (off)", "F&ilter (off)", "&Help"), "&About",
				List.of("&File", "&Layout", "&Diff (off)", "F&ilter", "&Help"), 3), seen);
	}
}
