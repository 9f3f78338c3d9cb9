package de.sollenix.st.cyclone.ui.graph;

import de.sollenix.st.cyclone.util.math.Vector2D;

import java.awt.geom.Line2D;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

/**
 * Directed edge of the graph. Enriches the normal edge with arrows and
 * directions.
 */
public class DirectedEdge extends Edge {
    /**
     * Length of an arrow's arms
     */
    public static final double arrowLength = 10;

    /**
     * start is the tail and end is the head of the arrow.
     */
    public DirectedEdge(Node start, Node end, double weight) {
        super(start, end, weight);
    }

    /**
     * Direction matters here, so A->B and B->A are not equal. Both still share the inherited hash,
     * which sums the node IDs.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DirectedEdge))
            return false;
        DirectedEdge e = (DirectedEdge) o;
        if (getStart().equals(e.getStart()) && getEnd().equals(e.getEnd()))
            return true;
        return false;
    }

    @Override
    public void paint(GC gc, boolean active) {
        // The line is drawn first so the arrowhead lies on top of it. The fill uses the background
        // color that the base paint set.
        super.paint(gc, active);

        Node start = getStart();
        Node end = getEnd();
        // The connection line between the two nodes
        Line2D line = new Line2D.Double(start.getCenterX(), start.getCenterY(),
            end.getCenterX(), end.getCenterY());
        // Intersection point with the end node's border
        Point p = end.getIntersectionPoint(line);
        // With no border intersection, only the line is drawn. 0.9 pi rad is 162 degrees, so each
        // arm points back along the line, 18 degrees off it. Each arm is arrowLength (10) long.
        if (p != null) {
            // Vector to the end node's center
            Vector2D vEnd = new Vector2D(end.getCenterX(), end.getCenterY());
            // Vector to the intersection point
            Vector2D vP = new Vector2D(p.x, p.y);
            // Connection vector between the two points
            Vector2D direction = vEnd.minus(vP);
            // Vector that represents the right arm of the arrow in "direction"
            // coordinates (rotated by about 162 degrees)
            Vector2D right = direction.rotate(0.9 * Math.PI).normalize()
                .multiply(arrowLength).plus(vP);
            // Vector that represents the left arm of the arrow in "direction"
            // coordinates
            Vector2D left = direction.rotate(-0.9 * Math.PI).normalize()
                .multiply(arrowLength).plus(vP);

            // Draw triangle from the intersection point, and the two arms
            int[] points = new int[] { (int) vP.getX(), (int) vP.getY(),
                (int) right.getX(), (int) right.getY(), (int) left.getX(),
                (int) left.getY() };
            gc.fillPolygon(points);
        }
    }

}
