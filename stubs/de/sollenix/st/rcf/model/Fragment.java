// Stand-in for the clone-file library (de.sollenix.st.rcf), which no registry serves.
package de.sollenix.st.rcf.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * &lt;fragment id [clientid] file start end tokens [predecessors]&gt;: file is the id of a file
 * of the same version, start and end are line:column, predecessors lists the ids of fragments of
 * earlier versions.
 */
public class Fragment extends Entry {
	private final Position start;
	private final Position end;
	private final int numTokens;
	private final List<Fragment> predecessors = new ArrayList<Fragment>();

	Fragment(RCF rcf, Element element, Map<Integer, File> files, Map<Integer, Fragment> known) {
		super(rcf, element, "Fragment", "file", "start", "end", "tokens", "predecessors");
		File file = files.get(Integer.parseInt(element.getAttribute("file").trim()));
		if (file == null)
			throw new IllegalArgumentException("fragment " + getId() + " names no file of its version");
		start = new Position(file, element.getAttribute("start"));
		end = new Position(file, element.getAttribute("end"));
		numTokens = element.hasAttribute("tokens") ? Integer.parseInt(element.getAttribute("tokens").trim()) : 0;
		for (String p : element.getAttribute("predecessors").trim().split("\\s+")) {
			if (p.isEmpty())
				continue;
			Fragment predecessor = known.get(Integer.parseInt(p));
			if (predecessor == null)
				throw new IllegalArgumentException("fragment " + getId() + " names unknown predecessor " + p);
			predecessors.add(predecessor);
		}
		known.put(getId(), this);
	}

	public List<Fragment> getPredecessors() {
		return predecessors;
	}

	public Position getStart() {
		return start;
	}

	public Position getEnd() {
		return end;
	}

	public int getNumTokens() {
		return numTokens;
	}
}
