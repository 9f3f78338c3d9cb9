/*
 * Builds a directed graph of one version's files: one node per source file, and an edge from each
 * file to every indexed file it imports or includes. generateGraph runs two passes. The first
 * creates the nodes, indexes each valid file by name and by directory, and for Java collects
 * candidate base paths. The second extracts the import names of each indexed file, resolves them
 * against base paths and adds edges through searchAndInsert. One language, taken from the first
 * valid file that yields tokens, applies to all files, and each node's value finally becomes the
 * "in|out" edge count.
 */
package de.sollenix.st.cyclone.ui.graph;

import de.sollenix.st.cyclone.clones.CloneEvolutionGraph;
import de.sollenix.st.cyclone.clones.SourceContext;
import de.sollenix.st.cyclone.system.SourceFile;
import de.sollenix.st.cyclone.system.Version;
import de.sollenix.st.cyclone.ui.Console;
import de.sollenix.st.cyclone.util.Pair;

import edu.tum.cs.scanner.ELanguage;
import edu.tum.cs.scanner.ETokenType;
import edu.tum.cs.scanner.IToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds a graph of the import and include relations between the source files
 * of one version.
 */
public class ImportGraph extends SingleVersionGraphGenerator {

	/**
	 * When true and the language is Java, every import is tried against each base path collected
	 * from all files, not only the importing file's own base path.
	 */
	private boolean multipleBasepaths;
	/**
	 * Maps each valid file name (lower-cased for Ada) to its context and node; resolved import
	 * names must match a key here exactly.
	 */
	private HashMap<String, Pair<SourceContext, Node>> fileNodes;
	/**
	 * Groups indexed file names by the directory string from getDir, so wildcard imports can be
	 * expanded.
	 */
	private HashMap<String, ArrayList<String>> dirs;
	/**
	 * Java base paths: the part of a file name before its package path.
	 */
	private HashSet<String> basePaths;
	private Graph graph;

	public ImportGraph() {
		super("Import/Include");
		this.multipleBasepaths = true;
	}

	/**
	 * Generates the Import/Include graph of the selected version and sets the
	 * fan in and fan out of each node as its value.
	 */
	@Override
	public Graph generateGraph(final CloneEvolutionGraph ceg) {
		// The lookup tables are rebuilt on each call, so nothing carries over from an earlier
		// generation.
		this.fileNodes = new HashMap<String, Pair<SourceContext, Node>>();
		this.dirs = new HashMap<String, ArrayList<String>>();
		this.basePaths = new HashSet<String>();

		this.graph = new Graph();

		ELanguage lang = null;
		int processed = 0;
		final Set<SourceFile> sourceFiles = ceg.getVersions()
				.get(this.getVersionNumber()).getSource().getSourceFiles();
		// The total counts two passes, one over all files and one over the indexed files.
		final int numFiles = sourceFiles.size() * 2;
		for (final SourceFile f : sourceFiles) {
			this.fireProgressMade((double) processed / numFiles);
			if (this.isCancelled()) {
				return null;
			}
			processed++;

			final Node n = new Node(f);
			this.graph.addNode(n);
			final SourceContext sc = new SourceContext(f);

			if (sc.isValid()) {
				// Files after the first language match are assumed to share its language and are
				// not checked.
				if ((lang == null)) {
					lang = determineLanguage(sc);
				}
				String filename = sc.getSourceFile().getName();
				// Ada file names are compared in lower case
				if(ELanguage.ADA.equals(lang)){
					filename = filename.toLowerCase();
				}
				// A later file with the same name replaces an earlier one here, but both nodes
				// stay in the graph.
				this.fileNodes.put(filename, new Pair<SourceContext, Node>(sc, n));

				final String dir = getDir(filename);
				ArrayList<String> l = this.dirs.get(dir);
				if (l == null) {
					l = new ArrayList<String>();
					this.dirs.put(dir, l);
				}
				l.add(filename);

				if (this.multipleBasepaths) {
					if (lang != null) {
						//TODO: Check for other languages
						if (lang.equals(ELanguage.JAVA)) {
							this.basePaths.add(getBasePath(lang, sc));
						}
					}
				}
			}
		}

		// Without a language, the graph holds only unconnected nodes without values.
		if (lang != null) {
			Console.debug("Language is: " + lang);
			for (final Pair<SourceContext, Node> p : this.fileNodes.values()) {
				this.fireProgressMade((double) processed / numFiles);
				if (this.isCancelled()) {
					return null;
				}
				processed++;
				final SourceContext sc = p.first;
				final Node n = p.second;

				final ArrayList<String> includedFiles = getIncludedFiles(lang,
						sc);

				for (final String incFile : includedFiles) {

					//TODO: Check for other languages
					if (this.multipleBasepaths && lang != null
							&& lang.equals(ELanguage.JAVA)) {
						for (final String basepath : this.basePaths) {
							searchAndInsert(n, basepath + incFile);
						}
					} else {
						// Outside the multi-base-path Java case, an import is resolved relative to
						// the importing file's own base path.
						final String basepath = getBasePath(lang, sc);
						searchAndInsert(n, basepath + incFile);
					}
				}
			}
			// computing fan in and fan out
			for (final Node n : this.graph.getNodes()) {
				if (this.isCancelled()) {
					return null;
				}

				int in = 0;
				int out = 0;

				// Edges that do not start at this node are counted as incoming; a file importing
				// two others and imported by one gets "1|2".
				for (final Edge e : n.getEdges()) {
					if (e.getStart().equals(n)) {
						out++;
					} else {
						in++;
					}
				}

				n.setValue(in + "|" + out);
			}
			return this.graph;
		} else {
			Console.error("Cannot determine Language of Source!");
		}
		return this.graph;
	}

