package de.sollenix.st.cyclone;

import de.sollenix.st.cyclone.clones.CloneClass;
import de.sollenix.st.cyclone.clones.CloneEvolutionGraph;
import de.sollenix.st.cyclone.io.RCFManager;
import de.sollenix.st.cyclone.system.Version;
import de.sollenix.st.cyclone.ui.Console;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/** Loads the sample data through the program's own classes, with the console set up as CycloneFrame does. */
public class TestSupport {

	public static Display display() {
		Display display = Display.getCurrent();
		if (display == null) {
			display = new Display();
			Console.initialize(display, new StyledText(new Shell(display), SWT.NONE));
		}
		return display;
	}

	/** A file of the test data, e.g. "sample/sample.rcf". */
	public static File resource(String name) {
		try {
			return new File(TestSupport.class.getResource("/" + name).toURI());
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Loads an RCF as File > Open does. */
	public static CloneEvolutionGraph load(File rcf) {
		display();
		RCFManager manager = new RCFManager();
		manager.setFile(rcf);
		manager.run();
		return manager.getCloneEvolutionGraph();
	}

	public static CloneEvolutionGraph loadSample() {
		return load(resource("sample/sample.rcf"));
	}

	/** A copy of the sample folder in dir, so that a test may change it. */
	public static File copySample(Path dir) throws IOException {
		Path from = resource("sample").toPath();
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				Path to = dir.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(to);
				else
					Files.copy(p, to);
			}
		}
		return dir.resolve("sample.rcf").toFile();
	}

	/** The clone class with the given id, from whichever version holds it. */
	public static CloneClass cloneClass(CloneEvolutionGraph ceg, int id) {
		for (Version v : ceg.getVersions())
			if (v.getCloneClass(id) != null)
				return v.getCloneClass(id);
		throw new AssertionError("no clone class " + id);
	}
}
