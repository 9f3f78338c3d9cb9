/*
 * Checks on the chain sample that getConIncClasses reports each consistently changed class that
 * comes before an inconsistent change.
 */
package de.sollenix.st.cyclone.clones;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.sollenix.st.cyclone.TestSupport;

import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class CloneStatisticsTest {

	@Test
	void everyConsistentChangeBeforeAnInconsistentOneIsReported() {
		// class 1, then 3 and 4 changed consistently, then 5 inconsistently
		CloneEvolutionGraph ceg = TestSupport.load(TestSupport.resource("sample/chain/chain.rcf"));

		// A TreeSet of ids lets the comparison ignore order and duplicates.
		Set<Integer> ids = new TreeSet<Integer>();
		for (CloneClass c : CloneStatistics.getConIncClasses(ceg.getVersions()))
			ids.add(c.getID());
		assertEquals(Set.of(3, 4), ids);
	}
}
