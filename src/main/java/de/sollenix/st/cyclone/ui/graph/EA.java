package de.sollenix.st.cyclone.ui.graph;

import de.sollenix.st.cyclone.ui.Console;

/**
 * Genetic algorithm for layout of graphs. Tries to solve the crossing number
 * problem.
 */
public class EA {
    /**
     * Tries to rearrange the nodes of g so that connections have the fewest
     * number of crossings
     * 
     * @param g Graph that holds the connected components.
     * @return Graph with relayouted nodes.
     */
    public static Graph optimize(Graph g) {
        // Initialize and calculate initial generation
        Population p = new Population(g);

        // Fitness of best found solution
        int lastFitness = -1;
        // Number of generations without improvement
        int generationsWithoutImprovement = -1;
        // Recalculate nodes as long as the stop criterion (10 runs without
        // improvement)
        // hasn't been reached
        while (generationsWithoutImprovement < 10) {
            // Calculate next generation
            p.nextGeneration();

            // Logged once per generation.
            Console.debug("Best fitness: " + p.getBest().getFitness());

            // If there is a new best solution, remember it, and reset the
            // counter
            if (p.getBest().getFitness() != lastFitness) {
                // Any change of the best fitness resets the counter, whether it is better or
                // worse.
                lastFitness = p.getBest().getFitness();
                // Fitness is never -1, so the first generation always lands here. At least 11
                // generations therefore run: this one, plus 10 with no change.
                generationsWithoutImprovement = 0;
            } else {
                // No improvement this time, increase counter
                generationsWithoutImprovement++;
            }
        }
        // Return best individual
        return p.getBest();
    }
}
