// Stand-in for the clone-file library (de.sollenix.st.rcf), which no registry serves.
package de.sollenix.st.rcf.model;

/** A key and value from a &lt;metadata&gt; element. */
public class Metadata {
	private final String key;
	private final String value;

	public Metadata(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
