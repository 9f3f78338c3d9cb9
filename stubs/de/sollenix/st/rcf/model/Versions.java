// Stand-in for the clone-file library (de.sollenix.st.rcf), which no registry serves.
package de.sollenix.st.rcf.model;

import java.util.ArrayList;

/** The versions of an RCF in file order. */
public class Versions extends ArrayList<Version> {
	private static final long serialVersionUID = 0;
}
