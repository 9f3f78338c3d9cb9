/*
 * Scales an entity's fragment count per line by 255, truncated; for example, 4 fragments in 40
 * lines gives 25.
 */
package de.sollenix.st.cyclone.ui.treemap;

import de.sollenix.st.cyclone.system.Entity;

public class NumberOfFragments extends Metric {

    @Override
    public int getValue(Entity e) {
        return (int)((double)e.getNrOfFragments()/e.getLOC()*255.);
    }

    @Override
    public String toString() {
        return "Number of Fragments";
    }

}
