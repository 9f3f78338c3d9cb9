// Stand-in for the clone-file library (de.sollenix.st.rcf), which no registry serves.
package de.sollenix.st.rcf.model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A clone file: &lt;rcf&gt; with &lt;metadata key value&gt; and &lt;version&gt; elements. It keeps
 * the parsed document, so that Entry.store() can write changed attributes back.
 */
public class RCF {
	private final java.io.File file;
	private final Document document;
	private final Versions versions = new Versions();
	private final List<Metadata> metadatas = new ArrayList<Metadata>();
	private final Map<String, Relation<Entry>> relations = new HashMap<String, Relation<Entry>>(Map.of(
			"Version", new Relation<Entry>(), "CloneClass", new Relation<Entry>(),
			"Fragment", new Relation<Entry>()));

	/** An RCF without versions. */
	public RCF(java.io.File file) {
		this.file = file;
		this.document = null;
	}

	public RCF(java.io.File file, Document document) throws IOException {
		this.file = file;
		this.document = document;
		Element root = document.getDocumentElement();
		for (Element m : Entry.children(root, "metadata"))
			metadatas.add(new Metadata(m.getAttribute("key"), m.getAttribute("value")));
		java.io.File folder = file.getAbsoluteFile().getParentFile();
		Map<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();
		for (Element v : Entry.children(root, "version"))
			versions.add(new Version(this, v, folder, fragments));
	}

	public Versions getVersions() {
		return versions;
	}

	public List<Metadata> getMetadatas() {
		return metadatas;
	}

	/** "Version", "CloneClass" or "Fragment"; null for any other name. */
	public Relation<Entry> getRelation(String name) {
		return relations.get(name);
	}

	void write() {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// A file read without an XML declaration is written without one.
			if (document.getXmlEncoding() == null)
				transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.transform(new DOMSource(document), new StreamResult(file));
		} catch (TransformerException e) {
			throw new IllegalStateException("I cannot write " + file, e);
		}
	}
}
