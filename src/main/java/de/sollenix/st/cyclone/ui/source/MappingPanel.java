/*
 * Paints coloured bands that link line ranges in a left SourceCodePanel to line ranges in a right
 * one. Callers queue ranges with addMapping, and each repaint turns every mapping that is at least
 * partly visible on either side into a four-cornered polygon, using each panel's current pixel
 * position for its lines.
 */
package de.sollenix.st.cyclone.ui.source;

import java.util.LinkedList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class MappingPanel extends Canvas {

	private static final long serialVersionUID = 0L;
	
	/**
	 * Static, so every MappingPanel shares one width; each paint overwrites it with the canvas's
	 * current width.
	 */
	private static int mappingWidth = 200;
	
	private SourceCodePanel leftSource = null;
	private SourceCodePanel rightSource = null;
	
	private LinkedList<Mapping> mappings = new LinkedList<Mapping>();

	
	public MappingPanel(Composite owner, SourceCodePanel leftSource, SourceCodePanel rightSource) {
		super(owner, SWT.NONE);
		this.leftSource = leftSource;
		this.rightSource = rightSource;
        // The width of 200 is only the starting size; paint later adopts whatever width the layout
        // gives.
        setSize(mappingWidth, getSize().y);
		setBackground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
	    addListener(SWT.Paint, new Listener() {
	      public void handleEvent(Event e) {
	        paint(e.gc);
	      }
	    });
	}
	
	public void setSourcePanels(SourceCodePanel leftSource, SourceCodePanel rightSource) {
		this.leftSource = leftSource;
		this.rightSource = rightSource;
	}
	
	public void addMapping(int sourceStartLine, int sourceEndLine, int ghostStartLine, int ghostEndLine, Color color) {
		mappings.add(new Mapping(sourceStartLine, sourceEndLine, ghostStartLine, ghostEndLine, color));
	}
	
	public void clearMappings() {
		mappings.clear();
	}
	
	public void paint(GC gc) {
		gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
		gc.fillRectangle(getBounds());
		// Taken before drawing so the right-hand polygon corners touch the canvas's actual right
		// edge.
		mappingWidth = getSize().x;
		
        // Without source panels there are no line positions, so only the black background is
        // painted.
        if (leftSource == null)
        	return;

		// A mapping is skipped only when both ranges are off screen; if one side is visible, the
		// band is drawn even though the other end lies beyond the canvas.
		for (Mapping m : mappings) {
			if (!leftSource.isInScope(m.sourceStartLine, m.sourceEndLine) && 
				!rightSource.isInScope(m.ghostStartLine, m.ghostEndLine))
				continue;
        	gc.setBackground(m.color);
        	int[] points = new int[8];
        	points[0] = 0;
        	points[1] = leftSource.getY(m.sourceStartLine);
        	points[2] = mappingWidth;
        	points[3] = rightSource.getY(m.ghostStartLine);
        	points[4] = mappingWidth;
        	points[5] = rightSource.getY(m.ghostEndLine);
        	points[6] = 0;
        	points[7] = leftSource.getY(m.sourceEndLine);
        	gc.fillPolygon(points);
        }
	}
	
	private static class Mapping {
		private int sourceStartLine = 0;
		private int sourceEndLine = 0;
		private int ghostStartLine = 0;
		private int ghostEndLine = 0;
		private Color color = null;
		
		public Mapping(int sourceStartLine, int sourceEndLine, int ghostStartLine, int ghostEndLine, Color color) {
			this.sourceStartLine = sourceStartLine;
			this.sourceEndLine = sourceEndLine;
			this.ghostStartLine = ghostStartLine;
			this.ghostEndLine = ghostEndLine;
			this.color = color;
		}
	}

}
