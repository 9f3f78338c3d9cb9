package de.sollenix.st.cyclone.system;

import de.sollenix.st.cyclone.clones.CloneClass;
import de.sollenix.st.cyclone.clones.Fragment;
import de.sollenix.st.cyclone.ui.Console;
import de.sollenix.st.cyclone.ui.treemap.CloneCoverage;
import de.sollenix.st.cyclone.ui.treemap.Metric;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Models the entities composing a source-tree as they are displayed in the
 * Treemap. Subclasses are {@link Directory}s and {@link SourceFile}s.
 * 
 */
public abstract class Entity implements Comparable<Entity> {
	private static final long serialVersionUID = 0;

	public static Metric metric = new CloneCoverage();

	/** Complete path to this file or directory */
	protected String path;

	/** total lines of code, including cloned lines of code */
	protected int loc = -1;
	/** cloned lines of code */
	protected int cloc = -1;

	/** The bounds of the Treemap-area occupied by this entity */
	protected Rectangle boundsTreemap = new Rectangle(0, 0, 0, 0);

	protected int depth = 0;

	/** all clone fragments belonging to this entity */
	protected List<Fragment> fragments = new LinkedList<>();

	private Map<Entity, LinkedList<CloneClass>> links = null;
	private boolean selected = false, linked = false;

	protected Entity parent = null;
	protected List<Entity> entities = null;

	/**
	 * Constructs an entity contained by another entity
	 * 
	 * @param parent
	 *            the parent of this entity in the file-tree
	 */
	public Entity(Entity parent) {
		this.parent = parent;
	}

	/**
	 * returns the path of this entity as handed by the source-parser
	 */
	public String getPath() {
		return path;
	}

	/**
	 * Converts the path into a native path depending on the operating system
	 * 
	 * @return A native path to this file or directory
	 */
	public String getNativePath() {
		String result = path;
		result = result.replace('/', File.separatorChar);
		result = result.replace('\\', File.separatorChar);
		return result;
	}

	public abstract Set<SourceFile> getSourceFiles();

	/**
	 * Returns the clone fragment coverage experienced by this entity:
	 * "volume of all the cloned lines of code belonging to group coordinates g"
	 * (adapted to entities)
	 * 
	 * @return the clone fragment coverage of this entity
	 */
	public double getCloneCoverage() {
		// Division by zero error control
		return getLOC() == 0 ? 0 : getCLOC() / (double)getLOC();
	}

	/**
	 * @return A list of subentities of this entity or null if there is no such
	 *         thing
	 */
	public List<Entity> getEntities() {
		return entities;
	}

	/**
	 * @return number of lines of this entity as reported by the source-parser
	 */
	public int getLOC() {
		return loc;
	}

	/**
	 * Calculates the cloned lines of code covered by the visible fragments
	 */
	public int getCLOC() {
		int cloc = 0;
		if (entities != null) { // Directory
			for (Entity e : entities) {
				cloc += e.getCLOC();
			}
		} else { // File
			int lastEnd = 0;
			for (Fragment f : getVisibleFragments()) {
				if (f.getStartLine() > lastEnd) {
					cloc += f.getEndLine() - f.getStartLine() + 1;
				} else
				if (f.getEndLine() > lastEnd) {
					cloc += f.getEndLine() - lastEnd;
				}
				if (f.getEndLine() > lastEnd)
					lastEnd = f.getEndLine();
			}
		}
		return cloc;
	}

	/**
	 * Calculates all the stuff needed for display
	 */
	public abstract void calculate();

	@Override
	public int compareTo(Entity e) {
		return path.compareTo(e.getPath());
	}

	/**
	 * @return number of source files contained in this entity
	 */
	public abstract int getFileCount();

	public abstract int getMaxDepth();

	/**
	 * Paints this entity into the given graphics context (acts as treemap)
	 * 
	 * @param gc
	 *            the graphics context to paint on
	 * @param bounds
	 *            the boundaries inside which to paint
	 * @param horizontal
	 *            arrange the entities horizontally
	 * @param maxDepth
	 *            the current max depth the tree displays
	 */
	public abstract void paintForTreemap(GC gc, Rectangle bounds, boolean horizontal, int maxDepth);

	public abstract void paintOutline(GC gc, boolean dirs, boolean files, int maxDepth);

	/**
	 * Paints linked entities below maxDepth
	 * 
	 * @param gc
	 *            current graphical context that should be painted on
	 * @param minDepth
	 *            only links to entities deeper in the directory structure than
	 *            minDepth will be painted
	 * @param maxDepth
	 *            only links to entities that are visible in the TreeMap will be
	 *            painted
	 */
	public void paintLinks(GC gc, int minDepth, int maxDepth) {
		paintLinks(gc, minDepth, maxDepth, true);
	}

