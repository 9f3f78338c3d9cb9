/*
 * Plots, as bars, how often genealogies change: calculate reads each genealogy's change frequency
 * from the graph the base class holds and counts the values with histogram.
 */
package de.sollenix.st.cyclone.plot;

import de.sollenix.st.cyclone.clones.Genealogy;

import java.util.ArrayList;
import java.util.List;

public class ChangeFrequency extends PlotData {

	public ChangeFrequency() {
		super("Change Frequency", Type.BAR, "Changes", "Genealogies");
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	protected void calculate() {
		// Row i counts the genealogies with i changed clone classes.
		List<Integer> changes = new ArrayList<Integer>();
		for (Genealogy g : ceg.getGenealogies()) {
			changes.add(g.getChangeFrequency());
		}
		// Starting at 0 gives genealogies that never changed their own row; a graph without
		// genealogies gives null.
		data = histogram(changes, 0);
	}

	@Override
	public String[] getKey() {
		return new String[] { "Change Frequency" };
	}
}
