/*
 * Controller.revisionsChanged calls this on each listener added via addRevisionsListener except
 * the source; the graph may be null.
 */
package de.sollenix.st.cyclone.control;

import de.sollenix.st.cyclone.clones.CloneEvolutionGraph;

public interface CloneEvolutionGraphListener {
	public void cloneEvolutionGraphChanged(CloneEvolutionGraph newCEG);
}
