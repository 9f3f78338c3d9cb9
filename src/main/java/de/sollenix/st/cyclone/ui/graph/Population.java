/*
 * Holds 100 layout candidates built from one graph and evolves them by generations: the first 25
 * after sorting survive unchanged, and 75 children bred from random pairs of them, then mutated,
 * refill the list.
 */
package de.sollenix.st.cyclone.ui.graph;

import java.util.ArrayList;
import java.util.Collections;

public class Population extends ArrayList<Individual>  {

	private static final long serialVersionUID = 1L;

	private final int POPULATION_SIZE = 100;
	
	public Population(Graph g) {
		for (int i = 0; i < POPULATION_SIZE; i++) {
			add(new Individual(g));
		}
	}
	
	public void nextGeneration() {
		ArrayList<Individual> candidates = select();
		clear();
		addAll(candidates);
		
		// With 100 and 25 survivors, amount is 75; only children are mutated, so survivors keep
		// their layout.
		ArrayList<Individual> children = reproduce(candidates, POPULATION_SIZE - candidates.size());
		
		mutate(children);
		
		addAll(children);
	}

	
	
	/**
	 * Lowest fitness wins; get(0) throws if the list is empty.
	 */
	public Individual getBest() {
		Individual best = get(0);
		for (Individual i : this) {
			if (i.getFitness() < best.getFitness()) 
				best = i;
		}
		
		return best;
	}
	
	
	
	private void mutate(ArrayList<Individual> individuals) {
		for (Individual i : individuals) {
			for (Node n : i.getNodes()) {
				// Each node of a child moves with chance 0.1 to a random x below 1400 and y below
				// the panel height.
				if (Math.random() < 0.1) {
					n.setX((int) (Math.random()*1400));
					n.setY((int) (Math.random()*RelationPanel.HEIGHT));
				}
				
			}
		}
	}

	private ArrayList<Individual> select() {
		Collections.sort(this);
		// Selection
		ArrayList<Individual> candidates = new ArrayList<Individual>();
		for (int i = 0; i < 25; i++) {
			candidates.add(get(i));
		}
		return candidates;
	}

	private ArrayList<Individual> reproduce(ArrayList<Individual> candidates , int amount) {
		ArrayList<Individual> children = new ArrayList<Individual>();
		
		for (int i = 0; i < amount; i++) {
			// Crossover
			int j = (int) (Math.random()*candidates.size());
			int k = (int) (Math.random()*candidates.size());
			children.add(new Individual(candidates.get(j), candidates.get(k)));
		}
		
		return children;
	}
}
