/*
 * Builds a two-series graph over ceg's versions, each row holding the version's index and its
 * visible clone class and fragment counts; no versions give null data.
 */
package de.sollenix.st.cyclone.plot;

import de.sollenix.st.cyclone.system.Version;

public class Clones extends PlotData {

	public Clones() {
		super("Clones", Type.GRAPH, "Version", "");
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	protected void calculate() {
		if (ceg.getVersions().size() < 1) {
			data = null;
		} else {
			data = new double[ceg.getVersions().size()][3];
			int i = 0;
			for (Version v : ceg.getVersions()) {
				// Column 0 is the position in iteration order and serves as the x value.
				data[i][0] = i;
				data[i][1] = v.getVisibleCloneClasses().size();
				data[i][2] = v.getVisibleFragments().size();
				i++;
			}
		}
	}

	@Override
	public String[] getKey() {
		return new String[] { "Clone Classes", "Fragments" };
	}
}
