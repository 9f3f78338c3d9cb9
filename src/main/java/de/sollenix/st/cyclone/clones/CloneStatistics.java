package de.sollenix.st.cyclone.clones;

import de.sollenix.st.cyclone.system.Version;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Provides static procedures to get sets of clone classes matching certain criteria.
 */
public class CloneStatistics {

	/**
	 * Retrieves a list of all clone classes that are
	 * visible in a set of revisions.
	 * The list is ordered by revision and inside each
	 * revision compared according to their content as in
	 * {@link CloneClass#compareTo(CloneClass) compareTo()}.
	 * @param revisions
	 * @return The list of all versioned clone classes.
	 */
	public static List<CloneClass> getAllClasses(List<Version> revisions) {
		List<CloneClass> result = new ArrayList<CloneClass>();
		
		for (Version r : revisions) {
			// Only visible classes are included. Sorting happens per revision, so the input's
			// revision order is kept.
			List<CloneClass> temp = new ArrayList<CloneClass>(r.getVisibleCloneClasses().values());
			Collections.sort(temp);
			result.addAll(temp);
		}
		
		return result;
	}
	
	/**
	 * Returns the set of consistently changed clone classes whose
	 * fragments are later changed inconsistently.
	 * @param revisions The given revisions.
	 * @return The set of consistently changed clone classes.
	 */
	public static Set<CloneClass> getConIncClasses(List<Version> revisions) {
		// Walks each descendant chain from its root. Every consistently changed class is reported
		// once an inconsistently changed class follows it in the same chain. A class with both
		// flags counts as consistent only.
		Set<CloneClass> result = new HashSet<CloneClass>();
		
		for (Version r : revisions) {
			for (Fragment f : r.getVisibleFragments().values()) {
				// Starting only at root fragments keeps intermediate fragments from starting walks
				// of their own.
				if (f.getAncestors().isEmpty()) {
					List<CloneClass> cons = new ArrayList<CloneClass>();
					Fragment d = f;
					while (d != null) {
						if (d.getCloneClass().isConsistentlyChanged()) {
							cons.add(d.getCloneClass());
						} else if (d.getCloneClass().isInconsistentlyChanged()) {
							result.addAll(cons);
						}
						d = d.getDescendant();
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the list of type-changed clone classes.
	 * @param revisions The given revisions.
	 * @return The list of type-changed clone classes.
	 */
	public static Set<CloneClass> getTypeChangedClasses(List<Version> revisions) {
		Set<CloneClass> result = new HashSet<CloneClass>();
		
		for (Version r : revisions) {
			for (Fragment f : r.getVisibleFragments().values()) {
				// One differing ancestor type is enough, so the loop breaks after the first match.
				for (Fragment a : f.getAncestors()) {
					if (f.getCloneClass().getType() != a.getCloneClass().getType()) {
						result.add(f.getCloneClass());
						break;
					}
				}
			}
		}
		
		return result;
	}

}
