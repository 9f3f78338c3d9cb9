// Stand-in for the clone-file library (de.sollenix.st.rcf), which no registry serves.
package de.sollenix.st.rcf.persistence;

import java.io.File;
import java.io.FileNotFoundException;

public class PersistenceManagerFactory {

	public static AbstractPersistenceManager getPersistenceManager(File file)
			throws FileNotFoundException {
		if (!file.exists())
			throw new FileNotFoundException(file.getPath());
		return new XMLPersistenceManager();
	}
}
