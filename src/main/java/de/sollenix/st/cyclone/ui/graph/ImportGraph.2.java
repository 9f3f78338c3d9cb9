package de.sollenix.st.cyclone.ui.graph;

/**
 * Declares no members, so all behavior comes from SingleVersionGraphGenerator.
 */
public class ImportGraph extends SingleVersionGraphGenerator {

}