	/**
	 * A name ending in "*" expands to every file indexed under the same directory string,
	 * recursing on each; if that directory has no entry, nothing is added. Any other name adds an
	 * edge only when it is indexed exactly.
	 */
	private void searchAndInsert(final Node n, final String filename) {
		if (filename.endsWith("*")) {
			// wildcard: insert all files of the directory
			final String dir = getDir(filename);
			final ArrayList<String> l = this.dirs.get(dir);
			if (l != null) {
				for (final String f : l) {
					searchAndInsert(n, f);
				}
				return;
			}
		} else {
			final Pair<SourceContext, Node> found = this.fileNodes
					.get(filename);
			if (found != null) {
				this.graph.addEdge(new DirectedEdge(n, found.second, 1.0));
			}
		}
	}

	/**
	 * Returns the text between the first and last separator. With "/" as separator,
	 * "src/a/b/C.java" gives "a/b", "a/C.java" gives "a" and "C.java" gives "".
	 */
	private static String getDir(final String filename) {
		final int i = filename.lastIndexOf(File.separatorChar);
		if (i < 0) {
			return "";
		}

		String d = filename.substring(0, i);
		final int j = d.indexOf(File.separatorChar);

		if (j < 0) {
			return d;
		}
		return filename.substring(j + 1, i);
	}

	private static ELanguage determineLanguage(final SourceContext sc) {
		ELanguage l = null;
		final List<IToken> tkns = sc.getFileTokens();
		if (tkns.size() > 0) {
			l = tkns.get(0).getLanguage();
		}
		return l;
	}

	/**
	 * Gathers identifier and dot tokens after the package keyword up to the semicolon and turns
	 * dots into slashes, so "package a.b;" yields "a/b". A class keyword before that, or no
	 * terminated clause, yields null.
	 */
	private static String getPackageJava(final SourceContext sc) {
		StringBuilder sb = new StringBuilder();
		boolean packageSeen = false;
		for (final IToken t : sc.getFileTokens()) {
			switch (t.getType()) {
			case DOT:
			case IDENTIFIER:
				break;
			case SEMICOLON:
				if (packageSeen) {
					return sb.toString().replace(".", "/");
				}
				break;
			case CLASS:
				return null;
			case PACKAGE:
				packageSeen = true;
				continue;
			default:
				continue;
			}
			if (packageSeen) {
				sb.append(t.getText());
			}
		}
		return null;
	}

	/**
	 * Gathers names after the package keyword up to "is", turning dots into hyphens, so "package
	 * Foo.Bar is" yields "foo-bar".
	 */
	private static String getPackageAda(final SourceContext sc) {
		StringBuilder sb = new StringBuilder();
		boolean packageSeen = false;
		for (final IToken t : sc.getFileTokens()) {
			switch (t.getType()) {
			case DOT:
			case IDENTIFIER:
				break;
			case IS:
				if (packageSeen) {
					// Ada names are compared in lower case, as the file names are
					return sb.toString().replace(".", "-").toLowerCase();
				}
				break;
			case PACKAGE:
				packageSeen = true;
				continue;
			default:
				continue;
			}
			if (packageSeen) {
				sb.append(t.getText());
			}
		}
		return null;
	}

	/**
	 * With a package, the base path is the file name up to the first match of the package path,
	 * e.g. "/src/a/b/C.java" with "a/b" gives "/src/"; with no match it stays empty. Without a
	 * package, it is the file's directory with its trailing separator.
	 */
	private static String getBasePath(final ELanguage lang, final SourceContext sc) {
		String basepath = "";
		// Ada file names are compared in lower case
		final String filename = ELanguage.ADA.equals(lang) ? sc.getSourceFile().getName().toLowerCase()
				: sc.getSourceFile().getName();
		String pkg = null;
		switch (lang) {
		case JAVA:
			pkg = getPackageJava(sc);
			break;
		case ADA:
			pkg = getPackageAda(sc);
			break;
		default:
			break;
		}
		
		if (pkg != null) {
			assert pkg.length() <= filename.length();
			// The package path is used as a regular expression, not as literal text.
			final Pattern p = Pattern.compile(pkg);
			final Matcher m = p.matcher(filename);
			if (m.find()) {
				basepath = filename.substring(0, m.start());
			}
		} else {
			final int idx = filename.lastIndexOf(File.separatorChar);
			if (idx >= 0) {
				basepath = filename.substring(0, idx + 1);
			}
		}
		return basepath;
	}

