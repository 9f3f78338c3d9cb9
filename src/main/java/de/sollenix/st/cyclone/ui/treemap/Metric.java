/*
 * Defines a per-entity integer value and the display name used as its lookup key.
 */
package de.sollenix.st.cyclone.ui.treemap;

import de.sollenix.st.cyclone.system.Entity;

public abstract class Metric {
    public abstract int getValue(Entity e);
    public abstract String toString();
}
