// Stand-in for the clone-file library (de.sollenix.st.rcf), which no registry serves.
package de.sollenix.st.rcf.model;

/** A source file of a version: &lt;file id path loc&gt;. */
public class File {
	private final int id;
	private final String relativePath;
	private final int loc;
	private final Version version;

	File(int id, String relativePath, int loc, Version version) {
		this.id = id;
		this.relativePath = relativePath;
		this.loc = loc;
		this.version = version;
	}

	public int getId() {
		return id;
	}

	public String getRelativePath() {
		return relativePath;
	}

	public String getAbsolutePath() {
		return version.getCanonicalBasepath() + "/" + relativePath;
	}

	public int getLoc() {
		return loc;
	}

	public Version getVersion() {
		return version;
	}
}
