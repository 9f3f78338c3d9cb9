/*
 * Controller.classSelectionChanged calls this on each registered listener except the selecting
 * source; the class may be null.
 */
package de.sollenix.st.cyclone.control;

import de.sollenix.st.cyclone.clones.CloneClass;

public interface ClassSelectionListener {
	public void classSelectionChanged(CloneClass newClass);
}
