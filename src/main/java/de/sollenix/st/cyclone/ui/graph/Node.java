package de.sollenix.st.cyclone.ui.graph;

import de.sollenix.st.cyclone.system.Entity;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class Node {


	/**
	 * Shared counter for new IDs. Only the Node(Entity) constructor takes from it, so IDs given to
	 * the other constructors can collide with these.
	 */
	private static int nextID = 0;

	/** The serialization ID. */
	private static final long serialVersionUID = 1L;

	/** The ID. */
	private int id;

	
	/** The shape of the node. */
	private Rectangle2D.Double shape;

	private Entity e;

	private Set<Edge> edges = new HashSet<Edge>();
	
	private String value = "";

	

	
	/**
	 * Instantiates a new node with a new ID.
	 * 
	 * @param e
	 *            the entity
	 */
	public Node(Entity e) {
	
		shape = new Rectangle2D.Double(10, 10, 20, 20);
		
		this.id = nextID++;
		this.e = e;
	}
	
	
	/**
	 * The copy keeps the ID and entity, so it equals the original. It gets a new random position
	 * in [0, 800) on each axis, an empty edge set and an empty value.
	 */
	public Node(Node n) {
		shape = new Rectangle2D.Double((int) (Math.random()*RelationPanel.WIDTH), (int) (Math.random()*RelationPanel.HEIGHT), 20, 20);
		
		this.id = n.getID();
		this.e= n.getEntity();
	}
	
	public void randomPosition() {
		shape = new Rectangle2D.Double((int) (Math.random()*RelationPanel.WIDTH), (int) (Math.random()*RelationPanel.HEIGHT), 20, 20);
	}

	/**
	 * Instantiates a new node.
	 * 
	 * @param id
	 *            the id
	 * @param e
	 *            the entity
	 * @param x
	 *            the x
	 * @param y
	 *            the y
	 */
	public Node(int id, Entity e, int x, int y) {
		
		shape = new Rectangle2D.Double(x, y,
				20, 20);

		
		this.id = id;
		this.e = e;
	}

	/**
	 * Compares nodes by their ID.
	 * 
	 * @param o
	 *            the o
	 * 
	 * @return true, if successful
	 */
	@Override
	public boolean equals(Object o) {
		// Equality rests only on the ID; entity, position and value are ignored. This matches
		// hashCode.
		if (!(o instanceof Node)) return false;
		Node n = (Node) o;
		if (n.getID() == id) return true;
		return false;
	}

	/**
	 * Gets the id.
	 * 
	 * @return the id
	 */
	public int getID() {
		return id;
	}

	/**
	 * Gets the center x.
	 * 
	 * @return the center x
	 */
	public int getCenterX() {
		return (int) shape.getCenterX();
	}

	/**
	 * Gets the center y.
	 * 
	 * @return the center y
	 */
	public int getCenterY() {
		return (int) shape.getCenterY();
	}

	/**
	 * Gets the intersection point.
	 * 
	 * @param l1
	 *            the l1
	 * @param l2
	 *            the l2
	 * 
	 * @return the intersection point
	 */
	private Point getIntersectionPoint(Line2D l1, Line2D l2) {
		if (!l1.intersectsLine(l2))
			return null;
		// Intersection of the two infinite lines in determinant form. The result is truncated to
		// whole pixels.
		double denom = ((l2.getX2() - l2.getX1()) * (l1.getY2() - l1.getY1()))
				- ((l2.getY2() - l2.getY1()) * (l1.getX2() - l1.getX1()));
		double a = ((l1.getY1() * l1.getX2()) - (l1.getY2() * l1.getX1()));
		double b = ((l2.getY1() * l2.getX2()) - (l2.getY2() * l2.getX1()));
		double x = ((a * (l2.getX1() - l2.getX2())) + (b * (l1.getX2() - l1
				.getX1()))) / denom;
		double y = ((a * (l2.getY1() - l2.getY2())) + (b * (l1.getY2() - l1
				.getY1()))) / denom;
		return new Point((int) x, (int) y);
	}

	/**
	 * Determines the {@link Point} on the border of this {@link Node} where an
	 * edge to another {@link Node} will intersect.
	 * 
	 * @param r
	 *            the outcode of the other node's center calculated with this
	 *            node's bounds as clip bounds
	 * 
	 * @param p1
	 *            the point on the center of this node
	 * @param p2
	 *            the point on the other node's center
	 * 
	 * @return {@link Point} describing the intersection point on this node's
	 *         border
	 */
	private Point getIntersectionPoint(byte r, Point2D p1, Point2D p2) {
		Point p = null;
		Line2D.Double line = new Line2D.Double(p1, p2);
		// Sides are tried in the order left, right, below, above, and the first hit wins. For a
		// corner outcode such as 9 (left and above), the top side is used only if the line misses
		// the left side.
		if ((r & 8) != 0)
			p = getIntersectionPoint(line, new Line2D.Double(
					shape.getMinX(), shape.getMaxY(), shape.getMinX(),
					shape.getMinY()));
		if (p == null && (r & Rectangle2D.OUT_RIGHT) != 0)
			p = getIntersectionPoint(line, new Line2D.Double(
					shape.getMaxX(), shape.getMaxY(), shape.getMaxX(),
					shape.getMinY()));
		if (p == null && (r & 2) != 0)
			p = getIntersectionPoint(line, new Line2D.Double(
					shape.getMinX(), shape.getMaxY(), shape.getMaxX(),
					shape.getMaxY()));
		if (p == null && (r & 1) != 0)
			p = getIntersectionPoint(line, new Line2D.Double(
					shape.getMinX(), shape.getMinY(), shape.getMaxX(),
					shape.getMinY()));
		return p;
	}

	/**
	 * Determines the {@link Point} on the border of this node's, where an edge
	 * to another node will touch.
	 * 
	 * @param line
	 *            the line from the center of this node to the center of the
	 *            other node
	 * 
	 * @return the intersection point on the node's border
	 */
	public Point getIntersectionPoint(Line2D line) {
		double xMin = shape.getMinX();
		double xMax = shape.getMaxX();
		double yMin = shape.getMinY();
		double yMax = shape.getMaxY();

		// outcodes: 8 = left, 4 = right, 2 = below, 1 = above
		byte r1 = 0;
		if (line.getX1() < xMin) {
			r1 |= 8;
		}
		if (line.getX1() > xMax) {
			r1 |= Rectangle2D.OUT_RIGHT;
		}
		// "Below" means a larger y, because y grows downward on screen.
		if (line.getY1() > yMax) {
			r1 |= 2;
		}
		if (line.getY1() < yMin) {
			r1 |= 1;
		}

		byte r2 = 0;
		if (line.getX2() < xMin) {
			r2 |= 8;
		}
		if (line.getX2() > xMax) {
			r2 |= Rectangle2D.OUT_RIGHT;
		}
		if (line.getY2() > yMax) {
			r2 |= 2;
		}
		if (line.getY2() < yMin) {
			r2 |= 1;
		}

		Point p = null;
		// A point is found only when exactly one end lies inside or on the node. The inside end is
		// passed first. If both ends are outside or both inside, the result is null.
		if (r1 == 0) {
			p = getIntersectionPoint(r2, line.getP1(), line.getP2());
		} else if (r2 == 0) {
			p = getIntersectionPoint(r1, line.getP2(), line.getP1());
		}
		return p;
	}

	

	public Entity getEntity() {
		return e;
	}

	public void registerEdge(Edge e) {
		edges.add(e);
	}

	@Override
	public int hashCode() {
		return id;
	}

	public void paint(GC gc, boolean active, boolean label) {


		paintNode(gc, active);
		if (label) {
			paintLabel(gc);
		}
	}

	public Rectangle getBounds() {
		return new Rectangle((int)shape.x, (int)shape.y, (int)shape.width, (int)shape.height);
	}
	
	public void setX(int x) {
		shape.x = x;
	}
	
	public void setY(int y) {
		shape.y = y;
	}
	
	public void setWidth(int width) {
		shape.width = width;
	}

	
	public void setHeight(int height) {
		shape.height = height;
	}

	public Set<Edge> getEdges() {
		return edges;
	}

	/**
	 * Uses the current size. With 20x20, setCenter(100, 100) puts the corner at (90, 90).
	 */
	public void setCenter(int x, int y) {
		shape.x = x - shape.width/2;
		shape.y = y - shape.height/2;
	}


	private void paintLabel(GC gc) {
		int sw = gc.textExtent(e.getPath()).x;
		int sh = gc.textExtent(e.getPath()).y;
		int border = 3;
		// The label box is shifted right and up by width + 5. For width 20 it starts at (x + 25, y
		// - 25). It is 12 px wider and 6 px taller than the text.
		int offset = (int) (shape.width + 5);
		gc.setBackground(Colors.HOVER);
		gc.fillRectangle((int)(shape.x + offset), (int)(shape.y - offset),
				sw + 4 * border, sh + 2 * border);
		gc.setForeground(Colors.TEXT);
		gc.drawRectangle((int)(shape.x + offset),(int) (shape.y - offset),
				sw + 4 * border, sh + 2 * border);
		gc.drawString(e.getPath(), (int)(shape.x + 2 * border + offset),
				(int)(shape.y - offset + border));

		
	}

	/**
	 * Paints the node, shaded by the clone coverage of its entity.
	 * 
	 * @param gc
	 *            the graphics context
	 * @param active
	 *            whether the node is active
	 */
	private void paintNode(GC gc, boolean active) {
		// Active nodes are tinted toward blue and others toward red by clone coverage. Coverage 0
		// gives white. Coverage 0.5 gives (128, 128, 255) when active. Coverage must stay within
		// 0..1, since SWT rejects channel values outside 0..255.
		if (active)
			gc.setBackground(new Color(Display.getCurrent(), 255 - (int) (255 * e
				.getCloneCoverage()), 255 - (int) (255 * e.getCloneCoverage()),
				255));
		else
			gc.setBackground(new Color(Display.getCurrent(),  255, 255 - (int) (255 * e
				.getCloneCoverage()), 255 - (int) (255 * e.getCloneCoverage())));
		
		Rectangle r =  new Rectangle( 
				(int)shape.x, 
				(int) shape.y, 
				(int)shape.width, 
				(int)shape.height);
		gc.fillRectangle(r);
		if (active)
			gc.setForeground(new Color(Display.getCurrent(), 0, 0, 235));
		else
			gc.setForeground(Colors.TEXT);
		gc.drawRectangle(r);
		
		gc.setForeground(Colors.TEXT);
		// Concatenation turns a null value into the text "null" instead of passing null to
		// drawText.
		gc.drawText("" + value, r.x+3, r.y+3);
	}

	public void setValue(String value) {
		this.value  = value;
	}
	
	public String getValue() {
		return value;
	}
}
