package de.sollenix.st.cyclone.clones;

import de.sollenix.st.cyclone.control.CloneEvolutionGraphListener;
import de.sollenix.st.cyclone.control.Controller;

/**
 * Filtering genealogies of the clone evolution graph.
 */
public class Filter implements CloneEvolutionGraphListener {

    /**
     * Set only by cloneEvolutionGraphChanged, which must run before any filter method.
     */
    private CloneEvolutionGraph ceg;

    /**
     * Resets all filters.
     */
    public void reset() {
        for (Genealogy g : ceg.getGenealogies()) {
            g.setVisible(true);
        }

        // Every filter notifies the Controller and passes itself as the source.
        Controller.revisionsChanged(ceg, this);
    }

    /**
     * Filters static genealogies.
     */
    public void removeStaticGenealogies() {
        // The remove filters only hide genealogies and never show any, so they add to earlier
        // filters.
        for (Genealogy g : ceg.getGenealogies()) {
            if (g.isStatic()) {
                g.setVisible(false);
            }
        }

        Controller.revisionsChanged(ceg, this);
    }

    public void removeExcessiveGenealogies() {
        for (Genealogy g : ceg.getGenealogies()) {
            if (g.isExcessive()) {
                g.setVisible(false);
            }
        }

        Controller.revisionsChanged(ceg, this);
    }

    public void removeSingleModuleGenealogies() {
        for (Genealogy g : ceg.getGenealogies()) {
            if (g.isSingleModule()) {
                g.setVisible(false);
            }
        }

        Controller.revisionsChanged(ceg, this);
    }

    /**
     * Inverts the visibility state of all genealogies.
     */
    public void invert() {
        for (Genealogy g : ceg.getGenealogies()) {
            g.setVisible(!g.isVisible());
        }

        Controller.revisionsChanged(ceg, this);
    }

    /**
     * Filters genealogies which are related to a given path.
     * @param path The path.
     * @param invert Controls whether to invert the path-condition of the filter.
     */
    public void removeGenealogiesByPath(String path, boolean invert) {
        for (Genealogy g : ceg.getGenealogies()) {
            // Overwrites visibility for every genealogy and discards earlier filters. With invert
            // false, related genealogies stay visible; with invert true, they are hidden.
            g.setVisible(g.isRelatedTo(path) ^ invert);
        }

        Controller.revisionsChanged(ceg, this);
    }

    @Override
    public void cloneEvolutionGraphChanged(CloneEvolutionGraph g) {
        this.ceg = g;
    }
}
