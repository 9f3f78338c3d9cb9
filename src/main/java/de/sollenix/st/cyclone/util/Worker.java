/*
 * A runnable task that can be cancelled and reports progress to listeners.
 */
package de.sollenix.st.cyclone.util;

import de.sollenix.st.cyclone.control.ProgressListener;

public interface Worker extends Runnable {

	public void cancel();
	
	public void addProgressListener(ProgressListener pl);
	
}