	/**
	 * Drops the directive token. A single remaining token is a quoted string whose quotes are
	 * stripped; otherwise "<" and ">" are removed and the rest joined, so "#include <stdio.h>"
	 * gives "stdio.h".
	 */
	private static void addCPPInclude(final HashSet<String> includedFiles,
			final Vector<IToken> selectedTokens) {
		assert selectedTokens.size() >= 2;
		selectedTokens.removeElementAt(0);
		if (selectedTokens.size() == 1) {
			final String text = selectedTokens.firstElement().getText();
			assert text.length() < 2
					|| (text.charAt(0) == '"' && text.charAt(text.length() - 1) == '"');
			includedFiles.add(text.substring(1, text.length() - 1));
		} else {
			assert selectedTokens.size() >= 2;
			selectedTokens.removeElementAt(0);
			selectedTokens.removeElementAt(selectedTokens.size() - 1);
			final StringBuilder sb = new StringBuilder();
			for (final IToken t : selectedTokens) {
				assert t.getType().equals(ETokenType.IDENTIFIER)
						|| t.getType().equals(ETokenType.DOT);
				sb.append(t.getText());
			}
			includedFiles.add(sb.toString());
		}
	}

	/**
	 * Java and Ada clauses run from an import or with keyword to the semicolon, keyword dropped.
	 * Java turns dots into slashes and adds ".java" unless the name ends in "*": "import a.b.C;"
	 * gives "a/b/C.java". Ada splits on commas: "with Foo.Bar, Baz;" gives "foo-bar.ads" and
	 * "baz.ads".
	 */
	private ArrayList<String> getIncludedFiles(final ELanguage lang,
			final SourceContext sc) {
		final HashSet<String> includedFiles = new HashSet<String>();
		final Vector<IToken> selectedTokens = new Vector<IToken>(); // state

		// record import [static] Path;
		if (lang.equals(ELanguage.JAVA) || lang.equals(ELanguage.ADA)) {
			tokenLoop: for (final IToken t : sc.getFileTokens()) {
				switch (t.getType()) {
				case DOT:
				case COMMA:
				case IDENTIFIER:
				case MULT:
					// Tokens only count once a keyword has started a clause.
					if (selectedTokens.size() > 0) {
						selectedTokens.add(t);
					}
					continue;
				case SEMICOLON:
					// end of an import clause
					if (selectedTokens.size() > 1) {
						final StringBuilder sb = new StringBuilder();
						selectedTokens.removeElementAt(0);
						for (final IToken st : selectedTokens) {
							sb.append(st.getText());
						}
						if (lang.equals(ELanguage.JAVA)) {
							final String filename = sb.toString().replace(".",
									"/");
							if(filename.length() > 0 && filename.charAt(filename.length()-1) == '*'){
								includedFiles.add(filename);
							}else{
								includedFiles.add(filename + ".java");
							}
							
						} else if (lang.equals(ELanguage.ADA)) {
							final String filename = sb.toString().replace(".",
									"-");
							String[] parts = filename.split(",");
							for(String s : parts){
								includedFiles.add(s.toLowerCase() + ".ads");
							}
						}

					}
					break;
				case CLASS:
				case PUBLIC:
					// Scanning stops at the first class or public token, so imports after it are
					// ignored.
					break tokenLoop; // leave the loop
				case IMPORT:
				case WITH:
					selectedTokens.add(t);// start collecting an import clause
					continue;
				default:
					break;
				}
				// Any token that falls through the switch discards the partial clause.
				selectedTokens.clear();
			}
		} else if (lang.equals(ELanguage.CPP)) {
			for (final IToken t : sc.getFileTokens()) {
				switch (t.getType()) {
				// Any preprocessor directive starts a clause, whatever its text.
				case PREPROCESSOR_DIRECTIVE:
					if (t.getText().equals("#include")) {

					}
					selectedTokens.add(t);
					continue;
				case DOT:
				case IDENTIFIER:
				case DIV:
					// Names, dots and slashes are kept only inside an angle-bracket include, i.e.
					// when "<" directly follows the directive.
					if (selectedTokens.size() > 1 && selectedTokens.get(1)
							.getType().equals(ETokenType.LT)) {
						// regard these tokens if we are inside an include
						// CPP instruction
						selectedTokens.add(t);
						continue;
					}
					break;
				case GT:
					if (selectedTokens.size() > 2 && selectedTokens.get(1)
							.getType().equals(ETokenType.LT)) {
						selectedTokens.add(t);
						addCPPInclude(includedFiles, selectedTokens);
					}
					selectedTokens.clear();
					continue;
				case LT:
					if (selectedTokens.size() > 0) {
						selectedTokens.add(t);
					}
					continue;
				case STRING_LITERAL:
					// A string literal counts only directly after the directive.
					if (selectedTokens.size() == 1) {
						selectedTokens.add(t);
						addCPPInclude(includedFiles, selectedTokens);
					}
					selectedTokens.clear();
					continue;
				default:
					break;
				}
				selectedTokens.clear();
			}
		}
		// Duplicate names collapse in the set before it is copied into the list.
		return new ArrayList<String>(includedFiles);
	}

}
