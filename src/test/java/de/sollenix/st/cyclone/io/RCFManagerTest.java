/*
 * Loads the sample RCF and small temporary files through TestSupport and checks what RCFManager
 * builds: versions, clone classes, fragments with ancestor links, change flags, genealogies,
 * source trees with lines of code, and annotations. Further cases cover a file in another format,
 * a missing file, saving and reloading annotations, and a cancelled load. RCFManager.save and
 * getModified are static, so the current RCF and its modified flag are shared across loads. The
 * cases that save work on a copy in a temporary folder, because save writes back into the loaded
 * file.
 */
package de.sollenix.st.cyclone.io;

import static de.sollenix.st.cyclone.TestSupport.cloneClass;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.sollenix.st.cyclone.TestSupport;
import de.sollenix.st.cyclone.clones.CloneClass;
import de.sollenix.st.cyclone.clones.CloneEvolutionGraph;
import de.sollenix.st.cyclone.clones.Fragment;
import de.sollenix.st.cyclone.control.ProgressListener;
import de.sollenix.st.cyclone.system.Entity;
import de.sollenix.st.cyclone.system.SourceFile;
import de.sollenix.st.cyclone.system.Version;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RCFManagerTest {

	@Test
	void loadsVersionsClassesFragmentsAndTheirLinks() {
		CloneEvolutionGraph ceg = TestSupport.loadSample();

		List<Version> versions = ceg.getVersions();
		assertEquals(3, versions.size());
		// In the sample the ids do not repeat across versions: 1 in the first, 2, 4 and 6 in the
		// second, 3 and 5 in the third.
		assertEquals(Set.of(1), versions.get(0).getCloneClasses().keySet());
		assertEquals(Set.of(2, 4, 6), versions.get(1).getCloneClasses().keySet());
		assertEquals(Set.of(3, 5), versions.get(2).getCloneClasses().keySet());
		assertEquals(3, cloneClass(ceg, 5).getFragments().size());
		assertEquals(3, cloneClass(ceg, 3).getType());

		Fragment f3 = versions.get(1).getFragment(3);
		Fragment f5 = versions.get(2).getFragment(5);
		// Fragment 5 descends from fragment 3 of the version before, and the link is kept in both
		// directions.
		assertEquals(List.of(f3), f5.getAncestors());
		assertSame(f5, f3.getDescendant());
		assertEquals(12, f3.getStartLine());
		assertEquals(17, f3.getEndLine());
		assertEquals(2, f3.getStartColumn());
		// Fragment 11 first appears in the third version, so it has no ancestor.
		assertTrue(versions.get(2).getFragment(11).getAncestors().isEmpty());

		assertTrue(cloneClass(ceg, 2).isConsistentlyChanged());
		assertTrue(cloneClass(ceg, 3).isInconsistentlyChanged());
		assertFalse(cloneClass(ceg, 1).isChanged());

		assertEquals(3, ceg.getGenealogies().size());
		assertSame(cloneClass(ceg, 1).getGenealogy(), cloneClass(ceg, 3).getGenealogy());
		// Class 1 reaches class 3 in the last version, so its genealogy spans all three versions.
		assertEquals(3, cloneClass(ceg, 1).getGenealogy().getLifetime());
		assertSame(versions.get(1), cloneClass(ceg, 4).getGenealogy().getFirstVersion());
		// seven root fragments living 1, 1, 1, 2, 2, 3 and 3 versions
		assertEquals(2, ceg.getMedianFragmentLifetime());

		assertEquals("look at this", cloneClass(ceg, 2).getAnnotation());
		// A class without an annotation gives the empty string, not null.
		assertEquals("", cloneClass(ceg, 4).getAnnotation());
	}

	@Test
	void aClassIsAsDistantAsItsFarthestFragments() {
		CloneEvolutionGraph ceg = TestSupport.loadSample();

		// app/Main.java and util/Text.java: two folders and two files apart
		assertEquals(4, cloneClass(ceg, 1).getDistance());
		// three fragments in app/Report.java
		assertEquals(0, cloneClass(ceg, 5).getDistance());
	}

	@Test
	void buildsTheSourceTreeOfEachVersion() {
		Version v2 = TestSupport.loadSample().getVersions().get(1);
		String root = TestSupport.resource("sample/v2").getAbsolutePath();

		// A version's path is the absolute folder of its sources, here sample/v2.
		assertEquals(root, v2.getPath());
		assertEquals(root, v2.getSource().getPath());
		Set<String> children = new TreeSet<String>();
		for (Entity e : v2.getSource().getEntities())
			children.add(e.getPath());
		// Entity paths are absolute: the root plus the relative folder.
		assertEquals(Set.of(root + "/app", root + "/util"), children);
		SourceFile strings = v2.getFromPath(root + "/util/Strings.java");
		assertEquals(20, strings.getLOC());
		// getName is relative to the version root, unlike getPath.
		assertEquals("util/Strings.java", strings.getName());
		assertEquals(2, strings.getFragments().size());
	}

	@Test
	void directoryLinesOfCodeAreTheSumOfTheirFiles() {
		for (Version v : TestSupport.loadSample().getVersions()) {
			int sum = 0;
			for (SourceFile f : v.getSource().getSourceFiles())
				sum += f.getLOC();
			// The version path is the failure message, so a failure names the version.
			assertEquals(sum, v.getSource().getLOC(), v.getPath());
		}
		Entity app = TestSupport.loadSample().getVersions().get(0).getSource().getEntities().get(0);
		// The first entity of the first version is app, whose lines of code are the sum of its two
		// files, 19 and 10.
		assertEquals(19 + 10, app.getLOC());
	}

	@Test
	void aFileInAnotherFormatLoadsWithoutVersions(@TempDir Path dir) throws IOException {
		File notAnRcf = dir.resolve("broken.rcf").toFile();
		// Text that is no RCF still gives a graph, only an empty one.
		Files.writeString(notAnRcf.toPath(), "this is no clone file");

		CloneEvolutionGraph ceg = TestSupport.load(notAnRcf);

		assertTrue(ceg.getVersions().isEmpty());
		assertTrue(ceg.getGenealogies().isEmpty());
	}

	@Test
	void aMissingFileEndsTheRunWithoutAGraph(@TempDir Path dir) {
		TestSupport.display();
		RCFManager manager = new RCFManager();
		manager.setFile(dir.resolve("missing.rcf").toFile());
		List<String> ends = new ArrayList<String>();
		// Records how the run ends: a missing file reports finished, not cancelled, and leaves no
		// graph.
		manager.addProgressListener(new ProgressListener() {
			public void progressMade(double percent) {}
			public void finished() { ends.add("finished"); }
			public void cancelled() { ends.add("cancelled"); }
		});

		manager.run();

		assertEquals(List.of("finished"), ends);
		assertNull(manager.getCloneEvolutionGraph());
	}

	@Test
	void savedAnnotationsAreThereAfterANewLoad(@TempDir Path dir) throws IOException {
		// A copy, because save writes into the RCF that was loaded.
		File rcf = TestSupport.copySample(dir);
		CloneEvolutionGraph ceg = TestSupport.load(rcf);
		CloneClass changed = cloneClass(ceg, 2);
		changed.setAnnotation("checked");
		cloneClass(ceg, 4).setAnnotation("new note");
		ceg.getVersions().get(0).setAnnotation("first version");
		// Any change of an annotation sets the shared modified flag.
		assertTrue(RCFManager.getModified());

		RCFManager.save();

		// A successful save clears the flag.
		assertFalse(RCFManager.getModified());
		CloneEvolutionGraph again = TestSupport.load(rcf);
		assertEquals("checked", cloneClass(again, 2).getAnnotation());
		assertEquals("new note", cloneClass(again, 4).getAnnotation());
		assertEquals("first version", again.getVersions().get(0).getAnnotation());
		// Classes and versions that were not touched keep empty annotations, and change flags and
		// ancestor links survive the rewrite.
		assertEquals("", cloneClass(again, 6).getAnnotation());
		assertTrue(cloneClass(again, 2).isConsistentlyChanged());
		assertEquals(List.of(again.getVersions().get(1).getFragment(3)),
				again.getVersions().get(2).getFragment(5).getAncestors());
		assertEquals("", again.getVersions().get(1).getAnnotation());
	}

	@Test
	void aCancelledLoadKeepsTheShownRCFAndItsChanges(@TempDir Path dir) throws IOException {
		File rcf = TestSupport.copySample(dir);
		CloneEvolutionGraph ceg = TestSupport.load(rcf);
		cloneClass(ceg, 4).setAnnotation("typed");
		RCFManager other = new RCFManager();
		other.setFile(TestSupport.resource("sample/c/c.rcf"));
		// Cancelling before run makes run end without a graph.
		other.cancel();

		other.run();

		assertNull(other.getCloneEvolutionGraph());
		// The cancelled load leaves the shown graph, its annotations and its modified flag as they
		// were, so save still writes "typed" into the first file.
		assertEquals("look at this", cloneClass(ceg, 2).getAnnotation());
		assertTrue(RCFManager.getModified());
		RCFManager.save();
		assertEquals("typed", cloneClass(TestSupport.load(rcf), 4).getAnnotation());
	}
}
