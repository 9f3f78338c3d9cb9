package de.sollenix.st.cyclone.ui.plot;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.sollenix.st.cyclone.TestSupport;
import de.sollenix.st.cyclone.plot.Clones;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class PlotPanelTest {

	@Test
	void drawsAPlotWhoseValuesAreAllZero() throws Exception {
		final Throwable[] failure = new Throwable[1];
		// The drawing runs on a thread of its own, so that a paint that never ends fails the test.
		Thread ui = new Thread(new Runnable() {
			public void run() {
				try {
					Display display = TestSupport.display();
					// one version without clone classes
					Clones clones = new Clones();
					clones.cloneEvolutionGraphChanged(TestSupport.load(TestSupport.resource("sample/c/c.rcf")));
					PlotPanel panel = new PlotPanel(new Shell(display), null);
					panel.setSize(400, 300);
					panel.setPlotData(clones);
					Image image = new Image(display, 400, 300);
					panel.paint(new GC(image));
				} catch (Throwable t) {
					failure[0] = t;
				}
			}
		});
		ui.setDaemon(true);
		ui.start();
		ui.join(20000);

		assertFalse(ui.isAlive(), "the plot is still being drawn");
		assertNull(failure[0]);
	}
}
