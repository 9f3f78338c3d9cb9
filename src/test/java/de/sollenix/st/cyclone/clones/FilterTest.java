package de.sollenix.st.cyclone.clones;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.sollenix.st.cyclone.TestSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The sample has three genealogies, named here by their lowest class id: 1 runs through all
 * versions and changes, 4 starts in the second version and stays in app/Report.java, 6 is static
 * and lives in the second version only.
 */
class FilterTest {

	private CloneEvolutionGraph ceg;
	private Filter filter = new Filter();

	@BeforeEach
	void load() {
		ceg = TestSupport.loadSample();
		filter.cloneEvolutionGraphChanged(ceg);
	}

	private Set<Integer> visible() {
		Set<Integer> result = new TreeSet<Integer>();
		for (Genealogy g : ceg.getGenealogies()) {
			if (g.isVisible()) {
				List<Integer> ids = new ArrayList<Integer>();
				for (CloneClass c : g.getCloneClasses())
					ids.add(c.getID());
				result.add(Collections.min(ids));
			}
		}
		return result;
	}

	@Test
	void removeFiltersAddUpAndResetShowsAll() {
		filter.removeStaticGenealogies();
		assertEquals(Set.of(1, 4), visible());
		filter.removeSingleModuleGenealogies();
		assertEquals(Set.of(1), visible());
		filter.reset();
		assertEquals(Set.of(1, 4, 6), visible());
		filter.removeExcessiveGenealogies();
		assertEquals(Set.of(6), visible());
	}

	@Test
	void invertSwapsVisibility() {
		filter.removeStaticGenealogies();
		filter.invert();
		assertEquals(Set.of(6), visible());
		assertEquals(false, TestSupport.cloneClass(ceg, 1).isVisible());
	}

	@Test
	void byPathKeepsRelatedGenealogiesOrWithInvertTheOthers() {
		filter.removeStaticGenealogies();
		filter.removeGenealogiesByPath("Report", false);
		assertEquals(Set.of(4), visible());
		filter.removeGenealogiesByPath("Report", true);
		assertEquals(Set.of(1, 6), visible());
	}
}
