// Stand-in for the clone-file library (de.sollenix.st.rcf), which no registry serves.
package de.sollenix.st.rcf.model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * &lt;version id basepath&gt; with its files and clone classes. Its id is its client id; the
 * basepath is absolute or relative to the RCF file's folder.
 */
public class Version extends Entry {
	private final String basepath;
	private final List<File> files = new ArrayList<File>();
	private final List<CloneClass> cloneClasses = new ArrayList<CloneClass>();

	Version(RCF rcf, Element element, java.io.File folder, Map<Integer, Fragment> fragments)
			throws IOException {
		super(rcf, element, "Version", "basepath");
		java.io.File base = new java.io.File(element.getAttribute("basepath"));
		if (!base.isAbsolute())
			base = new java.io.File(folder, element.getAttribute("basepath"));
		basepath = base.getCanonicalPath().replace('\\', '/');

		Map<Integer, File> byId = new HashMap<Integer, File>();
		for (Element f : children(element, "file")) {
			File file = new File(Integer.parseInt(f.getAttribute("id").trim()),
					f.getAttribute("path"), Integer.parseInt(f.getAttribute("loc").trim()), this);
			files.add(file);
			byId.put(file.getId(), file);
		}
		for (Element c : children(element, "cloneclass"))
			cloneClasses.add(new CloneClass(rcf, c, byId, fragments));
	}

	@Override
	public boolean isClientIdSet() {
		return true;
	}

	@Override
	public int getClientId() {
		return getId();
	}

	public String getCanonicalBasepath() {
		return basepath;
	}

	public List<File> getFiles() {
		return files;
	}

	public List<CloneClass> getCloneClasses() {
		return cloneClasses;
	}
}
