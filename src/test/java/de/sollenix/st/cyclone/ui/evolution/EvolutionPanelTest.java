/*
 * Checks the positions EvolutionPanel gives the clone classes of the sample graph under two
 * layouts. In the first layout, classes 1, 2 and 3 share one x and stack downwards, with class 4
 * level with class 2. After setExtPosCalc(false), classes 2, 4 and 6 share one row, class 1 lies
 * above it and class 5 below it. Classes are looked up by ID through TestSupport.cloneClass, and
 * only their bounds are compared.
 */
package de.sollenix.st.cyclone.ui.evolution;

import static de.sollenix.st.cyclone.TestSupport.cloneClass;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.sollenix.st.cyclone.TestSupport;
import de.sollenix.st.cyclone.clones.CloneEvolutionGraph;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.junit.jupiter.api.Test;

class EvolutionPanelTest {

	@Test
	void laysOutGenealogiesAsColumnsOrVersionsAsRows() {
		TabFolder tabs = new TabFolder(new Shell(TestSupport.display()), SWT.NONE);
		// The panel is built on a tab item of a tab folder, and only its bounds are checked, so
		// the shell is never opened.
		EvolutionPanel ep = new EvolutionPanel(new TabItem(tabs, SWT.NONE));
		CloneEvolutionGraph ceg = TestSupport.loadSample();

		// Handing over the graph lays it out at once, since the bounds are read straight after
		// without running the event loop.
		ep.cloneEvolutionGraphChanged(ceg);
		Rectangle c1 = cloneClass(ceg, 1).getBounds();
		Rectangle c2 = cloneClass(ceg, 2).getBounds();
		Rectangle c3 = cloneClass(ceg, 3).getBounds();
		assertEquals(c1.x, c2.x);
		assertEquals(c2.x, c3.x);
		assertTrue(c1.y < c2.y && c2.y < c3.y);
		// Class 4 lies on class 2's row but not in the column of 1, 2 and 3.
		assertEquals(c2.y, cloneClass(ceg, 4).getBounds().y);

		// The same graph is laid out again, because no new graph is passed before the bounds are
		// read.
		ep.setExtPosCalc(false);
		int row2 = cloneClass(ceg, 2).getBounds().y;
		assertEquals(row2, cloneClass(ceg, 4).getBounds().y);
		assertEquals(row2, cloneClass(ceg, 6).getBounds().y);
		assertTrue(cloneClass(ceg, 1).getBounds().y < row2 && row2 < cloneClass(ceg, 5).getBounds().y);
	}
}
