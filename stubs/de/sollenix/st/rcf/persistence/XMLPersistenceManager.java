// Stand-in for the clone-file library (de.sollenix.st.rcf), which no registry serves.
package de.sollenix.st.rcf.persistence;

import de.sollenix.st.rcf.model.RCF;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

/** Reads the XML format described in the README with the JDK's XML parser. */
class XMLPersistenceManager extends AbstractPersistenceManager {

	/** A file that cannot be read loads as an RCF without versions; the reason goes to stderr. */
	@Override
	public RCF load(File file) {
		try {
			return new RCF(file, DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file));
		} catch (Exception e) {
			System.err.println("I cannot read " + file + " as an RCF: " + e);
			return new RCF(file);
		}
	}
}
