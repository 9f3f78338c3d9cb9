package de.sollenix.st.cyclone.clones;

import de.sollenix.st.cyclone.system.Version;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstraction of Cyclone's model.
 * This class basically serves as an additional access object to the clone
 * model, when operations on the complete graph are needed.
 */
public class CloneEvolutionGraph {

    private List<Version> versions;
    private List<Genealogy> genealogies;

    /**
     * Every class not yet assigned seeds a new genealogy. collectGenealogy skips classes that
     * already have one, so each class ends up in exactly one genealogy.
     */
    public CloneEvolutionGraph(List<Version> versions) {
        assert versions != null;
        this.versions = versions;

        // Create list of genealogies
        genealogies = new ArrayList<Genealogy>();
        // Re-construct genealogies from the clone classes
        for (Version v : versions) {
            for (CloneClass c : v.getCloneClasses().values()) {
                if (c.getGenealogy() == null) {
                    Genealogy g = new Genealogy();
                    collectGenealogy(c, g, -1);
                    genealogies.add(g);
                }
            }
        }
    }

    public List<Genealogy> getGenealogies() {
        return genealogies;
    }

    /**
     * Calculates the mean lifetime of fragments in revisions of the clone model behind
     * this graph. Only fragments without ancestors are counted.
     *
     * @return The mean lifetime of fragments in revisions.
     */
    public double getMeanFragmentLifetime() {
        double result = 0;
        double fragments = 0;
        for (Version v : versions) {
            for (CloneClass c : v.getCloneClasses().values()) {
                for (Fragment f : c.getFragments()) {
                    if (f.getAncestors().isEmpty()) {
                        result += f.getLifetime();
                        fragments++;
                    }
                }
            }
        }

        // Returns 0 for a model without root fragments instead of dividing by zero.
        return fragments == 0 ? 0 : result / fragments;
    }

    public int getMedianFragmentLifetime() {
        int fragments = 0;
        // Histogram indexed by lifetime - 1. Lifetimes are at least 1, and no descendant chain may
        // be longer than the number of versions.
        int[] lifetimes = new int[versions.size()];
        for (Version v : versions) {
            for (CloneClass c : v.getCloneClasses().values()) {
                for (Fragment f : c.getFragments()) {
                    if (f.getAncestors().isEmpty()) {
                        lifetimes[f.getLifetime() - 1]++;
                        fragments++;
                    }
                }
            }
        }

        // Example: 5 fragments give goal 3. With lifetimes [1,3,...], sum goes 0→1 (i=1), then 1→4
        // (i=2) and stops, returning lifetime 2, the third of the five. An even count gives the
        // lower of the two middle lifetimes. Without fragments the result is 0.
        int i = 0;
        int goal = (fragments + 1) / 2;
        // Walk the lifetime histogram until half of the fragments are covered
        for (int sum = 0; sum < goal; sum += lifetimes[i++]) {
        }
        return i;
    }

    /**
     * @return every fragment of every version
     */
    public List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<Fragment>();
        for (Version v : versions) {
            fragments.addAll(v.getFragments().values());
        }
        return fragments;
    }

    public List<Version> getVersions() {
        return versions;
    }

    /**
     * last is the ID of the class just come from, skipped to avoid stepping straight back. The
     * getGenealogy() check is what actually ends the recursion.
     */
    private static void collectGenealogy(CloneClass cc, Genealogy g, int last) {
        if (cc.getGenealogy() != null)
            return;

        g.add(cc);
        // The class must be marked before recursing, or its neighbours would walk back into it.
        cc.setGenealogy(g);

        for (Fragment f : cc.getFragments()) {
            for (Fragment p : f.getAncestors()) {
                if (p.getCloneClass().getID() != last) {
                    collectGenealogy(p.getCloneClass(), g, cc.getID());
                }
            }
            if (f.getDescendant() != null && f.getDescendant().getCloneClass().getID() != last) {
                collectGenealogy(f.getDescendant().getCloneClass(), g, cc.getID());
            }
        }
    }
}
