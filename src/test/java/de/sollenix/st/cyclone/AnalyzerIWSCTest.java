package de.sollenix.st.cyclone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.sollenix.st.cyclone.clones.CloneEvolutionGraph;
import de.sollenix.st.cyclone.clones.Genealogy;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The chain sample: class 1 in revision 100, then 3 and 4 changed consistently, 5 inconsistently. */
class AnalyzerIWSCTest {

	@Test
	void changesWithoutALoggedCommitHaveAnUnknownInterval() {
		CloneEvolutionGraph ceg = TestSupport.load(TestSupport.resource("sample/chain/chain.rcf"));
		Genealogy g = TestSupport.cloneClass(ceg, 1).getGenealogy();

		// no system name in the path, so no log is read
		AnalyzerIWSC.analyze(ceg);

		List<Number> intervals = AnalyzerIWSC.getChangeIntervals(g);
		assertEquals(2, intervals.size());
		assertTrue(Double.isNaN(intervals.get(0).doubleValue()));
	}
}
