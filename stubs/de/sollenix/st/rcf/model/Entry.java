// Stand-in for the clone-file library (de.sollenix.st.rcf), which no registry serves.
package de.sollenix.st.rcf.model;

import de.sollenix.st.rcf.exceptions.NoSuchAttributeException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NamedNodeMap;

/**
 * One entry of a relation, read from an element of the RCF file. Its attributes are the element's
 * attributes except the structural ones (id, clientid and those the subclass names).
 */
public class Entry {
	private final RCF rcf;
	private final Element element;
	private final int id;
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();

	Entry(RCF rcf, Element element, String relation, String... structural) {
		this.rcf = rcf;
		this.element = element;
		this.id = Integer.parseInt(element.getAttribute("id").trim());
		List<String> skip = new ArrayList<String>(Arrays.asList(structural));
		skip.add("id");
		skip.add("clientid");
		NamedNodeMap map = element.getAttributes();
		for (int i = 0; i < map.getLength(); i++) {
			Node a = map.item(i);
			if (!skip.contains(a.getNodeName()))
				attributes.put(a.getNodeName(), a.getNodeValue());
		}
		rcf.getRelation(relation).add(this);
	}

	/** The direct child elements of parent with the given tag. */
	static List<Element> children(Element parent, String tag) {
		List<Element> result = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && n.getNodeName().equals(tag))
				result.add((Element) n);
		return result;
	}

	Iterable<String> getAttributeNames() {
		return attributes.keySet();
	}

	public int getId() {
		return id;
	}

	public boolean isClientIdSet() {
		return element.hasAttribute("clientid");
	}

	public int getClientId() {
		return Integer.parseInt(element.getAttribute("clientid").trim());
	}

	public boolean isSet(String name) {
		return attributes.containsKey(name);
	}

	/** The value, or null when the attribute is not set. */
	public String getString(String name) {
		return attributes.get(name);
	}

	public boolean getBool(String name) throws NoSuchAttributeException {
		return Boolean.parseBoolean(require(name).trim());
	}

	public int getInt(String name) throws NoSuchAttributeException {
		return Integer.parseInt(require(name).trim());
	}

	private String require(String name) throws NoSuchAttributeException {
		if (!isSet(name))
			throw new NoSuchAttributeException(name);
		return attributes.get(name);
	}

	/** Changes the value in memory; store() writes it to the file. */
	public void setString(Attribute attribute, String value) {
		attributes.put(attribute.getName(), value);
	}

	/** Writes this entry's attributes into the file the RCF was loaded from. */
	public void store() {
		for (Map.Entry<String, String> a : attributes.entrySet())
			element.setAttribute(a.getKey(), a.getValue());
		rcf.write();
	}
}
