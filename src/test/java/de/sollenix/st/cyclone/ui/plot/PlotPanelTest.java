package de.sollenix.st.cyclone.ui.plot;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.sollenix.st.cyclone.TestSupport;
import de.sollenix.st.cyclone.clones.CloneEvolutionGraph;
import de.sollenix.st.cyclone.plot.Clones;
import de.sollenix.st.cyclone.plot.PlotData;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class PlotPanelTest {

	/** The plot of one row. */
	private static class Row extends PlotData {
		private final double[] row;

		Row(double... row) {
			super("Row", Type.BAR, "x", "y");
			this.row = row;
		}

		protected void calculate() {
			data = new double[][] { row };
		}

		public String[] getKey() {
			return new String[] { "y" };
		}

		public boolean isAvailable() {
			return true;
		}
	}

	private static void assertDrawn(final PlotData... plots) throws Exception {
		final Throwable[] failure = new Throwable[1];
		// The drawing runs on a thread of its own, so that a paint that never ends fails the test.
		Thread ui = new Thread(new Runnable() {
			public void run() {
				try {
					Display display = TestSupport.display();
					CloneEvolutionGraph ceg = TestSupport.load(TestSupport.resource("sample/c/c.rcf"));
					for (PlotData plotData : plots) {
						plotData.cloneEvolutionGraphChanged(ceg);
						PlotPanel panel = new PlotPanel(new Shell(display), null);
						panel.setSize(400, 300);
						panel.setPlotData(plotData);
						Image image = new Image(display, 400, 300);
						panel.paint(new GC(image));
					}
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

	@Test
	void drawsPlotsOfOneValue() throws Exception {
		// all zero: one version without clone classes; then a single point of negative values
		assertDrawn(new Clones(), new Row(-2.5, -3));
	}
}
