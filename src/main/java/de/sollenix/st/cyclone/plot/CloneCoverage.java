/*
 * Builds a graph series of clone coverage per version from ceg, giving null data when there are no
 * versions.
 */
package de.sollenix.st.cyclone.plot;

import de.sollenix.st.cyclone.system.Version;

public class CloneCoverage extends PlotData {

	public CloneCoverage() {
		super("Clone Coverage", Type.GRAPH, "Version", "");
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
			data = new double[ceg.getVersions().size()][2];
			int i = 0;
			for (Version v : ceg.getVersions()) {
				data[i][0] = i;
				// Scales coverage by 100 with one decimal kept: 0.12345 becomes 123.45, rounds to
				// 123, then divides to 12.3.
				data[i][1] = Math.round(v.getSource().getCloneCoverage()*1000.0)/10.0;
				i++;
			}
		}
	}

	@Override
	public String[] getKey() {
		return new String[] { "Clone Coverage" };
	}
}
