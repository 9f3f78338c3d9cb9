/*
 * Runs the graph generators on loaded clone files and checks the nodes, node values and edges they
 * produce. describe flattens a Graph into a sorted map, so one assertEquals compares a whole
 * graph. generate sets the version before it builds the graph. The intersection test builds graphs
 * by hand, and the last test calls run() on a generator whose file holds no versions.
 */
package de.sollenix.st.cyclone.ui.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.sollenix.st.cyclone.TestSupport;
import de.sollenix.st.cyclone.clones.CloneEvolutionGraph;
import de.sollenix.st.cyclone.system.SourceFile;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GraphTest {

	/** Each node's file name and value, and each edge as "from>to"; an undirected one in name order. */
	private static Map<String, String> describe(Graph g) {
		// Node names and edge keys share one map, and edges get the value "" to set them apart. A
		// repeated edge adds no key.
		Map<String, String> result = new TreeMap<String, String>();
		for (Node n : g.getNodes())
			result.put(name(n), n.getValue());
		for (Edge e : g.getEdges()) {
			String from = name(e.getStart()), to = name(e.getEnd());
			// An undirected edge is keyed in name order, so its key doesn't depend on which end is
			// the start.
			if (!(e instanceof DirectedEdge) && from.compareTo(to) > 0)
				result.put(to + ">" + from, "");
			else
				result.put(from + ">" + to, "");
		}
		return result;
	}

	private static String name(Node n) {
		// Every node must carry a SourceFile entity, or this cast throws. The hand-built nodes
		// below have a null entity and are never described.
		return ((SourceFile) n.getEntity()).getName();
	}

	private static Graph generate(SingleVersionGraphGenerator generator, CloneEvolutionGraph ceg, int version) {
		// The version has to be set before generateGraph, which builds only that version. Every
		// test here asks for version 0.
		generator.setVersionNumber(version);
		return generator.generateGraph(ceg);
	}

	@Test
	void cloneGraphJoinsFilesThatShareAClass() {
		Graph g = generate(new CloneGraph(), TestSupport.loadSample(), 0);

		// Only Main and Text get value 1, and they are the only files joined by an edge. The
		// weight is 12/35 because (6 + 6) cloned lines are divided by (19 + 16) file lines.
		assertEquals(Map.of("app/Main.java", "1", "app/Report.java", "0", "util/Numbers.java", "0",
				"util/Text.java", "1", "app/Main.java>util/Text.java", ""), describe(g));
		// Six cloned lines in each of two files with 19 and 16 lines
		assertEquals(12.0 / 35, g.getEdges().iterator().next().getWeight(), 1e-9);
	}

	@Test
	void importGraphFollowsJavaImports() {
		Graph g = generate(new ImportGraph(), TestSupport.loadSample(), 0);

		// Each value reads as incoming|outgoing imports. Report's wildcard import of util gives
		// edges to both Numbers and Text, so Text has 2 incoming and Report 2 outgoing.
		assertEquals(Map.of("app/Main.java", "0|1", "app/Report.java", "0|2", "util/Numbers.java", "1|0",
				"util/Text.java", "2|0", "app/Main.java>util/Text.java", "",
				"app/Report.java>util/Numbers.java", "", "app/Report.java>util/Text.java", ""), describe(g));
	}

	@Test
	void importGraphFollowsCIncludes() {
		Graph g = generate(new ImportGraph(), TestSupport.load(TestSupport.resource("sample/c/c.rcf")), 0);

		assertEquals(Map.of("main.c", "0|2", "x.h", "1|0", "y.h", "1|0", "main.c>x.h", "", "main.c>y.h", ""),
				describe(g));
	}

	@Test
	void importGraphFollowsAdaWithClauses() {
		Graph g = generate(new ImportGraph(), TestSupport.load(TestSupport.resource("sample/ada/ada.rcf")), 0);

		assertEquals(Map.of("main.adb", "0|2", "greet.ads", "1|0", "tools-math.ads", "1|0",
				"main.adb>greet.ads", "", "main.adb>tools-math.ads", ""), describe(g));
	}

	@Test
	void importGraphFollowsAdaWithClausesInAFolderOfCapitals(@TempDir Path dir) throws IOException {
		Path from = TestSupport.resource("sample/ada/v1").toPath();
		// The v1 files are copied into a folder named Src, and every path attribute of the rcf
		// gets the prefix "Src/". The graph must still find both with clauses of main.adb.
		Files.createDirectories(dir.resolve("v1/Src"));
		for (String name : new String[] { "main.adb", "greet.ads", "tools-math.ads" })
			Files.copy(from.resolve(name), dir.resolve("v1/Src/" + name));
		String rcf = Files.readString(TestSupport.resource("sample/ada/ada.rcf").toPath());
		// The changed rcf is written beside the copied v1 folder, just as the original lies beside
		// sample/ada/v1.
		Files.writeString(dir.resolve("ada.rcf"), rcf.replace(" path=\"", " path=\"Src/"));

		Graph g = generate(new ImportGraph(), TestSupport.load(dir.resolve("ada.rcf").toFile()), 0);

		assertEquals(2, g.getEdges().size());
	}

	@Test
	void intersectionsCountCrossingEdgesOnly() {
		Node a = new Node(1, null, 0, 0);
		Node b = new Node(2, null, 100, 100);
		// The segment a(0,0) to b(100,100) crosses the segment c(0,100) to d(100,0) at (50,50),
		// which counts 1. The segments a-b and a-c meet only at their shared end a, which counts
		// 0.
		Node c = new Node(3, null, 0, 100);
		Node d = new Node(4, null, 100, 0);
		Graph crossing = new Graph();
		crossing.addEdge(new Edge(a, b, 1));
		crossing.addEdge(new Edge(c, d, 1));
		Graph sharingAnEnd = new Graph();
		sharingAnEnd.addEdge(new Edge(a, b, 1));
		sharingAnEnd.addEdge(new Edge(a, c, 1));

		assertEquals(1, crossing.getIntersections());
		assertEquals(0, sharingAnEnd.getIntersections());
	}

	@Test
	void aRunOnAFileWithoutVersionsEndsWithoutAGraph(@TempDir Path dir) throws IOException {
		// The file holds no clone data, so the loaded graph has no versions.
		Files.writeString(dir.resolve("plain.rcf"), "no clone file");
		CloneEvolutionGraph none = TestSupport.load(dir.resolve("plain.rcf").toFile());
		CloneGraph generator = new CloneGraph();
		generator.setCEG(none);

		// run() is called on the test thread and not started as a thread, so it has finished
		// before the assertion.
		generator.run();

		assertNull(generator.getGraph(none));
	}
}
