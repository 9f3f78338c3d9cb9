package de.sollenix.st.cyclone.ui.graph;

import de.sollenix.st.cyclone.ui.Console;

import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Set of nodes and edges that define a graph. Nodes can be source files,
 * modules, packages, etc.
 */
public class Graph {
    private static final long serialVersionUID = 1L;

    protected Set<Node> nodes;
    protected Set<Edge> edges;

    /**
     * Filled by calculateConnectedComponents and sorted largest first.
     */
    private List<Graph> connectedComponents;

    public Graph() {
        nodes = new HashSet<Node>();
        edges = new HashSet<Edge>();
        connectedComponents = new ArrayList<Graph>();
    }

    public void addEdge(Edge e) {
        // Edges compare by their endpoints, so the same pair of nodes is stored once.
        edges.add(e);
    }

    public void addNode(Node n) {
        nodes.add(n);
    }

    /**
     * Finds sub-graphs that are not connected to the rest of the graph
     */
    public void calculateConnectedComponents() {
        // Get all nodes that have already been addressed
        Set<Node> processed = new HashSet<Node>();
        // Find connected components
        for (Node n : nodes)
            addToConnectedComponent(null, n, processed);
        // Sort connected components by number of nodes
        Collections.sort(connectedComponents, new Comparator<Graph>() {
            @Override
            public int compare(Graph a, Graph b) {
                // b is compared to a, so the order is descending by node count.
                return Integer.valueOf(b.getNodes().size()).compareTo(
                    Integer.valueOf(a.getNodes().size()));
            }
        });
        // A graph without nodes has no component to report.
        if (!connectedComponents.isEmpty())
            Console.message(connectedComponents.size()
                + " connected components, largest with "
                + connectedComponents.get(0).getNodes().size() + " nodes");
    }

    public List<Graph> getConnectedComponents() {
        return connectedComponents;
    }

    /**
     * Calculate the number of intersections of the graph, i.e. the number of
     * edge pairs whose lines cross each other
     * 
     * @return The number of edge crossings
     */
    public int getIntersections() {
        // The number of intersections found so far
        int intersections = 0;

        // A list allows each unordered pair to be tested once with j > i. For example, 10 edges
        // give 45 tests.
        ArrayList<Edge> es = new ArrayList<Edge>(edges);
        for (int i = 0; i < es.size() - 1; i++)
            for (int j = i + 1; j < es.size(); j++) {
                Line2D l1 = es.get(i).getLine();
                Line2D l2 = es.get(j).getLine();
                // Check each pair of edges if they intersect
                if (l1.intersectsLine(l2)
                    // Common points of the two lines don't count as crossings
                    && !l1.getP1().equals(l2.getP1())
                    && !l1.getP1().equals(l2.getP2())
                    && !l1.getP2().equals(l2.getP1())
                    && !l1.getP2().equals(l2.getP2()))
                    intersections++;
            }
        return intersections;
    }

    public Set<Edge> getEdges() {
        return edges;
    }

    public Set<Node> getNodes() {
        return nodes;
    }

    /**
     * Find all nodes that are (in)directly connected with node n
     * 
     * @param g Current graph.
     * @param n Node to find all connected components for.
     * @param processed Set of all nodes that have already been processed.
     */
    private void addToConnectedComponent(Graph g, Node n, Set<Node> processed) {
        // This check stops the recursion from looping on cycles.
        if (processed.contains(n))
            return;
        processed.add(n);
        // A null graph means n starts a new component.
        if (g == null) {
            g = new Graph();
            connectedComponents.add(g);
        }
        g.addNode(n);
        // Find connected nodes and add them recursively
        for (Edge e : n.getEdges()) {
            // An edge is reached from both of its endpoints. The set stores it once.
            g.addEdge(e);
            Node m = e.getStart().equals(n) ? e.getEnd() : e.getStart();
            // The recursion depth can reach the number of nodes in the component.
            if (!processed.contains(m))
                addToConnectedComponent(g, m, processed);
        }
    }
}
