package de.sollenix.st.cyclone.ui.graph;

/**
 * Layout options for clone graphs
 */
public enum GraphLayoutType {
    /**
     * ordinal() follows this order, so reordering the values changes their ordinals.
     */
    BLOCK, CIRCLE, EA, RANDOM
}
