package de.sollenix.st.cyclone.control;

/**This listener interface allows an arbitrary number of listeners to get
 * informed on the progress of a Worker.
 */
public interface ProgressListener {
    /**Inform the listener that some progress has been made.
     * @param percent A value between 0 and 1 indicating the progress of the
     *            program.
     */
    public void progressMade(double percent);
    
    /**Tell the listener that the work is finished.*/
    public void finished();
    
    /**Tell the listener that the work was cancelled.*/
    public void cancelled();
}
