package de.sollenix.st.cyclone.ui.graph;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * Gather colors used for drawing clone graphs
 */
public class Colors {
    /**
     * Color for active edges
     */
    public static final Color ACTIVE = new Color(Display.getCurrent(), 200,
        255, 200);
    /**
     * Color for edges
     */
    public static final Color EDGE = new Color(Display.getCurrent(), 50, 50, 50);
    /**
     * Color for hover edges
     */
    public static final Color HOVER = new Color(Display.getCurrent(), 255, 255,
        235);
    /**
     * Color for nodes
     */
    public static final Color NODE = new Color(Display.getCurrent(), 200, 200,
        255);
    /**
     * Color for text in nodes
     */
    public static final Color TEXT = new Color(Display.getCurrent(), 50, 50, 50);
}
