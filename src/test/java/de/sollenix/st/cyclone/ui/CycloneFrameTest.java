/*
 * Starts the real main window on a thread of its own and drives it through Display.syncExec,
 * checking the tabs, menus that turn on after a load, the Source view's table and the colours of
 * the System view. Because SWT permits only one display, both cases use the same window, run in
 * their @Order, and the second sees whatever the first loaded. inFrame collects what the steps
 * see, and any Throwable they raise, in one list that each test compares as a whole, so an error
 * inside the window fails the assertEquals.
 */
package de.sollenix.st.cyclone.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import de.sollenix.st.cyclone.TestSupport;
import de.sollenix.st.cyclone.clones.CloneEvolutionGraph;
import de.sollenix.st.cyclone.control.Controller;
import de.sollenix.st.cyclone.system.Directory;
import de.sollenix.st.cyclone.system.Entity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** SWT allows one display, so the cases share one main window, in the order given. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CycloneFrameTest {

	/**
	 * Steps run on the window's thread; inFrame catches what they throw and stores it in seen.
	 */
	private interface Steps {
		void run(Shell shell, List<Object> seen) throws Exception;
	}

	private static Thread ui;

	private static Display display;

	@BeforeAll
	static void openTheMainWindow() throws InterruptedException {
		// The frame runs its own event loop until its window is gone.
		ui = new Thread(new Runnable() {
			public void run() {
				new CycloneFrame();
			}
		});
		ui.start();
		// The frame sets up the console once its display and window exist.
		for (int i = 0; i < 400 && !Console.isInitialized(); i++)
			Thread.sleep(50);
		// The loop waits up to 400 times 50 ms, about 20 seconds; findDisplay then gives the
		// display of the ui thread, or null if it never started.
		display = Display.findDisplay(ui);
		assertNotNull(display, "no display");
	}

	@AfterAll
	static void closeTheMainWindow() throws InterruptedException {
		display.syncExec(new Runnable() {
			public void run() {
				// Disposing the only shell ends the frame's event loop, so the thread can finish;
				// join waits at most 20 seconds.
				display.getShells()[0].dispose();
			}
		});
		ui.join(20000);
	}

	/** Runs the steps on the window's thread and gives what they saw, or what they threw. */
	private static List<Object> inFrame(final Steps steps) {
		final List<Object> seen = new ArrayList<Object>();
		display.syncExec(new Runnable() {
			public void run() {
				try {
					steps.run(display.getShells()[0], seen);
				} catch (Throwable t) {
					seen.add(t);
				}
			}
		});
		return seen;
	}

	/**
	 * Depth-first search of the widget tree that returns the first control of the type, c itself
	 * included, or null.
	 */
	private static <T> T find(Control c, Class<T> type) {
		if (type.isInstance(c))
			return type.cast(c);
		if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren()) {
				T found = find(child, type);
				if (found != null)
					return found;
			}
		return null;
	}

	private static List<String> menus(Shell shell) {
		List<String> result = new ArrayList<String>();
		for (MenuItem item : shell.getMenuBar().getItems())
			result.add(item.getText() + (item.getEnabled() ? "" : " (off)"));
		return result;
	}

	/** The colour the System view paints for e when it shows entities down to maxDepth. */
	private static RGB shade(Entity e, int maxDepth) {
		// Paints e into a 2 by 2 image and reads the pixel at (0, 0) through the palette; GC and
		// image are disposed before the colour is returned.
		Image image = new Image(display, 2, 2);
		GC gc = new GC(image);
		e.paintForTreemap(gc, new Rectangle(0, 0, 2, 2), true, maxDepth);
		gc.dispose();
		ImageData data = image.getImageData();
		image.dispose();
		return data.palette.getRGB(data.getPixel(0, 0));
	}

	@Test
	@Order(1)
	void opensTheMainWindowAndEveryViewFollowsALoadedGraph() {
		List<Object> seen = inFrame(new Steps() {
			public void run(Shell shell, List<Object> seen) {
				TabFolder tabs = find(shell, TabFolder.class);
				List<String> names = new ArrayList<String>();
				for (TabItem item : tabs.getItems())
					names.add(item.getText());
				seen.add(names);
				seen.add(menus(shell));
				// The fifth menu, Help, has About as its first item.
				seen.add(shell.getMenuBar().getItems()[4].getMenu().getItems()[0].getText());

				Controller.revisionsChanged(TestSupport.loadSample(), null);

				// After the sample loads, Layout and Filter are on, while Diff stays off.
				seen.add(menus(shell));
				// The fourth tab, Lists, shows a table of three rows for the sample.
				seen.add(find(tabs.getItems()[3].getControl(), Table.class).getItemCount());
			}
		});

		assertEquals(List.of(List.of("Evolution", "Source", "System", "Lists", "Plot"),
				List.of("&File", "&Layout (off)", "&Diff (off)", "F&ilter (off)", "&Help"), "&About",
				List.of("&File", "&Layout", "&Diff (off)", "F&ilter", "&Help"), 3), seen);
	}

	@Test
	@Order(2)
	void aClassWithoutTypeAFullyCoveredFileAndAFileWithoutClassesShowAsLoaded(@TempDir final Path dir)
			throws Exception {
		Files.createDirectories(dir.resolve("src"));
		Files.writeString(dir.resolve("src/io.h"), "#define IO 1\n");
		String version = "<rcf><version id=\"0\" basepath=\"src\"><file id=\"1\" path=\"io.h\" loc=\"1\"/>";
		// 1:1 to 1:12 spans all 12 characters of "#define IO 1", so both fragments cover the whole
		// file; the clone class has no type attribute.
		String fragment = " file=\"1\" start=\"1:1\" end=\"1:12\" tokens=\"3\"/>";
		Files.writeString(dir.resolve("untyped.rcf"), version + "<cloneclass id=\"1\"><fragment id=\"1\""
				+ fragment + "<fragment id=\"2\"" + fragment + "</cloneclass></version></rcf>");
		// empty.rcf keeps the file but has no clone class.
		Files.writeString(dir.resolve("empty.rcf"), version + "</version></rcf>");

		List<Object> seen = inFrame(new Steps() {
			public void run(Shell shell, List<Object> seen) {
				Composite source = (Composite) find(shell, TabFolder.class).getItems()[1].getControl();
				CloneEvolutionGraph untyped = TestSupport.load(dir.resolve("untyped.rcf").toFile());
				Controller.revisionsChanged(untyped, null);
				// The Source view's table has two rows for the class without a type.
				seen.add(find(source, Table.class).getItemCount());
				// io.h is covered in full, and so is src, the folder that holds only io.h.
				Directory src = untyped.getVersions().get(0).getSource();
				seen.add(shade(src, src.getDepth()));
				// Both the depth of src and one level deeper paint pure red, 255, 0, 0.
				seen.add(shade(src, src.getDepth() + 1));

				Controller.revisionsChanged(TestSupport.load(dir.resolve("empty.rcf").toFile()), null);
				// Typing after empty.rcf is loaded must not reach the class of the graph shown
				// before: its annotation stays empty.
				find(source, Text.class).setText("typed");
				// empty.rcf has no clone class, so the table is empty.
				seen.add(find(source, Table.class).getItemCount());
				seen.add(TestSupport.cloneClass(untyped, 1).getAnnotation());
			}
		});

		assertEquals(List.of(2, new RGB(255, 0, 0), new RGB(255, 0, 0), 0, ""), seen);
	}
}
