/*
 * Draws a clone evolution graph on an SWT canvas, one row per version, with each clone class as a
 * box that widens with its fragments and each fragment as a small oval joined by lines to its
 * ancestors and its descendant. calculatePositions stores bounds on classes and fragments, and
 * paint reads them back. The layout is either a recursive walk down from classes without ancestors
 * or a plain row-by-row packing. Paint also refills classesInView and fragmentsInView, which the
 * mouse handlers search for hit testing, so clicks only find items drawn in the last paint.
 * Marking goes through the static Highlight lists, and a popup item cuts the view down to the
 * selected class's genealogy.
 */
package de.sollenix.st.cyclone.ui.evolution;

import de.sollenix.st.cyclone.clones.CloneClass;
import de.sollenix.st.cyclone.clones.CloneEvolutionGraph;
import de.sollenix.st.cyclone.clones.Fragment;
import de.sollenix.st.cyclone.control.ClassSelectionListener;
import de.sollenix.st.cyclone.control.CloneEvolutionGraphListener;
import de.sollenix.st.cyclone.control.Controller;
import de.sollenix.st.cyclone.control.FragmentSelectionListener;
import de.sollenix.st.cyclone.system.Version;
import de.sollenix.st.cyclone.ui.graph.GraphPanel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabItem;

/**
 * The graph panel
 */
