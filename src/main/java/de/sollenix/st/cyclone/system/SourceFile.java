/*
 * Leaf nodes of the treemap tree: a file has a fixed LOC given at construction and the clone
 * fragments added to it. calculate() turns these into cloned lines, counting overlapping fragments
 * once. Painting fills the assigned rectangle with a metric-based colour and records it for
 * outlines and hit tests.
 */
package de.sollenix.st.cyclone.system;

import de.sollenix.st.cyclone.clones.Fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/**
 * models a source file
 * 
 * 
 */
public class SourceFile extends Entity {
	private static final long serialVersionUID = 0;
	
	private Version version;
	
	public SourceFile(Entity parent, String path, Version revision, int loc) {
		super(parent);
		this.version = revision;
		this.path = path;
		// The parent must be non-null, because the depth is derived from it.
		this.depth = parent.getDepth() + 1;
		this.loc = loc;

		this.fragments = new ArrayList<>();
	}

	public void addFragment(Fragment f) {
		fragments.add(f);
	}

	public void calculate() {
		Collections.sort(fragments);
		
		// Count the lines covered by the sorted fragments, overlaps only once
		int lastEnd = 0;
		// This relies on fragments in ascending start order. For example, 1-10, 5-12 and 20-25 add
		// 10, then 2, then 6, which is 18 lines.
		for (Fragment f : fragments) {
			if (f.getStartLine() > lastEnd) {
				cloc += f.getEndLine() - f.getStartLine() + 1;
			}
			else if (f.getEndLine() > lastEnd) {
				cloc += f.getEndLine() - lastEnd;
			}
			if (f.getEndLine() > lastEnd) lastEnd = f.getEndLine();
		}
	}
	
	/**
	 * chooses a color according to how many clones exist regarding the local
	 * coordinates
	 */
	private void chooseColor(GC gc) {
		int value = metric.getValue(this) % 256;
		if (getSelected()) gc.setBackground(new Color(gc.getDevice(), 255 - value, 255 - value, 255));
		else
			if (getLinked()) gc.setBackground(new Color(gc.getDevice(), 255 - value, 255, 255 - value));
			else
				gc.setBackground(new Color(gc.getDevice(), 255, 255 - value, 255 - value));
	}
	
	public Set<SourceFile> getSourceFiles() {
		HashSet<SourceFile> s = new HashSet<>();
		s.add(this);
		return s;
	}

	public void paintForTreemap(GC gc, Rectangle bounds, boolean horizontal, int maxDepth) {
		boundsTreemap.x = bounds.x;
		boundsTreemap.y = bounds.y;
		boundsTreemap.width = bounds.width;
		boundsTreemap.height = bounds.height;
		
		chooseColor(gc);
		gc.fillRectangle(bounds.x, bounds.y, bounds.width, bounds.height);
	}
	
	public void paintOutline(GC gc, boolean dirs,
								boolean files, int maxDepth) {
		if (files) {
			gc.setForeground(new Color(gc.getDevice(), 224, 224, 224));
			gc.drawRectangle(boundsTreemap.x, boundsTreemap.y,
								boundsTreemap.width, boundsTreemap.height);
		}
	}

	public int getFileCount() {
		return 1;
	}

	public int getMaxDepth() {
		return 1;
	}

	public Entity getAt(int x, int y, int maxDepth) {
		return boundsTreemap.contains(x, y)?this:null;
	}
	
	public Version getVersion() {
		return version;
	}
	
	public String getName() {
		String vp = version.getPath();
		boolean noTS = vp.length()>0&&vp.charAt(vp.length()-1)!=File.separatorChar;
		// This strips the version root and one separator if the root lacks a trailing one, so
		// "/p/src/a/B.java" under root "/p/src" becomes "a/B.java".
		return path.substring(vp.length()+(noTS?1:0));//+1 for removing slash
	}
}
