/*
 * Shows one source file in a read-only StyledText, with a line-number gutter beside it, syntax
 * colouring, optional token and line highlighting, and drawn fragment outlines. setSourceContext
 * or clearHighlight rebuilds everything through displaySource, which sets the text and style
 * ranges, regenerates the gutter and scrolls to the fragment. Scrolling the text copies its top
 * pixel to the gutter and asks the attached MappingPanel to repaint, so the gutter and the mapping
 * bands stay aligned with the text. A paint listener on the text draws stroke lines and fragment
 * outlines on top of the text after the text itself is painted.
 */
package de.sollenix.st.cyclone.ui.source;

import de.sollenix.st.cyclone.clones.Fragment;
import de.sollenix.st.cyclone.clones.SourceContext;
import de.sollenix.st.cyclone.system.SourceFile;
import de.sollenix.st.cyclone.ui.Console;

import edu.tum.cs.scanner.ETokenType;
import edu.tum.cs.scanner.IToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class SourceCodePanel {
	
	private static final long serialVersionUID = 0L;
	
	/**
	 * These colours bind to whichever Display is current on the thread that first loads this
	 * class.
	 */
	public static final Color COLOR_DIFF     = new Color(Display.getCurrent(), 255, 255, 128);
	public static final Color COLOR_CHANGE   = new Color(Display.getCurrent(), 220, 220, 255);
	public static final Color COLOR_ADDITION = new Color(Display.getCurrent(), 220, 255, 220);
	public static final Color COLOR_DELETION = new Color(Display.getCurrent(), 255, 220, 220);
	
	private static final Color COLOR_DEFAULT = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
	private static final Color COLOR_TEXT    = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);
	private static final Color COLOR_COMMENT = new Color(Display.getCurrent(), 192, 192, 192);
	private static final Color COLOR_SHADE   = new Color(Display.getCurrent(), 128, 128, 128);
	private static final Color COLOR_KEYWORD = Display.getCurrent().getSystemColor(SWT.COLOR_BLUE);
	private static final Color COLOR_LITERAL = new Color(Display.getCurrent(), 255, 128, 0);
	private final Font FONT;
	
	private SourceContext sourceContext = null;
	private Map<Integer, Color> strokes = new HashMap<Integer, Color>();
	
	private StyledText st;
	private StyledText ln;
	private Map<IToken, Color> highlight;
	
	private MappingPanel mp;
	
	private boolean showFragmentBounds = false;
	
	public SourceCodePanel(Composite owner) {
		// The monospaced font is chosen by platform name, and the dispose listener on the text
		// widget releases it.
		if (System.getProperty("os.name").toLowerCase().contains("win"))
			FONT  = new Font(owner.getDisplay(), "Courier New", 11, SWT.NORMAL);
		else
			FONT  = new Font(owner.getDisplay(), "Bitstream Vera Sans Mono", 11, SWT.NORMAL);
		
		// Line numbers
		ln = new StyledText(owner, SWT.READ_ONLY);
		// The gutter's top margin and font match the text widget's, so each number stays level
		// with its line.
		ln.setBackground(COLOR_SHADE);
		ln.setForeground(COLOR_COMMENT);
		ln.setFont(FONT);
		GridData layoutData = new GridData(GridData.FILL, GridData.FILL, false, true);
		// The width starts at zero and is resized in displaySource once the line count is known.
		layoutData.widthHint = 0;
		ln.setLayoutData(layoutData);
		ln.setEnabled(false);
        ln.setTopMargin(10);
        
		// Source code
		st = new StyledText(owner, SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		st.setBackground(COLOR_DEFAULT);
		st.setFont(FONT);
		st.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event e) {
				FONT.dispose();
			}
		});
		st.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		st.setIndent(10);
        st.setTopMargin(10);
        ((GridData)st.getLayoutData()).widthHint = 200;
        // Only vertical scrolling is mirrored, because the gutter needs no horizontal sync.
        st.getVerticalBar().addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent e) {
        		ln.setTopPixel(st.getTopPixel());
                if (mp != null) mp.redraw();
        	}
        });
        
	    // Strokes are painted before fragment bounds, so the outlines lie on top of them.
	    st.addListener(SWT.Paint, new Listener() {
	    	public void handleEvent(Event e) {
	        	paintStrokes(e.gc);
	        	if (sourceContext == null)
	        		return;
	        	for (Fragment f : sourceContext.getSourceFile().getFragments())
	        		paintFragmentBounds(e.gc, f);
	      	}
	    });
	}
	
	public void adjust() {
		if (sourceContext != null) {
			assert sourceContext.hasFragment();
			adjust(Math.max(0, getFragment().getStartLine() - 4));
		}
	}
	
	public void adjust(int line) {
		st.setTopIndex(line);
		// Sets the gutter's scroll position itself, because programmatic scrolling may not raise
		// the scroll-bar selection event.
		ln.setTopPixel(st.getTopPixel());
	}
	
	public void clearHighlight() {
		highlight = new HashMap<IToken, Color>();
		displaySource();
	}
	
	public List<String> getFileLines() {
		assert sourceContext != null;
		return sourceContext.getFileLines();
	}
	
	public List<IToken> getFileTokens() {
		assert sourceContext != null;
		return sourceContext.getFileTokens();
	}
	
	public Fragment getFragment() {
		if (sourceContext == null)
			return null;
		assert sourceContext.hasFragment();
		return sourceContext.getFragment();
	}
	
	public List<String> getFragmentLines() {
		assert sourceContext != null;
		assert sourceContext.hasFragment();
		return sourceContext.getFragmentLines();
	}
	
	public List<IToken> getFragmentTokens() {
		assert sourceContext != null;
		assert sourceContext.hasFragment();
		return sourceContext.getFragmentTokens();
	}
	
	public SourceFile getSourceFile() {
		if (sourceContext == null)
			return null;
		return sourceContext.getSourceFile();
	}
	
	public int getTopIndex() {
		return st.getTopIndex();
	}
	
	public int getY(int lineNumber) {
		// Converts a 1-based line number into StyledText's 0-based line index and returns that
		// line's top pixel, relative to the visible area.
		return st.getLinePixel(lineNumber - 1);
	}
	
	public boolean isInScope(int startLine, int endLine) {
		int firstLine = st.getLineIndex(0) + 1;
		int lastLine = st.getLineIndex(st.getSize().y) + 1;
		if (endLine < firstLine || startLine > lastLine)
			return false;
		return true;
	}
	
	public void setHighlightedLines(Map<Integer, Color> highlightedLines) {
		// The source is re-rendered first, and then each listed 1-based line gets its background
		// colour on the fresh text.
		displaySource();
		for (Entry<Integer, Color> hl : highlightedLines.entrySet())
			st.setLineBackground(hl.getKey() - 1, 1, hl.getValue());
	}
	
	public void setHighlightedTokens(Map<IToken, Color> highlight) {
		this.highlight = highlight;
		displaySource();
	}
	
	public void setMappingPanel(MappingPanel mp) {
		this.mp = mp;
	}
	
	public void setShowFragmentBounds(boolean visible) {
		showFragmentBounds = visible;
		st.redraw();
	}
	
	public void setSourceContext(SourceContext sourceContext) {
		this.sourceContext = sourceContext;
		// The highlight map must be non-null before displaySource runs, because it is read for
		// every token there.
		highlight = new HashMap<IToken, Color>();
		displaySource();
	}
	
	public void setStrokes(Map<Integer, Color> strokes) {
		this.strokes = strokes;
	}
	
	private void displaySource() {
		ln.setText("");
		st.setText("");
		if (sourceContext == null)
			return;
		st.setText(sourceContext.getText());
		ArrayList<StyleRange> styles = new ArrayList<StyleRange>();
		for (IToken t : sourceContext.getFileTokens()) {
			StyleRange sr = new StyleRange();
			sr.start = t.getOffset();
			sr.length = t.getText().length();
			// Fragment ends are inclusive. A token is greyed out if it starts before the fragment
			// or its last character falls after the fragment's end.
			if (sourceContext.hasFragment() &&
				(t.getOffset() < sourceContext.getFragmentStart() ||
			    t.getOffset() + t.getText().length() - 1 > sourceContext.getFragmentEnd()))
				// The token is part of the file but not part of the code fragment
				sr.foreground = COLOR_COMMENT; 
			else {
				ETokenType type = t.getType();
				if (type.isKeyword()) {
					sr.foreground = COLOR_KEYWORD;
					sr.fontStyle = SWT.BOLD;
				} else if (type.getTokenClass() == ETokenType.ETokenClass.COMMENT)
					sr.foreground = COLOR_COMMENT;
				else if (type.isLiteral())
					sr.foreground = COLOR_LITERAL;
				else
					sr.foreground = COLOR_TEXT;
			}
			if (highlight.containsKey(t))
				sr.background = highlight.get(t);
			styles.add(sr);
		}
		StyleRange[] ranges = styles.toArray(new StyleRange[styles.size()]);
		// SWT rejects the whole array if a range does not fit the text, so the text then stays
		// uncoloured and only an error is logged.
		try {
			st.setStyleRanges(ranges);
		} catch (IllegalArgumentException e) {
			Console.error("I have a problem applying syntax highlighting!");
		}
		
		StringBuffer sb = new StringBuffer("");
		int n = sourceContext.getLOC();
		for (int i = 1; i <= n; i++) {
			if (i < 10 && n >= 10) sb.append(" ");
			if (i < 100 && n >= 100) sb.append(" ");
			if (i < 1000 && n >= 1000) sb.append(" ");
			if (i < 10000 && n >= 10000) sb.append(" ");
			sb.append(i + " \n");
		}
		sb.append("\n");
		ln.setText(sb.toString());
		ln.setLineIndent(0, ln.getLineCount(), 20);
		((GridData)ln.getLayoutData()).widthHint = 20 + 20 * (int)Math.log10(sourceContext.getLOC());
		ln.getParent().layout();
		
		if (sourceContext.hasFragment())
			adjust();
	}
	
	private void paintFragmentBounds(GC gc, Fragment f) {
		if (!showFragmentBounds)
			return;
		gc.setForeground(COLOR_LITERAL);
		int x, y1, y2, y3, y4, columnWidth;
		// Columns are turned into pixels with the font's average character width, which is exact
		// only for the monospaced fonts chosen above.
		columnWidth = gc.getFontMetrics().getAverageCharWidth();
		// top-left corner
		x = f.getStartColumn() * columnWidth;
		y1 = st.getLinePixel(f.getStartLine() - 1);
		y2 = st.getLinePixel(f.getStartLine());
		// Each corner segment is drawn only when its line is near the visible area, but the
		// connecting vertical edges below are always drawn.
		if (this.isInScope(f.getStartLine() - 1, f.getStartLine())) {
			gc.drawLine(x, y1, st.getSize().x, y1);
			gc.drawLine(0, y2, x, y2);
			gc.drawLine(x, y1, x, y2);
		}
		
		// bottom-right corner
		x = (f.getEndColumn() + 1) * columnWidth;
		y3 = st.getLinePixel(f.getEndLine() - 1);
		y4 = st.getLinePixel(f.getEndLine());
		if (this.isInScope(f.getEndLine() - 1, f.getEndLine())) {
			gc.drawLine(x, y3, st.getSize().x, y3);
			gc.drawLine(0, y4, x, y4);
			gc.drawLine(x, y3, x, y4);
		}
		
		// vertical lines
		gc.drawLine(0, y2, 0, y4);
		gc.drawLine(st.getSize().x, y1, st.getSize().x, y3);
	}
	
	private void paintStrokes(GC gc) {
		for (Entry<Integer, Color> e : strokes.entrySet()) {
			// Each key is a 1-based line number, and its stroke is a full-width line along that
			// line's top edge.
			if (this.isInScope(e.getKey(), e.getKey())) {
				gc.setForeground(e.getValue());
				int y = st.getLinePixel(e.getKey() - 1);
				gc.drawLine(0, y, st.getSize().x, y);
			}
		}
	}

}
