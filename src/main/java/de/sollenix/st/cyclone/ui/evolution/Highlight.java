/*
 * Keeps static lists of marked fragments and clone classes so that clearHighlight can unmark
 * everything marked earlier; all methods except the fragment genealogy walk clear first, so a new
 * highlight replaces the old one.
 */
package de.sollenix.st.cyclone.ui.evolution;

import de.sollenix.st.cyclone.clones.CloneClass;
import de.sollenix.st.cyclone.clones.Fragment;

import java.util.ArrayList;
import java.util.List;

public class Highlight {
	private static List<Fragment> highlightedFragments = new ArrayList<Fragment>();
	private static List<CloneClass> highlightedClasses = new ArrayList<CloneClass>();

	/**
	 * Marks the fragment, its ancestors and its descendant recursively; the isMarked check stops
	 * repeats and cycles.
	 */
	public static void highlightGenealogy(Fragment f) {
		if (f.isMarked())
			return;
		f.mark();
		highlightedFragments.add(f);
		for (Fragment a : f.getAncestors())
			highlightGenealogy(a);
		if (f.getDescendant() != null)
			highlightGenealogy(f.getDescendant());
	}

	public static void highlightGenealogy(CloneClass cc) {
		Highlight.clearHighlight();
		for (CloneClass c : cc.getGenealogy().getCloneClasses()) {
			highlightedClasses.add(c);
			c.mark();
		}
	}

	public static void clearHighlight() {
		for (CloneClass c : highlightedClasses)
			c.unmark();
		highlightedClasses.clear();
		for (Fragment f : highlightedFragments)
			f.unmark();
		highlightedFragments.clear();
	}

	public static void highlight(CloneClass cc) {
		Highlight.clearHighlight();
		cc.mark();
		highlightedClasses.add(cc);
	}

	public static void highlight(Fragment f) {
		Highlight.clearHighlight();
		f.mark();
		highlightedFragments.add(f);
	}
}
