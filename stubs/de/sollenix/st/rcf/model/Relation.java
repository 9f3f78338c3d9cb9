// Stand-in for the clone-file library (de.sollenix.st.rcf), which no registry serves.
package de.sollenix.st.rcf.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The entries of one kind (Version, CloneClass or Fragment) by id. It has an attribute when one of
 * its entries carries it, or once addAttribute added it.
 */
public class Relation<T extends Entry> {
	private final Map<String, Attribute> attributes = new HashMap<String, Attribute>();
	private final Map<Integer, T> entries = new HashMap<Integer, T>();

	void add(T entry) {
		entries.put(entry.getId(), entry);
		for (String name : entry.getAttributeNames())
			if (!attributes.containsKey(name))
				attributes.put(name, new Attribute(name, AttributeType.STRING));
	}

	public boolean hasAttribute(String name) {
		return attributes.containsKey(name);
	}

	public Attribute getAttribute(String name) {
		return attributes.get(name);
	}

	/** Only the name and the type are kept. */
	public Attribute addAttribute(String name, AttributeType type, String description,
			boolean required, boolean unique, String defaultValue) {
		Attribute a = new Attribute(name, type);
		attributes.put(name, a);
		return a;
	}

	public T getEntry(int id) {
		return entries.get(id);
	}
}
