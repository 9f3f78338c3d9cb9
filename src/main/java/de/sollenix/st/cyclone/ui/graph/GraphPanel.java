package de.sollenix.st.cyclone.ui.graph;

import de.sollenix.st.cyclone.clones.CloneEvolutionGraph;
import de.sollenix.st.cyclone.control.ClassSelectionListener;
import de.sollenix.st.cyclone.control.CloneEvolutionGraphListener;
import de.sollenix.st.cyclone.control.FragmentSelectionListener;
import de.sollenix.st.cyclone.ui.Console;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Abstract class for different visualizations that extend the
 * ScrolledComposite.
 */
public abstract class GraphPanel extends ScrolledComposite implements
    FragmentSelectionListener, ClassSelectionListener,
    CloneEvolutionGraphListener, MouseListener, MouseMoveListener {

    // Some default colors
    protected final Color COLOR_DEFAULT =
        getDisplay().getSystemColor(SWT.COLOR_BLACK);
    /**
     * System colors belong to the display and must not be disposed.
     */
    protected final Color COLOR_BACKGROUND =
        getDisplay().getSystemColor(SWT.COLOR_WHITE);

    /**
     * The canvas displays the GraphPanel's content
     */
    protected Canvas canvas;
    /**
     * Zoom value that specifies the visualization range
     */
    protected int zoom = 2;
    /**
     * Reference to the flat graph
     */
    protected CloneEvolutionGraph ceg;

    /**
     * Creates a new panel
     */
    public GraphPanel(Composite owner) {
        // Both scrollbars are enabled. The scroll range follows the size of the canvas.
        super(owner, SWT.H_SCROLL | SWT.V_SCROLL);
        // Sets the background to white and registers a paint listener
        canvas = new Canvas(this, SWT.NONE);
        canvas.setBackground(COLOR_BACKGROUND);
        canvas.addListener(SWT.Paint, new Listener() {
            public void handleEvent(Event event) {
                // All paint events go through paint(GC), which decides whether to draw.
                paint(event.gc);
            }
        });
        // The canvas is the scrolled content, so its size sets the scroll range.
        setContent(canvas);

        // Register ourself for the mouse listener of the canvas
        canvas.addMouseListener(this);
        // Mouse events come from the canvas, not from the composite, because the canvas covers it.
        canvas.addMouseMoveListener(this);
    }

    public void increaseZoom() {
        // zoom stays between 1 and 10 and starts at 2. Positions are recalculated even when zoom
        // is already at a limit.
        zoom = zoom == 10 ? zoom : zoom + 1;
        calculatePositions();
        Console.debug("Increase zoom");
    }

    public void decreaseZoom() {
        // At 1, zoom stays 1, but positions are still recalculated.
        zoom = zoom == 1 ? zoom : zoom - 1;
        calculatePositions();
        Console.debug("Decrease zoom");
    }

    /**
     * Draw the canvas
     * 
     * @param gc the graphics context to draw to
     */
    public void paint(GC gc) {
        // Rectangle of current visible area
        Rectangle rect =
            new Rectangle(getOrigin().x, getOrigin().y, getClientArea().width,
                getClientArea().height);
        // The region that is rendered
        Rectangle clip = gc.getClipping();
        // Only paint if the clipping area covers the whole visible area
        if (clip.width >= rect.width && clip.height >= rect.height) {
            // A partial clip, such as a small uncovered strip, paints nothing here. The else
            // branch asks for a full redraw instead, so subclasses always draw the whole visible
            // area.
            gc.setBackground(COLOR_BACKGROUND);
            gc.fillRectangle(rect);
            // rect is the visible area in canvas coordinates, offset by the scroll origin.
            paint(rect, gc);
        } else {
            // Trigger another draw cycle so the clipping area is in order
            canvas.redraw();
        }
    }

    /**
     * Draw the canvas
     * 
     * @param rect the actual area of the canvas
     * @param gc the graphics context to draw to
     */
    protected abstract void paint(Rectangle rect, GC gc);

    /**
     * Calculate position for the representation of each entity
     */
    protected abstract void calculatePositions();

}
