/*
 * Controller.sourcesLocationChanged passes the new source-files location string to every
 * registered listener.
 */
package de.sollenix.st.cyclone.control;

public interface SourcesLocationListener {
	public void sourcesLocationChanged(String newSourcesLocation);
}
