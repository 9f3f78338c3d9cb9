/*
 * Runs each plot over the sample graph and over a graph without versions, handing in the graph
 * through cloneEvolutionGraphChanged as the views do and reading the rows back with getData.
 */
package de.sollenix.st.cyclone.plot;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.sollenix.st.cyclone.TestSupport;
import de.sollenix.st.cyclone.clones.CloneEvolutionGraph;
import de.sollenix.st.cyclone.system.Version;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class PlotDataTest {

	private static double[][] plot(PlotData p, CloneEvolutionGraph ceg) {
		p.cloneEvolutionGraphChanged(ceg);
		return p.getData();
	}

	@Test
	void plotsOfTheSample() {
		CloneEvolutionGraph ceg = TestSupport.loadSample();

		assertArrayEquals(new double[][] { { 0, 1, 2 }, { 1, 3, 6 }, { 2, 2, 5 } }, plot(new Clones(), ceg));
		assertArrayEquals(new double[][] { { 1, 1 }, { 2, 1 }, { 3, 1 } }, plot(new GenealogyLifetime(), ceg));
		// Two genealogies never change and one changes twice, so the row for one change counts
		// zero.
		assertArrayEquals(new double[][] { { 0, 2 }, { 1, 0 }, { 2, 1 } }, plot(new ChangeFrequency(), ceg));
		// Version 1 has two unchanged classes and one changed consistently; version 2 has one
		// unchanged and one changed inconsistently.
		assertArrayEquals(new double[][] { { 0, 1, 0, 0 }, { 1, 2, 1, 0 }, { 2, 1, 0, 1 } },
				plot(new DegreeOfChange(), ceg));
		// Version 1 has no ExecutionTime, so no row has x = 1.
		assertArrayEquals(new double[][] { { 0, 1.5 }, { 2, 2.5 } }, plot(new ExecutionTime(), ceg));
	}

	@Test
	void aGraphWithoutVersionsGivesNoData() {
		CloneEvolutionGraph empty = new CloneEvolutionGraph(new ArrayList<Version>());

		for (PlotData p : new PlotData[] { new Clones(), new GenealogyLifetime(), new ChangeFrequency(),
				new DegreeOfChange(), new ExecutionTime() })
			assertNull(plot(p, empty), p.getName());
		// FragmentLifetime is the one plot that gives a row without versions: {1, 0}.
		assertArrayEquals(new double[][] { { 1, 0 } }, plot(new FragmentLifetime(), empty));
	}
}
