// Stand-in for the clone-file library (de.sollenix.st.rcf), which no registry serves.
package de.sollenix.st.rcf.model;

public enum AttributeType {
	STRING
}
