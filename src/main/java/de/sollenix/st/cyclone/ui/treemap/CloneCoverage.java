/*
 * Scales an entity's clone lines over its total lines to 0–255, truncated; for example, 50 of 200
 * lines gives 63.
 */
package de.sollenix.st.cyclone.ui.treemap;

import de.sollenix.st.cyclone.system.Entity;

public class CloneCoverage extends Metric {

    @Override
    public int getValue(Entity e) {
        return (int)((double)e.getCLOC()/e.getLOC()*255.);
    }
    
    @Override
    public String toString() {
        return "Clone Coverage";
    }

}
