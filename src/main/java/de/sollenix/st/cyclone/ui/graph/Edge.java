/*
 * An Edge links two nodes, registers itself with both in its constructor, and treats equality
 * without regard to direction. Its paint draws a center-to-center line whose gray shade darkens as
 * the weight grows, or blue when active.
 */
package de.sollenix.st.cyclone.ui.graph;

import java.awt.geom.Line2D;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;

/**
 * An undirected edge between two nodes.
 */
public class Edge {
    private Node start;
    private Node end;
    private double weight;

    public Edge(Node start, Node end, double weight) {
        assert (start.getID() != end.getID());
        this.start = start;
        this.end = end;
        this.weight = weight;
        // Registration means that building an Edge already changes both nodes' edge lists, whether
        // or not a Graph later accepts it.
        this.start.registerEdge(this);
        this.end.registerEdge(this);
    }

    public boolean equals(Object o) {
        if (!(o instanceof Edge))
            return false;
        Edge e = (Edge) o;
        if ((start.equals(e.getStart()) && end.equals(e.getEnd()))
            || (start.equals(e.getEnd()) && end.equals(e.getStart())))
            return true;
        return false;
    }

    public int hashCode() {
        // Adding the IDs gives the same hash for either direction (IDs 3 and 5 give 8 both ways),
        // which matches equals.
        return start.getID() + end.getID();
    }

    public Node getStart() {
        return start;
    }

    public Node getEnd() {
        return end;
    }

    /**
     * @return the 2D representation of the edge's connection line
     */
    public Line2D.Double getLine() {
        return new Line2D.Double(start.getCenterX(), start.getCenterY(),
            end.getCenterX(), end.getCenterY());
    }

    public double getWeight() {
        return weight;
    }

    /**
     * Draw the edge.
     * 
     * @param gc The graphics context to draw to
     * @param active Flag that indicates if the edge is active (its color is
     *            rendered differently)
     */
    public void paint(GC gc, boolean active) {
        // Weight 0 gives 230 (light gray), 0.5 gives 115, and 1 gives 0 (black). Weights outside 0
        // to about 1.003 fall outside 0 to 255 and trigger the message below.
        int value = 230 - (int) (weight * 230);
        if (active) {
            gc.setForeground(new Color(Display.getCurrent(), 0, 0, 235));
            gc.setBackground(new Color(Display.getCurrent(), 0, 0, 235));
        } else {
            if (value < 0 || value > 255)
                System.err.println("Wrong color: " + value);
            gc.setForeground(new Color(Display.getCurrent(), value, value,
                value));
            gc.setBackground(new Color(Display.getCurrent(), value, value,
                value));
        }
        gc.drawLine(start.getCenterX(), start.getCenterY(), end.getCenterX(),
            end.getCenterY());
    }
}
