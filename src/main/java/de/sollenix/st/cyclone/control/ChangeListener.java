package de.sollenix.st.cyclone.control;

import de.sollenix.st.cyclone.clones.AbstractModelEntity;

/**Interface for all objects that wish to listen for changes in the model.
 * Controller objects synchronize between an arbitrary number of 
 * ChangeListener objects
 */
public interface ChangeListener {
    /**Inform this object that some element of the model has changed.
     * A ChangeListener MAY do nothing in this method, depending on the line
     * of business.
     * @param e The model element that has recently changed. It may be null
     * 			when simply everything may have changed. The element may be
     * 			a deleted one, so it should not be assumed that this element is
     * 			still part of the model (still installed as RCF tuple).
     */
    public void elementChanged(AbstractModelEntity e);
}
