/*
 * Draws a node-link graph made by a pluggable generator from the clone evolution graph, and lets
 * the user move and select its nodes with the mouse. Building is put off: paint queues loadGraph
 * on the display thread, which runs the generator under a progress dialog, keeps the first
 * connected component and lays it out on a circle. Layout methods set each node's position and a
 * size scaled by zoom. The mouse handlers share the drag, hover and selection fields that paint
 * reads to draw highlighted nodes on top.
 */
package de.sollenix.st.cyclone.ui.graph;

import de.sollenix.st.cyclone.clones.CloneClass;
import de.sollenix.st.cyclone.clones.CloneEvolutionGraph;
import de.sollenix.st.cyclone.clones.Fragment;
import de.sollenix.st.cyclone.ui.ProgressDialog;
import de.sollenix.st.cyclone.util.math.Vector2D;

import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Shows the graph from the current generator. The first paint after a change asks the event
 * loop to build it, and only its first connected component is kept.
 */
public class RelationPanel extends GraphPanel
{
	
	private Graph graph;
	private Node dragNode = null;
	private Node hoverNode = null;
	private Edge hoverEdge = null;
	/**
	 * Keyed by node ID, so a node is selected at most once.
	 */
	private Map<Integer,Node> selectedNodes = new HashMap<Integer,Node>();
	private Vector2D dragOffset = null;
	private Point dragPointSource = null;
	private Point dragPointTarget = null;
	/**
	 * Set by any mouse move while the button is held, so that mouseUp can tell a click from a
	 * drag.
	 */
	private boolean dragging = false;
	private boolean redrawAfterMouseUp = false;
	
	private Text tfInfo = null;
	
	private boolean loadedGraph = false;
	/**
	 * Keeps a second load from being queued while one is pending.
	 */
	private boolean loadRequested = false;
	private GraphGenerator graphGenerator = null;
	
	public static final int WIDTH = 800;
	public static final int HEIGHT = 800;
	
	public RelationPanel(Composite owner,Text tfInfo)
	{
		super(owner);
		this.tfInfo = tfInfo;
		canvas.setSize(2000,1500);
	}
	
	/**
	 * Sorts ascending by edge count, so the least connected nodes come first in every layout that
	 * uses this order.
	 */
	private List<Node> getNodesSorted()
	{
		List<Node> nodes = new ArrayList<Node>(graph.getNodes());
		Collections.sort(nodes,new Comparator<Node>()
		{
			@Override
			public int compare(Node a,Node b)
			{
				return Integer.valueOf(a.getEdges().size()).compareTo(b.getEdges().size());
			}
		});
		return nodes;
	}
	
	public void calculatePositionsCircle()
	{
		List<Node> nodes = getNodesSorted();
		
		double angle = 0.0;
		// With no nodes the step is infinite, but the loop does not run.
		double step = (2*Math.PI)/nodes.size();
		
		double border = 100.0; // all sides are the same
		double radius = 400.0; // all sides are the same
		
		// Puts the circle's center at (500,500); with four nodes the angles 0, π/2, π and 3π/2
		// give (500,900), (900,500), (500,100) and (100,500).
		double centerX = border + radius;
		double centerY = border + radius;
		
		for (Node n : nodes)
		{
			n.setWidth(10*zoom);
			n.setHeight(10*zoom);
			n.setX((int)(centerX + Math.sin(angle)*radius));
			n.setY((int)(centerY + Math.cos(angle)*radius));
			angle += step;
		}
	}
	
	@Override
	public void calculatePositions()
	{
		// loadGraph sets loadedGraph before it calls this, so the layout runs there; before any
		// load it does nothing.
		if (!loadedGraph)
			return;
		calculatePositions(GraphLayoutType.CIRCLE);
		canvas.redraw();
	}
	
	public void calculatePositions(GraphLayoutType l)
	{
		if (graph == null)
			return;
		switch (l)
		{
		case BLOCK:
			calculatePositionsBlock();
			break;
		case EA:
			calculatePositionsEA();
			break;
		case RANDOM:
			calculatePositionsRandom();
			break;
		case CIRCLE:
		default:
			calculatePositionsCircle();
			break;
		}
	}
	
	public void calculatePositionsBlock()
	{
		List<Node> nodes = getNodesSorted();

        int x = 100;
        int y = 100;
        int maxHeight = 0;
        for (Node n : nodes)
        {
            n.setX(x);
            n.setY(y);
            n.setWidth(10*zoom);
            n.setHeight(10*zoom);
            x = x + n.getBounds().width + 10*zoom;
            maxHeight = Math.max(maxHeight,n.getBounds().height);
            // Starts a new row once the next x passes the canvas width less 100, moving down by
            // the tallest node in the row plus the gap.
            if (x>canvas.getSize().x-100)
            {
            	x = 100;
            	y = y + maxHeight + 10*zoom;
            	maxHeight = 0;
            }
        }
	}
	
