/*
 * Two public, mutable fields; equals and hashCode stay those of Object.
 */
package de.sollenix.st.cyclone.util;

/**
 * Two values kept together.
 */
public class Pair<A, B> {

	public A first;
	public B second;

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}
}
