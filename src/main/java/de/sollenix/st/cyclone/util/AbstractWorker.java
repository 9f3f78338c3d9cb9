/*
 * Base for workers that keep a list of progress listeners and tell each one, in the order added,
 * about progress, cancellation or completion. Subclasses decide when to fire.
 */
package de.sollenix.st.cyclone.util;

import de.sollenix.st.cyclone.control.ProgressListener;

import java.util.LinkedList;

public abstract class AbstractWorker implements Worker {

	
	protected LinkedList<ProgressListener> pListeners;
	
	
	public AbstractWorker() {
		pListeners = new LinkedList<>();
	}
	
	
	protected void fireProgressMade(double percent) {
		for (ProgressListener pl : pListeners) {
			pl.progressMade(percent);
		}
	}
	
	
	protected void fireCancelled() {
		for (ProgressListener pl : pListeners) {
			pl.cancelled();
		}
	}
	
	
	protected void fireFinished() {
		for (ProgressListener pl : pListeners) {
			pl.finished();
		}
	}
	
}