	public void calculatePositionsEA()
	{
		// Replaces the graph with the returned one; only node sizes are set here afterwards.
		graph = EA.optimize(graph);
		
		for (Node n : graph.getNodes())
		{
			n.setWidth(10*zoom);
			n.setHeight(10*zoom);
		}
	}
	
	public void calculatePositionsRandom()
	{
		for (Node n : graph.getNodes())
		{
			n.setWidth(10*zoom);
			n.setHeight(10*zoom);
			// x falls in [0,1400) and y in [0,HEIGHT).
			n.setX((int)(Math.random() * 1400));
			n.setY((int)(Math.random() * HEIGHT));
		}
	}
	
	@Override
	public void fragmentSelectionChanged(Fragment f) { }
	@Override
	public void classSelectionChanged(CloneClass cc) { }
	
	@Override
	public void cloneEvolutionGraphChanged(CloneEvolutionGraph ceg)
	{
		this.ceg = ceg;
		// A new CEG forces a rebuild after the next paint.
		loadedGraph = false;		
	}
	
	public void setGraphGenerator(GraphGenerator gg)
	{
		// The graph is kept only when the new generator has the same name as the current one; the
		// first call always forces a rebuild.
		loadedGraph = (graphGenerator != null) && gg.getName().equals(graphGenerator.getName());
		graphGenerator = gg;
	}

	private void loadGraph() {
		if (!loadedGraph && (ceg != null) && (graphGenerator != null))
		{
			graphGenerator.clearProgressListeners();
			graphGenerator.setCEG(ceg);
			new ProgressDialog(getShell(),"Generate Graph",graphGenerator);
			// Runs after the progress dialog returns.
			graph = graphGenerator.getGraph(ceg);
			// Also after a cancelled run, which gives no graph, so the redraw below starts none.
			loadedGraph = true;
			
			if (graph != null)
			{
				graph.calculateConnectedComponents();
				// Only the largest component is kept; a graph without nodes has none and stays.
				if (!graph.getConnectedComponents().isEmpty())
					graph = graph.getConnectedComponents().get(0);
				calculatePositions();
			}
			canvas.redraw();
		}
	}
	
	protected Rectangle getRectangle(Point p1, Point p2)
	{
		// Normalises two corners in any order, so (50,80) and (10,20) give x=10, y=20, width 40,
		// height 60.
		int x = Math.min(p1.x, p2.x);
		int y = Math.min(p1.y, p2.y);
		int width = Math.max(p1.x, p2.x) - x;
		int height = Math.max(p1.y, p2.y) - y;
		return new Rectangle(x,y,width,height);
	}

	@Override
	protected void paint(Rectangle rect, GC gc)
	{
		// The progress dialog cannot open inside a paint, so the graph is built just after it,
		// once, also when more paints come first or during the run.
		if (!loadedGraph && !loadRequested)
		{
			loadRequested = true;
			getDisplay().asyncExec(new Runnable()
			{
				public void run()
				{
					if (!isDisposed())
						loadGraph();
					// Cleared after the run, so a later paint that still finds no loaded graph,
					// for example before a generator is set, queues another try.
					loadRequested = false;
				}
			});
		}
		
		// Until a graph exists nothing is drawn.
		if (graph == null)
			return;
		
		tfInfo.setText("Intersections: " + graph.getIntersections());
		
		// TODO: Optimize, only paint what is in the clip rectangle.
		for (Edge e : graph.getEdges())
			e.paint(gc,false);

		// Drawing order sets stacking: the hovered edge is only highlighted when no node is
		// hovered, and selected, hovered and dragged nodes are drawn over the plain ones.
		if ((hoverNode == null) && (hoverEdge != null))
			hoverEdge.paint(gc,true);
		
		for (Node n : graph.getNodes())
		{
			n.paint(gc,false,false);
		}
		
		for (Node n : selectedNodes.values())
		{
			n.paint(gc,true,false);
		}
		
		if (hoverNode != null)
			hoverNode.paint(gc, true, true);

		if (dragNode != null)
			dragNode.paint(gc, true, false);
		
		gc.setBackground(COLOR_BACKGROUND);
		gc.setForeground(COLOR_DEFAULT);
		
		// Draws the selection rectangle while the left button is held.
		if (dragPointSource != null)
			gc.drawRectangle(getRectangle(dragPointSource,dragPointTarget));
	}
	
	private void translateNode(Node n, Vector2D t)
	{
		Vector2D v = new Vector2D(n.getCenterX(),n.getCenterY());
		v = v.plus(t);
		
		n.setCenter((int)v.getX(),(int)v.getY());
	}
	
