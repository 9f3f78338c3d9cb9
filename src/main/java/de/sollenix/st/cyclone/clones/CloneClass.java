package de.sollenix.st.cyclone.clones;

import de.sollenix.st.cyclone.system.Version;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Rectangle;

/**
 * An object to represent a clone class.
 */
public class CloneClass extends AbstractModelEntity implements Comparable<CloneClass> {

	/** The list of associated fragments */
	private List<Fragment> fragments;
	
	/** Changed inconsistently? */
	private boolean incChanged;
	
	/** Changed consistently? */
	private boolean conChanged;
	
	/** The revision */
	private Version revision;
	
	/** The clone genealogy */
	private Genealogy genealogy = null;
	
	/** The clone type */
	private int type;
	
	/** The inter-genealogy distance */
	private int distance = 0;
	
	/** The diagram bounds of the class. */
	private Rectangle bounds;

	
	/**
	 * Creates an object of the clone class and initializes its ID
	 * and associated revision. In addition, it initializes the
	 * inner list of fragments and the change indicators.
	 * @param id The ID of the clone class.
	 * @param revision The revision that this clone class occurs in.
	 * @param incChanged Whether the class was inconsistently changed.
	 * @param conChanged Whether the class was consistently changed.
	 */
	public CloneClass(int id, Version revision, boolean incChanged, boolean conChanged) {
		// Ties this class to the "CloneClass" relation of the RCF. This constructor leaves type at
		// 0.
		super("CloneClass");
		this.id = id;
		this.revision = revision;
		this.incChanged = incChanged;
		this.conChanged = conChanged;
		// Starts empty. compareTo and the genealogy code read fragment 0, so at least one fragment
		// must be added before they run.
		this.fragments = new ArrayList<Fragment>();
	}
	
	/**
	 * Constructor.
	 * @param id
	 * @param revision
	 * @param type
	 */
	public CloneClass(int id, Version revision, int type) {
		super("CloneClass");
		this.id = id;
		this.revision = revision;
		this.type = type;
		this.fragments = new ArrayList<Fragment>();
		this.incChanged = false;
		this.conChanged = false;
	}
	
	/**
	 * Adds a fragment to the inner list.
	 * 
	 * @param f The fragment to be added.
	 */
	public void addFragment(Fragment f) {
		// The distance is the largest one between the files of two fragments.
		for (Fragment other : this.fragments)
			this.distance = Math.max(this.distance, getDistance(f.getFile(), other.getFile()));
		this.fragments.add(f);
	}
	
	/**
	 * Provides the list of fragments.
	 * 
	 * @return The list of fragments of the clone class.
	 */
	public List<Fragment> getFragments() {
		// Returns the internal list itself. Callers who modify it change this class, and sort()
		// reorders what they see.
		return this.fragments;
	}
	
	/**
	 * Provides access to the clone genealogy.
	 * @return The corresponding genealogy of the clone class.
	 */
	public Genealogy getGenealogy() {
		return this.genealogy;
	}
	
	/**
	 * Setter for the clone genealogy object reference.
	 * @param g
	 */
	public void setGenealogy(Genealogy g) {
		this.genealogy = g;
		// Also registers g with this class's revision. CloneEvolutionGraph treats a non-null
		// genealogy as "already visited".
		this.revision.addGenealogy(g);
	}
	
	/**
	 * Returns the list of all visible fragments.
	 * @return The list of visible fragments.
	 */
	public List<Fragment> getVisibleFragments() {
		// Builds a new list on each call, so changes to it do not affect the class.
		ArrayList<Fragment> l = new ArrayList<Fragment>();
		
		for (Fragment f : this.fragments) {
			if (f.isVisible()) l.add(f);
		}
		
		return l;
	}
	
	/**
	 * Sets the inconsistent change flag.
	 */
	public void setInconsistentlyChanged() {
		this.incChanged = true;
	}
	
	/**
	 * Sets the consistent change flag.
	 */
	public void setConsistentlyChanged() {
		this.conChanged = true;
	}
	
	/**
	 * Indicates whether the class has been changed - 
	 * consistently or inconsistently.
	 * @return
	 */
	public boolean isChanged() {
		// Both flags can be true at once through the first constructor.
		return (this.incChanged || this.conChanged) ? true : false;
	}
	
	/**
	 * Tells whether the clone class was inconsistently changed.
	 * @return
	 */
	public boolean isInconsistentlyChanged() {
		return this.incChanged;
	}
	
	/**
	 * Tells whether a clone class was consistently changed.
	 * @return
	 */
	public boolean isConsistentlyChanged() {
		return this.conChanged;
	}
	
	/**
	 * Returns the revision of the clone class.
	 * @return
	 */
	public Version getRevision() {
		return this.revision;
	}
	
	/**
	 * Returns the clone type.
	 * @return
	 */
	public int getType() {
		return this.type;
	}
	
	/**
	 * Value as string.
	 */
	@Override
	public String toString() {
		return "Class " + this.id + " (Type " + this.type + ")";
	}
	
	/**
	 * Sets the diagram bounds of the clone class.
	 * @param bounds
	 */
	public void setBounds(Rectangle bounds) {
		this.bounds = bounds;
	}
	
	 /**
     * Returns the diagram bounds of a clone class.
     * @return The bounds (x, y, width, height) of this element.
     */
    public Rectangle getBounds() {
            return this.bounds;
    }
    
    /**
     * Sorts the clone fragments.
     */
    public void sort() {
    	// Orders fragments by Fragment.compareTo: source file, then start line, then end line.
    	Collections.sort(this.fragments);
    }
    
	/**
	 * Provides a comparison operator for sorting clone classes.
	 * The classes are compared fragment by fragment, and then
	 * by their number of fragments.
	 */
	@Override
	public int compareTo(CloneClass other) {
		// Compare the first entry...
		int result = other.getFragments().get(0).compareTo(this.fragments.get(0));
		
		// Continue while the fragments are equal
		int i = 1;
		// The operands are swapped (other before this), so classes sort in descending fragment
		// order. Both classes must hold at least one fragment for the comparison of fragment 0
		// above.
		while ((result == 0) && (i < other.getFragments().size()) && (i < this.fragments.size())) {
			// Compare the next fragment...
			result = other.getFragments().get(i).compareTo(this.fragments.get(i));
			i++;
		}
		
		// The common fragments are identical. The class with the
		// higher number of fragments comes first.
        if (result == 0) {
        	// Example: if the first 3 fragments are equal, a class with 4 fragments sorts before
        	// one with 3. Equal sizes keep the result at 0.
        	if (other.getFragments().size() < this.fragments.size()) {
        		result = -1;
        	} else {
        		if (other.getFragments().size() > this.fragments.size()) {
        			result = 1;
        		}
        	}
        }

		
		return result;
	}
	
	/**
	 * Counts path segments left after the longest common prefix. Example: "a/b/c" and "a/d" share
	 * 1 segment, giving (3-1)+(2-1) = 3.
	 */
	private int getDistance(String a, String b) {
		String[] ta = a.split("/");
		String[] tb = b.split("/");
		
		// Left-walk...
		int i = 0;
		while ((i < Math.min(ta.length, tb.length)) && ta[i].equals(tb[i])) {
			i++;
		}
		
		// distance = #modules(a) - common + #modules(b) - common
		return ta.length-i + tb.length-i;
	}

	/**
	 * Returns the clone genealogy distance.
	 * @return The distance.
	 */
	public int getDistance() {
		return this.distance;
	}
}
