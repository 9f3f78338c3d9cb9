// Stand-in for the clone-file library (de.sollenix.st.rcf), which no registry serves.
package de.sollenix.st.rcf.exceptions;

/** Thrown when an attribute that is not set is read as a number or a flag. */
public class NoSuchAttributeException extends Exception {
	private static final long serialVersionUID = 0;

	public NoSuchAttributeException(String name) {
		super("Attribute '" + name + "' is not set");
	}
}
