/*
 * Plots, as bars, how many genealogies live how many versions, by counting each genealogy's
 * lifetime with histogram over the graph the base class holds.
 */
package de.sollenix.st.cyclone.plot;

import de.sollenix.st.cyclone.clones.Genealogy;

import java.util.ArrayList;
import java.util.List;

public class GenealogyLifetime extends PlotData {

	public GenealogyLifetime() {
		super("Genealogy Lifetime", Type.BAR, "Versions", "Genealogies");
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	protected void calculate() {
		// Row i counts the genealogies that live i + 1 versions.
		List<Integer> lifetimes = new ArrayList<Integer>();
		for (Genealogy g : ceg.getGenealogies()) {
			lifetimes.add(g.getLifetime());
		}
		// Starting at 1 puts lifetime 1 in row 0; a graph without genealogies gives null, so
		// nothing is plotted.
		data = histogram(lifetimes, 1);
	}

	@Override
	public String[] getKey() {
		return new String[] { "Lifetime" };
	}
}
