/*
 * Controller.fragmentSelectionChanged calls this on every registered listener, with no source
 * excluded; the fragment may be null.
 */
package de.sollenix.st.cyclone.control;

import de.sollenix.st.cyclone.clones.Fragment;

public interface FragmentSelectionListener {
	public void fragmentSelectionChanged(Fragment newFragment);
}
