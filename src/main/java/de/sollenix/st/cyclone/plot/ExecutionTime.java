/*
 * Plots, as a line, the execution time stored in each version's RCF entry against that version's
 * position in the graph, read as text and parsed as a double.
 */
package de.sollenix.st.cyclone.plot;

import de.sollenix.st.cyclone.system.Version;

import java.util.ArrayList;
import java.util.List;

public class ExecutionTime extends PlotData {

	public ExecutionTime() {
		super("Execution Time", Type.GRAPH, "Version", "");
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	protected void calculate() {
		// Versions whose RCF entry has no ExecutionTime are left out.
		List<double[]> rows = new ArrayList<double[]>();
		int i = 0;
		for (Version v : ceg.getVersions()) {
			if (v.rcftuple != null && v.rcftuple.isSet("ExecutionTime")) {
				rows.add(new double[] { i, Double.parseDouble(v.rcftuple.getString("ExecutionTime")) });
			}
			// i counts every version, skipped or not, so x stays the version's index: with times
			// only on versions 0 and 2 the rows are {0, t0} and {2, t2}.
			i++;
		}
		// No stored time at all, as in a graph without versions, gives null.
		data = rows.isEmpty() ? null : rows.toArray(new double[rows.size()][]);
	}

	@Override
	public String[] getKey() {
		return new String[] { "Execution Time" };
	}
}