	private void dragNodes(int x, int y)
	{
		assert(dragOffset != null);
		assert(dragNode != null);
		
		Vector2D v1 = new Vector2D(dragNode.getCenterX(),dragNode.getCenterY());
		Vector2D v2 = new Vector2D(x,y);
		// Moves the center to cursor plus the offset taken at press time, keeping the grabbed
		// point under the cursor. A press at (105,100) on a node centered at (100,100) gives
		// offset (-5,0); moving to (125,110) gives t=(20,10) and a new center of (120,110).
		Vector2D t = v2.minus(v1).plus(dragOffset);
		
		// A selected drag node is moved in the loop below, so it is skipped here to avoid moving
		// it twice.
		if (!selectedNodes.containsKey(dragNode.getID()))
			translateNode(dragNode,t);
		
		for (Node n : selectedNodes.values())
		{
			translateNode(n,t);
		}
	}
	
	public void mouseDoubleClick(MouseEvent e)
	{
		
	}

	public void mouseDown(MouseEvent e)
	{
		if (e.button == 1)
		{
			// A left press always starts a rectangle, even on a node; during a node drag the
			// target is not updated, so the rectangle stays empty.
			dragPointSource = new Point(e.x,e.y);
			dragPointTarget = new Point(e.x,e.y);
			dragNode = getNodeFromCoordinates(e.x,e.y);
			
			if (dragNode != null)
			{
				Vector2D vCenter = new Vector2D(dragNode.getCenterX(),dragNode.getCenterY());
				Vector2D vCursor = new Vector2D(e.x,e.y);
				dragOffset = vCenter.minus(vCursor);
			}
		}
		else
		{
			// Any other button clears the selection and asks for a redraw on release if anything
			// was selected.
			if (!selectedNodes.isEmpty())
				redrawAfterMouseUp = true;
			selectedNodes.clear();
		}
		
		hoverNode = null;
		hoverEdge = null;
	}

	public void mouseUp(MouseEvent e)
	{
		// A press and release on a node with no movement toggles its selection.
		if ((dragNode != null) && (!dragging))
		{
			int id = dragNode.getID();
			if (selectedNodes.containsKey(id))
				selectedNodes.remove(id);
			else
				selectedNodes.put(id,dragNode);
		}
		if (dragPointSource != null)
		{
			assert(dragPointTarget != null);
			
			Rectangle r = getRectangle(dragPointSource,dragPointTarget);
			
			// A rectangle of zero width or height contains no point, so a plain click adds nothing
			// here.
			for (Node n : getNodesInRectangle(r))
			{
				selectedNodes.put(n.getID(),n);
			}
		}
		dragPointSource = null;
		dragPointTarget = null;
		dragNode = null;
		dragging = false;
		if (redrawAfterMouseUp)
		{
			canvas.redraw();
			redrawAfterMouseUp = false;
		}
	}

	public void mouseMove(MouseEvent e)
	{
		if (dragNode != null)
		{
			dragging = true;
			dragNodes(e.x,e.y);
		}
		else if (dragPointSource != null)
		{
			dragging = true;
			dragPointTarget = new Point(e.x,e.y);
		}
		else
		{
			hoverNode = getNodeFromCoordinates(e.x,e.y);
			if (hoverNode == null)
				hoverEdge = getEdgeFromCoordinates(e.x,e.y);
		}
		canvas.redraw();
		// Remembers whether a drag is in progress so mouseUp redraws once it ends.
		redrawAfterMouseUp = dragging;
	}
	
	private Edge getEdgeFromCoordinates(int x, int y)
	{
		if (graph == null)
			return null;
	
		for (Edge e : graph.getEdges())
		{
			Line2D.Double line = new Line2D.Double(e.getStart().getCenterX(),e.getStart().getCenterY(),e.getEnd().getCenterX(),e.getEnd().getCenterY());
			// Returns the first edge in graph order whose segment between node centers lies within
			// 5 pixels of the point.
			if (line.ptSegDist(x, y) < 5.0)
				return e;
		}
		return null;
	}

	private Node getNodeFromCoordinates(int x, int y)
	{
		if (graph == null)
			return null;
		for (Node n : graph.getNodes())
		{
			// Returns the first node in graph order whose bounds hold the point.
			if (n.getBounds().contains(x, y))
				return n;
		}
		return null;
	}
	
	private List<Node> getNodesInRectangle(Rectangle r)
	{
		List<Node> list = new LinkedList<Node>();
		if (graph == null)
			return list;
		for (Node n : graph.getNodes())
		{
			// Selection tests node centers, so a node partly inside the rectangle is only taken if
			// its center is.
			if (r.contains(n.getCenterX(), n.getCenterY()))
				list.add(n);
		}
		return list;
	}
		
}
