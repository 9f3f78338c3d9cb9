/*
 * Tracks a running count toward a fixed end and holds a cancel flag that callers poll. Every
 * method locks the instance, so threads can share one counter.
 */
package de.sollenix.st.cyclone.util;

import de.sollenix.st.cyclone.control.ProgressListener;

import java.util.LinkedList;

public class Counter {

	private LinkedList<ProgressListener> pListeners = new LinkedList<>();
	
	private int count;
	private int end;
	private boolean cancelled = false;
	
	
	public Counter(int start, int end) {
		this.count = start;
		this.end = end;
	}
	
	
	public synchronized void addProgressListener(ProgressListener pl) {
		pListeners.add(pl);
	}
	
	
	public synchronized void increment(int delta) {
		count += delta;
		
		for (ProgressListener pl : pListeners) {
			// Reports a fraction of end: count 5 of end 20 gives 0.25.
			pl.progressMade(1.0*count/end);
		}
	}
	
	
	public synchronized void cancel() {
		cancelled = true;
	}
	
	
	public synchronized boolean cancelled() {
		return cancelled;
	}
	
}