public class EvolutionPanel extends GraphPanel implements FragmentSelectionListener, ClassSelectionListener, CloneEvolutionGraphListener, MouseListener,
		MouseMoveListener {
	private static final long serialVersionUID = 0L;

	/**
	 * Gap around fragments and the fragment diameter, in unzoomed units; every pixel size below
	 * multiplies them by zoom.
	 */
	private final int SPACE = 2;
	private final int D = 4;

	/**
	 * Vertical distance between version rows, also scaled by zoom.
	 */
	private final int SPACE_REVISION = 20;

	/**
	 * Chooses the layout in calculatePositions: true for the genealogy walk, false for plain rows.
	 */
	private boolean extPosCalc = true;
	/**
	 * Set by mousePressed on a left press over a class and cleared in mouseUp; draggedMouse keeps
	 * the last pointer position, so each move shifts the class by the delta since the previous
	 * event only.
	 */
	private CloneClass draggedCC = null;
	private Point draggedMouse = null;
	private Menu classPopup;

	private final Color COLOR_TYPE2 = new Color(getDisplay(), 128, 128, 128);
	private final Color COLOR_TYPE3 = new Color(getDisplay(), 192, 192, 192);
	private final Color COLOR_CONSISTENT = new Color(getDisplay(), 200, 200, 200);
	private final Color COLOR_INCONSISTENT = new Color(getDisplay(), 100, 100, 100);

	private final Color COLOR_SELECTED = new Color(getDisplay(), 250, 200, 200);
	private final Color COLOR_CONSISTENT_SELECTED = new Color(getDisplay(), 200, 120, 120);
	private final Color COLOR_INCONSISTENT_SELECTED = new Color(getDisplay(), 255, 50, 50);

	private final Color COLOR_ANNOTATED = new Color(getDisplay(), 250, 250, 200);
	private final Color COLOR_CONSISTENT_ANNOTATED = new Color(getDisplay(), 200, 200, 120);
	private final Color COLOR_INCONSISTENT_ANNOTATED = new Color(getDisplay(), 255, 255, 50);

	private final Color COLOR_INFO = new Color(getDisplay(), 245, 245, 255);
	private final Color COLOR_ID_BACKGROUND = new Color(getDisplay(), 128, 128, 128);

	private CloneClass selectedCC = null;

	/**
	 * Rebuilt during every paint with what was actually drawn; getClass and getFragment search
	 * only these lists.
	 */
	private List<CloneClass> classesInView = new ArrayList<CloneClass>();
	private List<Fragment> fragmentsInView = new ArrayList<Fragment>();

	/**
	 * Class under the pointer at the last mouseMove; paint draws an info box for it while it is
	 * set.
	 */
	private CloneClass infoClass = null;

	private Point mousePosition;

	public EvolutionPanel(TabItem owner) {
		super(owner.getParent());
		owner.setControl(this);
		// The popup's single item calls hideOthers, which acts on selectedCC as set by the right
		// click that opened the menu.
		classPopup = new Menu(getShell(), SWT.POP_UP);
		MenuItem menuGenealogy = new MenuItem(classPopup, SWT.CASCADE);
		menuGenealogy.setText("Show only this genealogy");
		menuGenealogy.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				hideOthers();
			}
		});
	}

	@Override
	protected void paint(Rectangle rect, GC gc) {
		// Cleared first because the drawing below adds back each item it draws; stale entries
		// would let clicks hit items no longer painted.
		classesInView.clear();
		fragmentsInView.clear();
		if (ceg != null) {
			gc.setForeground(COLOR_DEFAULT);
			// y is used only to skip rows above the dirty rectangle and to stop after rows below
			// it; the boxes themselves are drawn at their stored bounds.
			int y = 8 * zoom;
			for (Version r : ceg.getVersions()) {
				if (y + SPACE_REVISION * zoom < rect.y) {
					y += SPACE_REVISION * zoom;
					continue;
				}
				//paint boxes of the clone classes
				for (CloneClass c : r.getVisibleCloneClasses().values()) {
					if (!c.isVisible())
						continue;
					Rectangle cr = c.getBounds();
					int frags = c.getVisibleFragments().size();
					// Width example: 3 visible fragments at zoom 1 give 3*4 + 4*2 = 20 pixels,
					// which is one fragment diameter each plus a gap on both sides of every
					// fragment.
					int wClass = (frags * D + (frags + 1) * SPACE) * zoom;
					//paint only if within dirty rectangle
					if (rect.intersects(new Rectangle(cr.x - 1, cr.y - 1, wClass + 2, 8 * zoom + 2))) {

						// Only classes that meet the dirty area become clickable until the next
						// paint.
						classesInView.add(c);

						// The change kind (consistent, inconsistent, neither) picks the colour
						// family, then marked wins over annotated, which wins over the plain
						// shade.
						if (c.isConsistentlyChanged()) {
							if (c.isMarked())
								gc.setBackground(COLOR_CONSISTENT_SELECTED);
							else
								if (c.getAnnotation().length() > 0)
									gc.setBackground(COLOR_CONSISTENT_ANNOTATED);
								else
									gc.setBackground(COLOR_CONSISTENT);
						} else if (c.isInconsistentlyChanged()) {
							if (c.isMarked())
								gc.setBackground(COLOR_INCONSISTENT_SELECTED);
							else
								if (c.getAnnotation().length() > 0)
									gc.setBackground(COLOR_INCONSISTENT_ANNOTATED);
								else
									gc.setBackground(COLOR_INCONSISTENT);
						} else if (c.isMarked())
							gc.setBackground(COLOR_SELECTED);
						else
							if (c.getAnnotation().length() > 0)
								gc.setBackground(COLOR_ANNOTATED);
							else
								gc.setBackground(COLOR_BACKGROUND);
						gc.fillRectangle(cr.x, cr.y, wClass, 8 * zoom);
						// The border shade shows the clone type; any type other than 2 or 3 gets
						// the default colour.
						if (c.getType() == 2)
							gc.setForeground(COLOR_TYPE2);
						else
							if (c.getType() == 3)
								gc.setForeground(COLOR_TYPE3);
							else
								gc.setForeground(COLOR_DEFAULT);
						gc.drawRectangle(cr.x, cr.y, wClass, 8 * zoom);

						gc.setForeground(COLOR_DEFAULT);

						// Lines run from each fragment to every ancestor and to its descendant,
						// measured from each oval's corner offset by SPACE*zoom.
						for (Fragment f : c.getVisibleFragments()) {
							for (Fragment p : f.getAncestors()) {
								int x1 = p.getBounds().x + SPACE * zoom;
								int y1 = p.getBounds().y + SPACE * zoom;
								int x2 = f.getBounds().x + SPACE * zoom;
								int y2 = f.getBounds().y + SPACE * zoom;
								gc.drawLine(x1, y1, x2, y2);
								// The ancestor oval is drawn after its line, so it covers the
								// line's end.
								drawFragment(p, gc);
							}
							if (f.getDescendant() != null) {
								Fragment p = f.getDescendant();
								int x1 = p.getBounds().x + SPACE * zoom;
								int y1 = p.getBounds().y + SPACE * zoom;
								int x2 = f.getBounds().x + SPACE * zoom;
								int y2 = f.getBounds().y + SPACE * zoom;
								gc.drawLine(x1, y1, x2, y2);
								// f is drawn from this branch only when the descendant's corner
								// lies outside the dirty area; with no descendant, the check below
								// draws it.
								if (!rect.contains(p.getBounds().x, p.getBounds().y))
									drawFragment(f, gc);
							}
							if (f.getDescendant() == null)
								drawFragment(f, gc);
						}
					}
				}
				y += SPACE_REVISION * zoom;
				// Stops once the next row's top lies below the dirty area.
				if (y - 8 * zoom > rect.y + rect.height)
					break;
			}

			// The hover box lists the class text, an optional annotation, the version path, a
			// blank line, then per visible fragment its ID, relative file, start and end line plus
			// an optional indented annotation, while maxX tracks the widest text.
			if (infoClass != null) {
				Rectangle re = infoClass.getBounds();
				int ix = re.x + re.width + SPACE_REVISION;
				int iy = re.y + re.height + SPACE_REVISION;
				int space = 12;
				int maxX = space;

				List<String> text = new ArrayList<String>();
				//class (annotation)
				String s = infoClass.toString();
				maxX = Math.max(maxX, gc.textExtent(s).x);
				text.add(s);
				if (infoClass.getAnnotation().length() > 0) {
					s = infoClass.getAnnotation();
					maxX = Math.max(maxX, gc.textExtent(s).x);
					text.add(s);
				}
				//version path
				s = infoClass.getRevision().getPath();
				maxX = Math.max(maxX, gc.textExtent(s).x);
				text.add(s);
				text.add("");
				//fragment data
				int lenbasepath = infoClass.getRevision().getPath().length();
				for (Fragment f : infoClass.getVisibleFragments()) {
					String file = f.getFile().substring(lenbasepath);
					if (file.startsWith("/") || file.startsWith("\\"))
						file = file.substring(1);
					s = f.getID() + "  " + file + "  " + f.getStartLine() + "  " + f.getEndLine();
					maxX = Math.max(maxX, gc.textExtent(s).x);
					text.add(s);
					if (f.getAnnotation().length() > 0) {
						s = "       " + f.getAnnotation();
						maxX = Math.max(maxX, gc.textExtent(s).x);
						text.add(s);
					}
				}

				// The box goes right of and below the class; it flips to the left if it would pass
				// the right edge, is pinned 10 pixels from the right edge if that still falls too
				// far left, and moves above the class if it would pass the bottom.
				ix = re.x + re.width + SPACE_REVISION + space;
				iy = re.y + re.height + SPACE_REVISION;
				if (ix + maxX + 2 * space > rect.x + rect.width)
					ix = re.x - SPACE_REVISION - space - (maxX + 2 * space);
				if (ix < rect.x + re.width)
					ix = rect.x + rect.width - 10 - (maxX + 2 * space);
				if (iy + (text.size() + 1) * space > rect.y + rect.height)
					iy = re.y - SPACE_REVISION - (text.size() + 1) * space;
				gc.setBackground(COLOR_INFO);
				// Height is (lines + 1) * 12, so 5 text lines give a 72 pixel box.
				gc.fillRectangle(ix, iy, maxX + 2 * space, (text.size() + 1) * space);
				gc.setForeground(COLOR_DEFAULT);
				gc.drawRectangle(ix, iy, maxX + 2 * space, (text.size() + 1) * space);
				// With space 12 the compound assignment lowers iy by 8, so the first line is drawn
				// 4 pixels below the box top and each following one 12 pixels further down.
				iy -= space / 1.5;
				for (String t : text) {
					iy += space;
					gc.drawString(t, ix + space, iy, true);
				}
			}
			//paint revision nr
			Font oldFont = gc.getFont();
			FontData[] fd = oldFont.getFontData();
			// Version labels use a font height of 5 per zoom step; the font is created per paint
			// and disposed at the end because SWT fonts hold system resources.
			fd[0].setHeight((int) (5f * zoom));
			Font idFont = new Font(getDisplay(), fd);
			gc.setFont(idFont);
			// The label column is as wide as the last version's ID text, or zero when there are no
			// versions.
			int textWidth = (ceg.getVersions().isEmpty() ? 0 : gc.textExtent(String.valueOf(ceg.getVersions().get(ceg.getVersions().size() - 1).getID())).x);
			gc.setBackground(COLOR_ID_BACKGROUND);
			gc.fillRectangle(rect.x, rect.y, textWidth + 8 * zoom, rect.height);

			gc.setForeground(COLOR_TYPE3);
			// Labels are right-aligned at x, one per row, starting half a row down.
			int x = rect.x + textWidth + 4 * zoom;
			y = SPACE_REVISION * zoom / 2;
			for (Version r : ceg.getVersions()) {
				gc.drawString("" + r.getID(), x - gc.textExtent("" + r.getID()).x, y);
				y += SPACE_REVISION * zoom;
			}
			gc.setFont(oldFont);
			idFont.dispose();
		}
	}

	/**
	 * Marked beats annotated here too, and annotated fragments reuse the annotated colour of
	 * inconsistent classes; each drawn fragment is recorded for hit testing.
	 */
	private void drawFragment(Fragment f, GC gc) {
		if (f.isMarked())
			gc.setBackground(COLOR_SELECTED);
		else
			if (f.getAnnotation().length() > 0)
				gc.setBackground(COLOR_INCONSISTENT_ANNOTATED);
			else
				gc.setBackground(COLOR_BACKGROUND);
		Rectangle b = f.getBounds();
		gc.fillOval(b.x, b.y, b.width, b.height);
		gc.setForeground(COLOR_DEFAULT);
		gc.drawOval(b.x, b.y, b.width, b.height);
		fragmentsInView.add(f);
	}

	/**
	 * Switching the layout mode recomputes positions at once.
	 */
	public void setExtPosCalc(boolean enabled) {
		extPosCalc = enabled;
		calculatePositions();
	}

	/**
	 * True as soon as any fragment has a non-null first ancestor; classes without one become roots
	 * of the genealogy layout.
	 */
	private boolean hasParent(CloneClass cc) {
		for (Fragment f : cc.getFragments()) {
			List<Fragment> parents = f.getAncestors();
			if (parents.isEmpty())
				continue;
			Fragment parent = parents.get(0);
			if (parent != null)
				return true;
		}
		return false;
	}

	/**
	 * Keys by class ID, so each descendant class appears once and the result comes back in
	 * ascending ID order; a later class with an equal ID replaces an earlier one.
	 */
	private Collection<CloneClass> getDescendants(CloneClass cc) {
		TreeMap<Integer, CloneClass> descendants = new TreeMap<Integer, CloneClass>();
		for (Fragment f : cc.getFragments()) {
			if (f.getDescendant() != null) {
				CloneClass ccD = f.getDescendant().getCloneClass();
				descendants.put(ccD.getID(), ccD);
			}
		}
		return descendants.values();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void calculatePositions() {
		int maxWidth = getBounds().width;
		int maxHeight = getBounds().height;
		int xClass = 34 * zoom;
		int yClass = SPACE_REVISION * zoom / 2;
		int ccNr = 0;
		if (ceg != null) {
			// Genealogy layout: every visible class's bounds are reset to null so arrange can tell
			// placed classes from unplaced ones, then each root's tree is laid out in a band to
			// the right of the previous band.
			if (extPosCalc) {
				LinkedList<CloneClass> firstClasses = new LinkedList<CloneClass>();
				// With no versions the method returns before the canvas is resized or redrawn.
				if (ceg.getVersions().size() < 1)
					return;
				int firstRevision = ceg.getVersions().get(0).getID();
				for (Version r : ceg.getVersions()) {
					for (CloneClass cc : r.getVisibleCloneClasses().values()) {
						cc.setBounds(null);
						if (!hasParent(cc))
							firstClasses.add(cc);
					}
					ccNr += r.getNumberOfCloneClasses();
				}
				// Roots end up in the reverse of CloneClass's natural order.
				Collections.sort(firstClasses);
				Collections.reverse(firstClasses);

				xClass = 34 * zoom;
				int maxX = 0;
				int i = 0;
				for (CloneClass cc : firstClasses) {
					i++;
					int ccI = 0;
					int[] ret = arrange(cc, xClass, firstRevision, ccI);
					maxX = Math.max(maxX, ret[0]);
					maxWidth = Math.max(maxWidth, ret[1]);
					maxHeight = Math.max(maxHeight, ret[2]);
					ccI = ret[3];
					// The next root starts 2*zoom right of the rightmost edge placed so far.
					xClass = maxX + 2 * zoom;
					ccNr += ccI;
				}

				// classes not reached from any root are moved out of sight
				for (Version r : ceg.getVersions())
					for (CloneClass cc : r.getVisibleCloneClasses().values())
						if (cc.getBounds() == null)
							cc.setBounds(new Rectangle(-100, -100, 1, 1));
			} else {
				// Row layout: each version is one row, with its classes sorted and packed left to
				// right from x = 34*zoom, SPACE*zoom apart.
				for (Version r : ceg.getVersions()) {
					List<CloneClass> classes = new ArrayList<CloneClass>(r.getVisibleCloneClasses().values());
					Collections.sort(classes);
					for (CloneClass c : classes) {
						int frags = c.getFragments().size();
						int wClass = (frags * D + (frags + 1) * SPACE) * zoom;
						c.setBounds(new Rectangle(xClass, yClass, wClass, 8 * zoom));
						int xFragment = xClass + SPACE * zoom;
						int yFragment = yClass + SPACE * zoom;

						if (xFragment == 0 && yFragment == 0) {
							System.out.println("ARGH");
							System.exit(0);
						}
						for (Fragment f : c.getVisibleFragments()) {
							f.setBounds(new Rectangle(xFragment, yFragment, D * zoom, D * zoom));
							xFragment += (SPACE + D) * zoom;
						}
						maxWidth = (maxWidth >= xClass + wClass ? maxWidth : xClass + (D + wClass) * zoom);
						xClass += wClass + SPACE * zoom;
					}
					xClass = 34 * zoom;
					yClass += SPACE_REVISION * zoom;
					ccNr += r.getNumberOfCloneClasses();
				}
				maxHeight = yClass;
			}
			// The canvas never gets smaller than the widget, then it is redrawn with the new
			// bounds.
			canvas.setSize(Math.max(maxWidth, getSize().x), Math.max(maxHeight, getSize().y));
			canvas.redraw();
		}
	}

	@Override
	public void cloneEvolutionGraphChanged(CloneEvolutionGraph g) {
		// A new graph replaces the current one and is laid out straight away.
		ceg = g;
		calculatePositions();
	}

	/**
	 * Places cc in its version's row at xClass unless it already has bounds, then recurses into
	 * its descendants. The result array holds the rightmost edge, the width, the height and a
	 * counter incremented once per call.
	 */
	private int[] arrange(CloneClass cc, int xClass, int firstRevision, int ccI) {
		int rID = cc.getRevision().getID();
		int frags = cc.getVisibleFragments().size();
		int wClass = (frags * D + (frags + 1) * SPACE) * zoom;
		// Example at zoom 1, version ID 5 and first ID 3: 2*20 + 2 = 42, plus 20/3 = 6, gives y
		// 48.
		int yClass = (rID - firstRevision) * SPACE_REVISION * zoom + SPACE * zoom;
		yClass += SPACE_REVISION * zoom / 3;
		int maxWidth = xClass + (D + wClass) * zoom;
		int maxHeight = yClass + 12 * zoom;
		int maxX = xClass + wClass;

		if (cc.getBounds() == null) {
			cc.setBounds(new Rectangle(xClass, yClass, wClass, 8 * zoom));
			relocateFragments(cc);
			CloneClass[] descendants = getDescendants(cc).toArray(new CloneClass[] {});
			// Descendants are handled from the highest index down; each one except index 0 starts
			// 2*zoom right of everything placed so far, and index 0, handled last, reuses the
			// parent's x.
			for (int i = descendants.length - 1; i >= 0; i--) {
				int[] max = arrange(descendants[i], (i == 0 ? xClass : maxX + 2 * zoom), firstRevision, ccI);
				maxX = Math.max(max[0], maxX);
				maxWidth = Math.max(max[1], maxWidth);
				maxHeight = Math.max(max[2], maxHeight);
				ccI = max[3];
			}
		}
		return new int[] { maxX, maxWidth, maxHeight, ccI + 1 };
	}

	/**
	 * Lines the visible fragments up inside the class box, SPACE*zoom in from its corner and
	 * (SPACE+D)*zoom apart, matching the class width formula.
	 */
	private void relocateFragments(CloneClass cc) {
		Rectangle ccRect = cc.getBounds();
		int x = ccRect.x + SPACE * zoom;
		int y = ccRect.y + SPACE * zoom;
		for (Fragment f : cc.getVisibleFragments()) {
			f.setBounds(new Rectangle(x, y, D * zoom, D * zoom));
			x += (SPACE + D) * zoom;
		}
	}

	/**
	 * Returning for classes that are already visible stops the recursion on cycles and shared
	 * classes; because hideOthers hides everything first, the whole linked genealogy is reached.
	 */
	private void setGenealogyVisible(CloneClass cc) {
		if (cc.isVisible())
			return;
		cc.setVisible(true);
		for (Fragment f : cc.getVisibleFragments()) {
			for (Fragment a : f.getAncestors())
				if (a.getCloneClass() != null)
					setGenealogyVisible(a.getCloneClass());
			if (f.getDescendant() != null && f.getDescendant().getCloneClass() != null)
				setGenealogyVisible(f.getDescendant().getCloneClass());
		}
	}

	/**
	 * Returns the first drawn fragment whose bounds contain p, or null.
	 */
	private Fragment getFragment(Point p) {
		for (Fragment f : fragmentsInView)
			if (f.getBounds().contains(p))
				return f;
		return null;
	}

	private CloneClass getClass(Point p) {
		for (CloneClass cc : classesInView)
			if (cc.getBounds().contains(p))
				return cc;
		return null;
	}

	/**
	 * Scrolls the panel so that the given {@link CloneClass} is centered in the visible region
	 * @param cc the {@link CloneClass}
	 */
	public void gotoCloneClass(CloneClass cc) {
		if (cc != null) {
			Rectangle ccB = cc.getBounds();
			int ccX = ccB.x + ccB.width / 2;
			int ccY = ccB.y + ccB.height / 2;
			setOrigin(ccX - getClientArea().width / 2, ccY - getClientArea().height / 2);
			canvas.redraw();
		}
	}

	/**
	 * Follows the descendants of the given {@link Fragment} that share its ID, highlights the last one
	 * and scrolls the panel so that it is centered in the visible region
	 * @param f	the {@link Fragment}
	 */
	public void gotoFragment(Fragment f) {
		if (f != null) {
			while (f.getDescendant() != null && (f.getDescendant().getID() == f.getID()))
				f = f.getDescendant();
			Highlight.highlight(f);

			setOrigin(f.getBounds().x - getClientArea().width / 2, f.getBounds().y - getClientArea().height / 2);
			canvas.redraw();
		}
	}

	/**
	 * On a fragment, a left click highlights it alone and a middle click its genealogy, and
	 * handling stops there, so no drag starts. On a class, a left click selects it through
	 * Controller, a middle click highlights its genealogy, and a right click highlights it and
	 * opens the popup at the pointer.
	 */
	@Override
	public void mouseDown(MouseEvent e) {
		Highlight.clearHighlight();
		// The press may come before any mouse move, so its own position is taken.
		mousePosition = new Point(e.x, e.y);
		Fragment frag = getFragment(mousePosition);
		if (frag != null) {
			if (e.button == 1) {
				Highlight.highlight(frag);
			} else
				if (e.button == 2)
					Highlight.highlightGenealogy(frag);
			canvas.redraw();
			return;
		}

		CloneClass cc = getClass(mousePosition);
		if (cc != null) {
			selectedCC = cc;
			if (e.button == 1) {
				Controller.classSelectionChanged(cc, null);
			} else
				if (e.button == 2) {
					Highlight.highlightGenealogy(cc);
				} else
					if (e.button == 3) {
						Highlight.highlight(cc);
						selectedCC = cc;
						classPopup.setLocation(canvas.toDisplay(mousePosition));
						classPopup.setVisible(true);
					}
			canvas.redraw();
		}
		mousePressed(e);
	}

	@Override
	public void mouseUp(MouseEvent e) {
		// Releasing any button ends a drag.
		draggedCC = null;
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		Highlight.clearHighlight();

		// A double click over a class remembers it for the popup and, for the left button, reports
		// the selection again.
		CloneClass cc = getClass(new Point(e.x, e.y));
		if (cc != null) {
			selectedCC = cc;
			if (e.button == 1)
				Controller.classSelectionChanged(cc, null);

			canvas.redraw();
		}
	}

	@Override
	public void mouseMove(MouseEvent e) {
		mousePosition = new Point(e.x, e.y);
		CloneClass cc = getClass(mousePosition);
		// infoClass follows the pointer and is cleared once the pointer leaves every drawn class;
		// each move repaints, then continues any drag.
		infoClass = null;
		if (cc != null)
			infoClass = cc;
		canvas.redraw();
		mouseDragged(e);
	}

	public void mousePressed(MouseEvent e) {
		CloneClass cc = getClass(new Point(e.x, e.y));
		// A drag starts only on a left press over a drawn class.
		if (cc != null && e.button == 1) {
			draggedCC = cc;
			draggedMouse = new Point(e.x, e.y);
		}
	}

	public void mouseDragged(MouseEvent e) {
		if (draggedCC == null)
			return;
		Point mouse = new Point(e.x, e.y);
		// Example: last point (100,50), now (104,47): the class and its visible fragments shift by
		// (+4,-3), the connecting lines follow at the next paint, and the anchor becomes (104,47).
		double transX = e.x - draggedMouse.x;
		double transY = e.y - draggedMouse.y;
		Rectangle ccR = draggedCC.getBounds();
		Rectangle newR = new Rectangle((int) (ccR.x + transX), (int) (ccR.y + transY), ccR.width, ccR.height);
		draggedCC.setBounds(newR);
		for (Fragment f : draggedCC.getVisibleFragments())
			f.setBounds(new Rectangle((int) (f.getBounds().x + transX), (int) (f.getBounds().y + transY), f.getBounds().width, f.getBounds().height));
		draggedMouse = mouse;
		canvas.redraw();
	}

	/**
	 * Sets all cloneclasses invisible except the genealogy of the selected one
	 */
	public void hideOthers() {
		if (selectedCC != null) {
			// Hides the classes in each version's visible map, then shows the selected class's
			// genealogy again by following fragment links; selectedCC is cleared, so another call
			// does nothing until a class is picked again.
			for (Version r : ceg.getVersions())
				for (CloneClass c : r.getVisibleCloneClasses().values())
					c.setVisible(false);

			setGenealogyVisible(selectedCC);
			canvas.redraw();
			selectedCC = null;
		}
	}

	@Override
	public void classSelectionChanged(CloneClass cc) {
		// A selection made elsewhere replaces any highlight with just that class.
		Highlight.clearHighlight();
		Highlight.highlight(cc);
		canvas.redraw();
	}

	@Override
	public void fragmentSelectionChanged(Fragment f) {
		// Same for a fragment selected elsewhere.
		Highlight.clearHighlight();
		Highlight.highlight(f);
		canvas.redraw();
	}
}
