/*
 * Builds a graph of each version's total and cloned lines of code in thousands against the version
 * index; no versions give null data.
 */
package de.sollenix.st.cyclone.plot;

import de.sollenix.st.cyclone.system.Version;

public class LinesOfCode extends PlotData {

	public LinesOfCode() {
		super("Lines of Code", Type.GRAPH, "Version", "");
	}

	@Override
	protected void calculate() {
		if (ceg.getVersions().size() < 1) {
			data = null;
		} else {
			data = new double[ceg.getVersions().size()][3];
			int i = 0;
			for (Version v : ceg.getVersions()) {
				data[i][0] = i;
				// Dividing by 1000.0 keeps the fraction, so 2500 lines plot as 2.5.
				data[i][1] = v.getSource().getLOC() / 1000.0;
				data[i][2] = v.getSource().getCLOC() / 1000.0;
				i++;
			}
		}
	}

	@Override
	public String[] getKey() {
		// When ceg is unset, no series names are given.
		if (ceg == null)
			return new String[] {};
		return new String[] { "KLOC", "Cloned KLOC" };
	}

	@Override
	public boolean isAvailable() {
		return true;
	}
}
