package de.sollenix.st.cyclone.clones;

import de.sollenix.st.cyclone.io.RCFManager;
import de.sollenix.st.rcf.model.Attribute;
import de.sollenix.st.rcf.model.AttributeType;
import de.sollenix.st.rcf.model.Entry;
import de.sollenix.st.rcf.model.RCF;
import de.sollenix.st.rcf.model.Relation;

/**
 * Base for model objects that mirror one tuple of a relation in the current RCF. The annotation is
 * read from and written to that tuple when an RCF is loaded, and the local field is used
 * otherwise.
 */
public abstract class AbstractModelEntity {
	/** ID of model class entities */
	protected int id;
	
	/** Entity annotation */
	private String annotation = "";
	
	/** Flag: visible entity? */
	private boolean visible = true;

	/** Flag: marked entity? */
	private boolean marked = false;

	/** The name of the associated RCF relation */
	protected String rcfrelation = null;
	/** Direct reference to the associated RCF tuple */
	public Entry rcftuple;
			
	/**
	 * Constructor.
	 * @param rcfrelation The name of the corresponding relation in the RCF specification.
	 */
	public AbstractModelEntity(String rcfrelation) {
		this.rcfrelation = rcfrelation;
	}
	
	/**
	 * Returns the entity's ID.
	 * @return The ID.
	 */
	public int getID() {
		return this.id;
	}
	
	/**
	 * Tells whether the entity is visible or not.
	 * @return Visible?
	 */
	public boolean isVisible() {
		return this.visible;
	}
	
	/**
	 * Controls the visibility of the entity.
	 * @param visible Visible?
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	/**
	 * Tells whether the entity is marked or not.
	 * @return Marked?
	 */
	public boolean isMarked() {
		return this.marked;
	}
	
	/**
	 * Controls the mark-state of the entity.
	 * @param marked Marked?
	 */
	public void setMarked(boolean marked) {
		this.marked = marked;
	}
	
	/**
	 * Marks the entity.
	 */
	public void mark() {
		this.setMarked(true);
	}

	/**
	 * Unmarks the entity.
	 */
	public void unmark() {
		this.setMarked(false);
	}

	/**
	 * Retrieves the entity's annotation.
	 * @return The annotation string.
	 */
	public String getAnnotation() {
		// A value set in the RCF tuple takes precedence; the local field is only the fallback.
		return this.getRCFAttributeValue("annotation", this.annotation);
	}
	
	/**
	 * Sets a new annotation for the entity.
	 * @param annotation The annotation string.
	 */
	public void setAnnotation(String annotation) {
		// The local copy is updated first, so getAnnotation still works when no RCF is loaded and
		// the write below does nothing.
		this.annotation = annotation;
		this.setRCFAttributeValue("annotation", annotation);
	}
	
	/**
	 * Returns defaultValue unless an RCF is loaded, its relation has the attribute, and this
	 * entity's tuple has it set.
	 */
	protected String getRCFAttributeValue(String attr, String defaultValue) {
		Relation<Entry> r = this.getRCFRelation();
		
		if (r != null) {
			if (r.hasAttribute(attr)) {
				Entry t = this.getRCFTuple();
				
				if (t.isSet(attr)) {
					return t.getString(attr);
				} else {
					return defaultValue;
				}
			} else {
				return defaultValue;
			}
		} else {
			return defaultValue;
		}
	}
	
	/**
	 * Does nothing without a current RCF. Otherwise a missing attribute is created as a STRING
	 * attribute, and the tuple is reported to RCFManager as changed.
	 */
	protected void setRCFAttributeValue(String attr, String value) {
		Relation<Entry> r = this.getRCFRelation();
		
		if (r != null) {
			Attribute a = this.getRCFAttribute(attr);
			Entry t = this.getRCFTuple();
			t.setString(a, value);
			RCFManager.addChangedEntry(t);
		}
	}
	
	protected RCF getRCF() {
		return RCFManager.getCurrentRCF();
	}
	
	protected Relation<Entry> getRCFRelation() {
		if (this.getRCF() != null) {
			return this.getRCF().getRelation(this.rcfrelation);
		} else {
			return null;
		}
	}
	
	protected Attribute getRCFAttribute(String name) {
		Relation<Entry> r = this.getRCFRelation();
		
		if (r != null) {
			Attribute a = null;
			if (r.hasAttribute(name)) {
				a = r.getAttribute(name);
			} else {
				// Creating the attribute on demand lets any string attribute be written without
				// declaring it in the relation first.
				a = r.addAttribute(name, AttributeType.STRING, null, false, false, null);
			}
			return a;
		} else {
			return null;
		}
	}
	
	/**
	 * The cached rcftuple wins. Otherwise the entry is looked up by getID() in this entity's
	 * relation, so the ID must match the entry's key.
	 */
	protected Entry getRCFTuple() {
		RCF rcf = this.getRCF();
		
		if (this.rcftuple != null) {
			return this.rcftuple;	
		} else {
			if (rcf != null) {
				Relation<Entry> r = rcf.getRelation(this.rcfrelation);
				return r.getEntry(this.getID());
			} else {
				return null;
			}
		}
	}

}
