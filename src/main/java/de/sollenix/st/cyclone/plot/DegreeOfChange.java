package de.sollenix.st.cyclone.plot;

import de.sollenix.st.cyclone.clones.CloneClass;
import de.sollenix.st.cyclone.system.Version;

public class DegreeOfChange extends PlotData {

	public DegreeOfChange() {
		super("Degree of Change", Type.STACKED, "Version", "Clone Classes");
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
			// Columns are version index, unchanged, consistently and inconsistently changed
			// visible classes; a class with both flags counts as consistent, as in Genealogy.add.
			data = new double[ceg.getVersions().size()][4];
			int i = 0;
			for (Version v : ceg.getVersions()) {
				data[i][0] = i;
				for (CloneClass c : v.getVisibleCloneClasses().values()) {
					if (c.isConsistentlyChanged()) {
						data[i][2]++;
					} else if (c.isInconsistentlyChanged()) {
						data[i][3]++;
					} else {
						data[i][1]++;
					}
				}
				i++;
			}
		}
	}

	@Override
	public String[] getKey() {
		return new String[] { "Unchanged", "Consistent", "Inconsistent" };
	}
}
