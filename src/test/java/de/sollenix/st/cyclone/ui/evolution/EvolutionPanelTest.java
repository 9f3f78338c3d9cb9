package de.sollenix.st.cyclone.ui.evolution;

import static de.sollenix.st.cyclone.TestSupport.cloneClass;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.sollenix.st.cyclone.TestSupport;
import de.sollenix.st.cyclone.clones.CloneClass;
import de.sollenix.st.cyclone.clones.CloneEvolutionGraph;
import de.sollenix.st.cyclone.control.ClassSelectionListener;
import de.sollenix.st.cyclone.control.Controller;
import de.sollenix.st.cyclone.system.Version;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.junit.jupiter.api.Test;

class EvolutionPanelTest {

	private static EvolutionPanel panel(Shell shell) {
		TabFolder tabs = new TabFolder(shell, SWT.NONE);
		return new EvolutionPanel(new TabItem(tabs, SWT.NONE));
	}

	@Test
	void laysOutGenealogiesAsColumnsOrVersionsAsRows() {
		EvolutionPanel ep = panel(new Shell(TestSupport.display()));
		CloneEvolutionGraph ceg = TestSupport.loadSample();

		ep.cloneEvolutionGraphChanged(ceg);
		Rectangle c1 = cloneClass(ceg, 1).getBounds();
		Rectangle c2 = cloneClass(ceg, 2).getBounds();
		Rectangle c3 = cloneClass(ceg, 3).getBounds();
		assertEquals(c1.x, c2.x);
		assertEquals(c2.x, c3.x);
		assertTrue(c1.y < c2.y && c2.y < c3.y);
		assertEquals(c2.y, cloneClass(ceg, 4).getBounds().y);

		ep.setExtPosCalc(false);
		int row2 = cloneClass(ceg, 2).getBounds().y;
		assertEquals(row2, cloneClass(ceg, 4).getBounds().y);
		assertEquals(row2, cloneClass(ceg, 6).getBounds().y);
		assertTrue(cloneClass(ceg, 1).getBounds().y < row2 && row2 < cloneClass(ceg, 5).getBounds().y);
	}

	@Test
	void theRowLayoutWidensTheCanvasToItsRightmostClass() {
		EvolutionPanel ep = panel(new Shell(TestSupport.display()));
		// the second version's row reaches further right than the first's
		CloneEvolutionGraph ceg = TestSupport.load(TestSupport.resource("sample/chain/chain.rcf"));
		ep.cloneEvolutionGraphChanged(ceg);

		ep.setExtPosCalc(false);

		for (Version v : ceg.getVersions())
			for (CloneClass c : v.getCloneClasses().values())
				assertTrue(c.getBounds().x + c.getBounds().width <= ep.getContent().getSize().x, "class " + c.getID());
	}

	@Test
	void aPressBeforeAnyMoveSelectsTheClassUnderIt() {
		Shell shell = new Shell(TestSupport.display());
		shell.setLayout(new FillLayout());
		EvolutionPanel ep = panel(shell);
		final List<CloneClass> selected = new ArrayList<CloneClass>();
		Controller.addClassSelectionListener(new ClassSelectionListener() {
			public void classSelectionChanged(CloneClass c) {
				selected.add(c);
			}
		});
		CloneEvolutionGraph ceg = TestSupport.loadSample();
		final boolean[] painted = new boolean[1];
		ep.getContent().addListener(SWT.Paint, new Listener() {
			public void handleEvent(Event e) {
				painted[0] = true;
			}
		});
		shell.setSize(600, 400);
		shell.open();
		ep.cloneEvolutionGraphChanged(ceg);
		for (long end = System.currentTimeMillis() + 10000; !painted[0] && System.currentTimeMillis() < end;)
			shell.getDisplay().readAndDispatch();

		Rectangle c1 = cloneClass(ceg, 1).getBounds();
		Event press = new Event();
		press.widget = ep.getContent();
		press.button = 1;
		// inside the class, beside its fragments
		press.x = c1.x + 1;
		press.y = c1.y + 1;
		ep.mouseDown(new MouseEvent(press));

		assertEquals(List.of(cloneClass(ceg, 1)), selected);
	}
}
