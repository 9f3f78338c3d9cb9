// Stand-in for the clone-file library (de.sollenix.st.rcf), which no registry serves.
package de.sollenix.st.rcf.persistence;

import de.sollenix.st.rcf.model.RCF;

import java.io.File;

public abstract class AbstractPersistenceManager {

	public abstract RCF load(File file);
}
