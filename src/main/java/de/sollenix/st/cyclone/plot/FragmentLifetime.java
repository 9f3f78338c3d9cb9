/*
 * Builds a bar histogram counting ceg's fragments by lifetime, one row per lifetime from 1 up to
 * the largest seen.
 */
package de.sollenix.st.cyclone.plot;

import de.sollenix.st.cyclone.clones.Fragment;

public class FragmentLifetime extends PlotData {

	public FragmentLifetime() {
		super("Fragment Lifetime", Type.BAR, "Versions", "Fragments");
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	protected void calculate() {
		int max = 1;
		// At least one row, as for a graph whose versions hold no fragments.
		double lifetimes[] = new double[Math.max(1, ceg.getVersions().size())];
		for (Fragment f : ceg.getFragments()) {
			int lt = f.getLifetime();
			// Lifetime lt is counted at index lt-1, so it must lie between 1 and the array length.
			lifetimes[lt - 1]++;
			max = (lt > max) ? lt : max;
		}
		// Because max starts at 1, data holds at least one row, such as (1, 0) when there are no
		// fragments.
		data = new double[max][2];
		for (int i = 0; i < max; i++) {
			data[i][0] = i + 1;
			data[i][1] = lifetimes[i];
		}
	}

	@Override
	public String[] getKey() {
		return new String[] { "Lifetime" };
	}

}