	/**
	 * Paints linked entities below maxDepth
	 * 
	 * @param gc
	 *            current graphical context that should be painted on
	 * @param minDepth
	 *            only links to entities deeper in the directory structure than
	 *            minDepth will be painted
	 * @param maxDepth
	 *            only links to entities that are visible in the TreeMap will be
	 *            painted
	 * @param paintNumbers
	 *            if enabled paints how many fragments with each of these linked
	 *            entities exist
	 */
	public void paintLinks(GC gc, int minDepth, int maxDepth,
							boolean paintNumbers) {
		Point c = new Point(getCenterX(), getCenterY());

		for (Map.Entry<Entity, LinkedList<CloneClass>> e : links.entrySet()) {
			if (!e.getKey().equals(this)) {
				if (e.getKey().getDepth() > minDepth) {
					// Determine center of each linked entity
					int ecx = e.getKey().getCenterX(), ecy = e.getKey()
																.getCenterY();

					// Paint line
					gc.setForeground(new Color(gc.getDevice(), 192, 192, 192));
					gc.drawLine(c.x, c.y, ecx, ecy);
					gc.fillOval(c.x - 2, c.y - 2, 4, 4);

					// Paint number of linked fragments for each entity
					gc.setForeground(gc.getDevice().getSystemColor(
									SWT.COLOR_BLACK));
					if (paintNumbers) {
						gc.drawString("" + e.getValue().size(), ecx - 5, ecy
							- 15, true);
					}
				}
			}
		}
	}

	/**
	 * returns the entity at position x, y (absolute coordinates within the
	 * Treemap)
	 */
	public abstract Entity getAt(int x, int y, int maxDepth);

	/**
	 * Returns the x center of this entity
	 */
	public int getCenterX() {
		return this.boundsTreemap.x + (this.boundsTreemap.width / 2);
	}

	/**
	 * Returns the y center of this entity
	 */
	public int getCenterY() {
		return this.boundsTreemap.y + (this.boundsTreemap.height / 2);
	}

	public List<Fragment> getFragments() {
		return fragments;
	}

	public List<Fragment> getVisibleFragments() {
		ArrayList<Fragment> list = new ArrayList<Fragment>();
		for (Fragment f : fragments) {
			if (f.isVisible() && f.getCloneClass().isVisible()) {
				list.add(f);
			}
		}
		return list;
	}

	/**
	 * Paints links of entities below maxDepth
	 * 
	 * @param gc
	 *            current graphical context that should be painted on
	 * @param minDepth
	 *            only links to entities deeper in the directory structure than
	 *            minDepth will be painted
	 * @param maxDepth
	 *            only links to entities that are visible in the Treemap will be
	 *            painted
	 */
	public void paintLinksRecursive(GC gc, int minDepth, int maxDepth) {
		if (getEntities() == null || getEntities().size() == 0
			|| getDepth() >= maxDepth) {
			calculateLinks(maxDepth, false);
			paintLinks(gc, minDepth, maxDepth, false);
		} else {
			for (Entity e : getEntities()) {
				e.paintLinksRecursive(gc, minDepth, maxDepth);
			}
		}
	}

	public void calculateLinks(int maxDepth, boolean setLinked) {
		links = new HashMap<Entity, LinkedList<CloneClass>>();

		for (Fragment f : getVisibleFragments()) {
			for (Fragment h : f.getCloneClass().getVisibleFragments()) {
				if (!h.equals(f)) {
					if (h.getSourceFile() != null) {
						// Find associated source file for each clone fragment
						Entity e = h.getSourceFile();

						while (e.getDepth() > maxDepth) {
							e = e.getParent();
						}

						if (e != null) {
							// Ensure that there is only one link from a source
							// file to a clone class
							if (links.containsKey(e)) {
								LinkedList<CloneClass> ccs = links.get(e);
								if (!ccs.contains(f.getCloneClass())) {
									ccs.add(f.getCloneClass());
									links.put(e, ccs);
								}
							} else {
								LinkedList<CloneClass> ccs = new LinkedList<CloneClass>();
								ccs.add(f.getCloneClass());
								links.put(e, ccs);
								e.setLinked(setLinked);
							}
						}
					}
				}
			}
		}

		for (Map.Entry<Entity, LinkedList<CloneClass>> e : links.entrySet()) {
			if (!e.getKey().equals(this)) {
				String result = e.getKey().getPath() + " (";
				Iterator<CloneClass> i = e.getValue().iterator();

				result += i.next().getID();
				while (i.hasNext()) {
					result += ", " + i.next().getID();
				}

				result += ")";

				Console.message(result);
			}
		}
	}

	public void select(int maxDepth) {
		this.selected = true;
		calculateLinks(maxDepth, true);
	}

	public void deselect() {
		this.selected = false;

		// Update all linked entities
		for (Entity e : this.links.keySet()) {
			e.setLinked(false);
		}
	}

	public boolean getSelected() {
		return this.selected;
	}

	public int getDepth() {
		return this.depth;
	}

	public Entity getParent() {
		return this.parent;
	}

	public void setLinked(boolean b) {
		this.linked = b;
	}

	public boolean getLinked() {
		return this.linked;
	}

	/**
	 * Returns the number of visible fragments of this entity.
	 */
	public int getNrOfFragments() {
		return getVisibleFragments().size();
	}	
}
