package de.sollenix.st.cyclone.ui.graph;

import java.util.HashMap;
import java.util.Map;

/**
 * Subclass of Graph that is able to calculate its own fitness function
 */
public class Individual extends Graph implements Comparable<Individual> {

    /**
     * Fitness value of this individual
     */
    private int fitness;

    /**
     * Create a copy of the given graph architecture
     * 
     * @param g Graph with component architecture.
     */
    public Individual(Graph g) {
        // -1 means the fitness is not yet computed. An intersection count is never negative.
        fitness = -1;
        Map<Integer, Node> mapping = new HashMap<Integer, Node>();
        for (Node n : g.getNodes()) {
            // Copies are keyed by ID, so node IDs in g must be unique.
            Node m = new Node(n);
            nodes.add(m);
            mapping.put(m.getID(), m);
        }
        // Map edges on new nodes
        for (Edge e : g.getEdges()) {
            // Edges are rebuilt between the copies, so the edges register only with the new nodes.
            edges.add(new Edge(mapping.get(e.getStart().getID()), mapping.get(e
                .getEnd().getID()), e.getWeight()));
        }
    }

    /**
     * Combine the configuration of the two parents, and copy all nodes to the
     * individual
     * 
     * @param a One parent graph, copied for each gene
     * @param b Second parent graph, copied for each gene
     */
    public Individual(Individual a, Individual b) {
        fitness = -1;
        // Mapping from node IDs to new nodes
        Map<Integer, Node> mapping = new HashMap<Integer, Node>();
        // Randomly copy genes from parent a
        for (Node n : a.getNodes()) {
            // Each node takes its position from a with probability 0.5. Otherwise it takes it from
            // b.
            if (Math.random() > 0.5) {
                Node m = new Node(n.getID(), n.getEntity(), n.getBounds().x, n
                    .getBounds().y);
                nodes.add(m);
                mapping.put(m.getID(), m);
            }
        }
        // Fill the rest of the genes from parent b
        for (Node n : b.getNodes()) {
            // b must hold the same node IDs as a. A missing ID gives a null node and makes the
            // Edge constructor fail.
            if (!mapping.containsKey(n.getID())) {
                Node m =
                    new Node(n.getID(), n.getEntity(), n.getBounds().x, n
                        .getBounds().y);
                nodes.add(m);
                mapping.put(m.getID(), m);
            }
        }
        // Edges are copied from a only. Both parents are assumed to share the same edges.
        for (Edge e : a.getEdges()) {
            edges.add(new Edge(mapping.get(e.getStart().getID()), mapping.get(e
                .getEnd().getID()), e.getWeight()));
        }

    }

    /**
     * Returns the fitness. Calculates the fitness if need be.
     * 
     * @return the fitness value of this individual
     */
    public int getFitness() {
        // Computed once and cached. Moving nodes after the first call does not update the value.
        if (fitness < 0)
            calculateFitness();
        return fitness;
    }

    /**
     * Calculates the fitness using the number of edge crossings in the graph
     */
    private void calculateFitness() {
        fitness = getIntersections();
    }

    /**
     * Fewer crossings sort first, so the best individual has the lowest value.
     */
    @Override
    public int compareTo(Individual i) {
        return Integer.valueOf(getFitness()).compareTo(
            Integer.valueOf(i.getFitness()));
    }
}
