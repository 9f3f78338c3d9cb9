/*
 * Checks that RelationCtrlPanel opens its progress dialog only once, and not while its canvas is
 * being painted. Two listeners keep the painting flag: a display filter sets it when a paint
 * reaches the panel's canvas, and a canvas listener clears it when that paint ends. A Show filter
 * records every shell that opens, with its title and whether a paint was under way. The test then
 * pumps events until the info field fills.
 */
package de.sollenix.st.cyclone.ui.graph;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.sollenix.st.cyclone.TestSupport;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class RelationCtrlPanelTest {

	/**
	 * This is true only between a paint reaching the canvas and the end of that paint.
	 */
	private boolean painting = false;
	/**
	 * Holds the title of each shell shown after the main shell opened, with " in a paint" added
	 * when painting was true.
	 */
	private final List<String> dialogs = new ArrayList<String>();

	@Test
	void opensTheProgressDialogOnceAndOutsideAPaint() {
		final Display display = TestSupport.display();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		TabFolder tabs = new TabFolder(shell, SWT.NONE);
		// The first tab holds an empty composite, so the panel's tab starts unselected. Selecting
		// it later is what shows the panel.
		new TabItem(tabs, SWT.NONE).setControl(new Composite(tabs, SWT.NONE));
		RelationCtrlPanel panel = new RelationCtrlPanel(new TabItem(tabs, SWT.NONE));
		// The filter sees a paint before the panel does; the listener below sees its end.
		display.addFilter(SWT.Paint, new Listener() {
			public void handleEvent(Event e) {
				painting = e.widget == panel.getPanel().canvas;
			}
		});
		// Listeners run in the order they are added, so this one runs after the panel's own paint
		// handling and closes the painting window.
		panel.getPanel().canvas.addListener(SWT.Paint, new Listener() {
			public void handleEvent(Event e) {
				painting = false;
			}
		});
		shell.setSize(600, 400);
		shell.open();
		// This filter is added after shell.open, so the main shell's own Show is never recorded.
		display.addFilter(SWT.Show, new Listener() {
			public void handleEvent(Event e) {
				if (e.widget instanceof Shell)
					dialogs.add(((Shell) e.widget).getText() + (painting ? " in a paint" : ""));
			}
		});
		panel.cloneEvolutionGraphChanged(TestSupport.loadSample());
		tabs.setSelection(1);
		panel.getPanel().canvas.redraw();
		// The info field is found by its child index, so a change in the panel's child order
		// breaks this cast.
		Text tfInfo = (Text) panel.getChildren()[2];
		// Events are dispatched until the info field shows text or ten seconds pass. The
		// assertions then report a timeout as an empty text.
		long end = System.currentTimeMillis() + 10000;
		while (tfInfo.getText().isEmpty() && System.currentTimeMillis() < end)
			display.readAndDispatch();

		assertEquals("Intersections: 0", tfInfo.getText());
		// Exactly one dialog must open, and it must open outside a paint.
		assertEquals(List.of("Generate Graph"), dialogs);
	}

	@Test
	void aLayoutWithoutAGraphDoesNothing() {
		TabFolder tabs = new TabFolder(new Shell(TestSupport.display()), SWT.NONE);
		RelationCtrlPanel panel = new RelationCtrlPanel(new TabItem(tabs, SWT.NONE));

		// Each layout type is applied to a panel that never got a graph. The type's name is the
		// failure message.
		for (GraphLayoutType l : GraphLayoutType.values())
			assertDoesNotThrow(() -> panel.setLayout(l), l.name());
	}
}
