/*
 * Directory nodes of the treemap tree: each holds child entities in insertion order until
 * calculate() sorts them by path and sums their LOC, cloned LOC and fragments bottom-up.
 * paintForTreemap then splits this directory's rectangle among the children by LOC, switching
 * between horizontal and vertical at each level, and stores the bounds. paintOutline and getAt
 * later reuse those stored bounds, so painting must come first. Descent stops where maxDepth is
 * not above the directory's depth.
 */
package de.sollenix.st.cyclone.system;

import de.sollenix.st.cyclone.util.Counter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/**
 * models a directory
 * 
 * 
 */
public class Directory extends Entity {
	private static final long serialVersionUID = 0;
	
	public Directory(Entity parent, String path, Version version) {
		super(parent);
		this.path = path;
		// A root directory sits at depth 1, and each child is one level deeper.
		this.depth = parent == null ? 1 : parent.getDepth() + 1;
		this.entities = new ArrayList<>();
	}

	public void addEntity(Entity e) {
		entities.add(e);
	}
	
	public Directory(Entity parent, String path, Version revision, int depth, Counter c) {
		super(parent);
		this.path = path;
		this.depth = depth;
		
		this.entities = new ArrayList<>();
	}

	public void calculate() {
		// Sorting first fixes the child order used by painting and hit testing.
		Collections.sort(entities);
		// Totals are reset here; fragments are not.
		loc = 0;
		cloc = 0;
		for (Entity e : entities) {
			e.calculate();
			loc += e.getLOC();
			cloc += e.getCLOC();
			fragments.addAll(e.getFragments());
		}
	}
	
	public Set<SourceFile> getSourceFiles() {
		HashSet<SourceFile> s = new HashSet<>();
		for (Entity e : entities) {
			s.addAll(e.getSourceFiles());
		}
		return s;
	}
	
	/**
	 * @return the number of direct subentities of this directory
	 */
	public int size() {
		return entities.size();
	}

	@Override
	public List<Entity> getEntities() {
		return entities;
	}

	public void paintForTreemap(GC gc, Rectangle r, boolean horizontal, int maxDepth) {
		boundsTreemap.x = r.x;
		boundsTreemap.y = r.y;
		boundsTreemap.width = r.width;
		boundsTreemap.height = r.height;
		
		int x = r.x, y = r.y, remainingLoc = loc;
		int remainingSize = horizontal ? r.width : r.height;
		
		if (maxDepth <= depth) {
			// The metric is folded to 0..255 and subtracted from 255, so a higher value gives a
			// deeper tint: blue when selected, green when linked, red otherwise.
			int value = metric.getValue(this) % 256;
			
			// Determine background color
			if (getSelected()) gc.setBackground(new Color(gc.getDevice(),
															255 - value, 255 - value, 255));
			else
			if (getLinked()) gc.setBackground(new Color(gc.getDevice(),
															255 - value, 255, 255 - value));
			else
				gc.setBackground(new Color(gc.getDevice(), 255, 255 - value,
				255 - value));
				
			gc.fillRectangle(r.x, r.y, r.width, r.height);
		} else {
			for (Entity e : entities) {
				if (horizontal) {
					// Each child gets its LOC share of what is still unused, not of the full size,
					// so rounding never overflows and the last child fills the rest. For example,
					// with 300 LOC, width 90 and children of 100 and 200, the first gets
					// round(100/300*90)=30, then 60 remains and the second gets
					// round(200/200*60)=60.
					int width = (int)Math.round((double)e.getLOC() / remainingLoc
						* remainingSize);
					e.paintForTreemap(gc, new Rectangle(x, y, width, r.height),false, maxDepth);
					remainingSize -= width;
					x += width;
				} else {
					int height = (int)Math.round((double)e.getLOC() / remainingLoc
						* remainingSize);
					e.paintForTreemap(gc, new Rectangle(x, y, r.width, height), true, maxDepth);
					remainingSize -= height;
					y += height;
				}
				remainingLoc -= e.getLOC();
			}
		}
	}
	
	public void paintOutline(GC gc, boolean dirs,
								boolean files, int maxDepth) {
		// Children are outlined first, so this directory's black border is drawn over their
		// lighter file borders.
		if (maxDepth > depth) {
			for (Entity e : entities) {
				e.paintOutline(gc, dirs, files, maxDepth);
			}
		}
		
		if (dirs) {
			gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_BLACK));
			gc.drawRectangle(boundsTreemap.x, boundsTreemap.y,
								boundsTreemap.width, boundsTreemap.height);
		}
	}

	public Entity getAt(int x, int y, int maxDepth) {
		if (!boundsTreemap.contains(x, y)) return null;
		else
			if (maxDepth > depth) {
				Entity s = null;
				for (Entity e : entities) {
					// The first child whose stored bounds hold the point wins, and null can come
					// back if none does.
					s = e.getAt(x, y, maxDepth);
						if (s != null) {
							break;
						}
				}
				return s;
		}
		return this;
	}

	@Override
	public int getFileCount() {
		int c = 0;
		for(Entity e: entities)
			c += e.getFileCount();
		return c;
	}

	@Override
	public int getMaxDepth() {
		int max = 0;
		for(Entity e: entities)
			max = Math.max(max, e.getMaxDepth());
		// An empty directory still counts as one level.
		return max+1;
	}
}
