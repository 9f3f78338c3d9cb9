// Stand-in for the clone-file library (de.sollenix.st.rcf), which no registry serves.
package de.sollenix.st.rcf.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/** &lt;cloneclass id [clientid] type ...&gt; with its fragments. */
public class CloneClass extends Entry {
	private final List<Fragment> fragments = new ArrayList<Fragment>();

	CloneClass(RCF rcf, Element element, Map<Integer, File> files, Map<Integer, Fragment> known) {
		super(rcf, element, "CloneClass");
		for (Element f : children(element, "fragment"))
			fragments.add(new Fragment(rcf, f, files, known));
	}

	public int getType() {
		return Integer.parseInt(getString("type").trim());
	}

	public List<Fragment> getFragments() {
		return fragments;
	}
}
