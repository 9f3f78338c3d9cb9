/*
 * Gathers the clone classes of one genealogy into a set, sorting each added class into a
 * consistent or inconsistent set and widening the first and last version bounds by version ID. The
 * query methods derive change frequency, lifetime and the filter predicates (static, excessive,
 * single-module, path-related) from these sets and bounds. setVisible pushes the genealogy's
 * visibility down to each member class. Both bounds stay null until the first add, so
 * getFirstCloneClasses and getLastCloneClasses need at least one add before they are called.
 */
package de.sollenix.st.cyclone.clones;

import de.sollenix.st.cyclone.system.Version;

import java.util.HashSet;
import java.util.Set;

/**
 * Represents a complete clone genealogy.
 */
public class Genealogy {

    /** The clone classes of the genealogy */
    private Set<CloneClass> cloneClasses;

    /** The consistently changed classes of the genealogy */
    private Set<CloneClass> consistent;

    /** The inconsistently changed classes of the genealogy */
    private Set<CloneClass> inconsistent;

    /** The version a genealogy starts with. */
    private Version first = null;

    /** The version a genealogy ends with. */
    private Version last = null;

    /**
     * The genealogy's own visibility flag, starting true; setVisible also copies it to every
     * member clone class.
     */
    private boolean visible;

    public Genealogy() {
        this.cloneClasses = new HashSet<CloneClass>();
        this.consistent = new HashSet<CloneClass>();
        this.inconsistent = new HashSet<CloneClass>();

        this.visible = true;
    }

    public void add(CloneClass cc) {
        assert cc != null;

        this.cloneClasses.add(cc);
        // A class flagged both ways lands only in consistent, so getChangeFrequency counts it
        // once.
        if (cc.isConsistentlyChanged()) {
            consistent.add(cc);
        } else if (cc.isInconsistentlyChanged()) {
            inconsistent.add(cc);
        }

        // Re-adjust first version
        if (first == null || cc.getRevision().getID() < first.getID()) {
            // The bounds are updated independently, so the very first added class sets both first
            // and last; a later class from version 3 replaces a first of version 5.
            first = cc.getRevision();
        }

        // Re-adjust last version
        if (last == null || cc.getRevision().getID() > last.getID()) {
            last = cc.getRevision();
        }
    }

    /**
     * Example: two consistent and one inconsistent class give 3; unchanged classes add nothing.
     */
    public int getChangeFrequency() {
        return this.consistent.size() + this.inconsistent.size();
    }

    public Set<CloneClass> getCloneClasses() {
        return this.cloneClasses;
    }

    /**
     * Scans every class and builds a new set on each call, matching by version ID only.
     */
    public Set<CloneClass> getCloneClasses(int versionID) {
        Set<CloneClass> classes = new HashSet<CloneClass>();

        for (CloneClass cc : cloneClasses) {
            if (cc.getRevision().getID() == versionID) {
                classes.add(cc);
            }
        }

        return classes;
    }

    public Set<CloneClass> getConsistent() {
        return this.consistent;
    }

    public Set<CloneClass> getFirstCloneClasses() {
        return getCloneClasses(this.first.getID());
    }

    public Version getFirstVersion() {
        return this.first;
    }

    public Set<CloneClass> getInconsistent() {
        return this.inconsistent;
    }

    public Set<CloneClass> getLastCloneClasses() {
        return getCloneClasses(this.last.getID());
    }

    public Version getLastVersion() {
        return this.last;
    }

    /**
     * Counts versions by stepping next() from first until a version with last's ID; bounds with
     * IDs 4 and 6 give 3. Expects last to be reachable from first through next().
     */
    public int getLifetime() {
        if (first == null || last == null) {
            return 0;
        }

        int lifetime = 1;
        Version v = first;
        while (v.getID() != last.getID()) {
            lifetime++;
            v = v.next();
        }

        return lifetime;
    }

    /**
     * True when the genealogy touches either end of the version sequence: first has no previous
     * version or last has no next one.
     */
    public boolean isExcessive() {
        if (first == null || last == null) {
            return false;
        } else {
            return (first.previous() == null || last.next() == null) ? true : false;
        }
    }

    /**
     * Plain substring match on each fragment path; returns on the first hit.
     */
    public boolean isRelatedTo(String expression) {
        for (CloneClass c : cloneClasses) {
            for (Fragment f : c.getFragments()) {
                if (f.getFile().contains(expression)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The module is the first path segment after the version root plus one separator: root "/r"
     * and file "/r/core/a/B.java" yield "core". Every fragment is compared with the module of the
     * first fragment of whichever class the iterator returns first.
     */
    public boolean isSingleModule() {
        if (cloneClasses.isEmpty())
            return true;

        int i;
        String module = cloneClasses.iterator().next().getFragments().get(0).getFile();
        module = module.substring(cloneClasses.iterator().next().getRevision().getPath().length() + 1);
        i = module.indexOf('/');
        if (i >= 0) {
            module = module.substring(0, i);
        }

        for (CloneClass cc : cloneClasses) {
            for (Fragment f : cc.getFragments()) {
                String s = f.getFile().substring(f.getVersion().getPath().length() + 1);
                i = s.indexOf('/');
                if (i >= 0) {
                    s = s.substring(0, i);
                }
                if (!module.equals(s)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Static means at least one class, no changed class, and the same fragment count in every
     * class.
     */
    public boolean isStatic() {
        if (first == null || last == null) {
            return false;
        }

        // See if genealogy is consistent or inconsistent...
        if (consistent.size() > 0 || inconsistent.size() > 0) {
            return false;
        }

        // Checks whether all clone classes have the same number of fragments:
        int n = cloneClasses.iterator().next().getFragments().size();
        for (CloneClass c : cloneClasses) {
            if (c.getFragments().size() != n) {
                return false;
            }
        }

        return true;
    }

    public boolean isVisible() {
        return this.visible;
    }

    /**
     * Overwrites each member class's own visibility, so a class hidden earlier becomes visible
     * again with the genealogy.
     */
    public void setVisible(boolean v) {
        this.visible = v;
        for (CloneClass c : this.cloneClasses) {
            c.setVisible(v);
        }
    }

}
