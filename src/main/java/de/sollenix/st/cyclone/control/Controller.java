package de.sollenix.st.cyclone.control;

import de.sollenix.st.cyclone.clones.AbstractModelEntity;
import de.sollenix.st.cyclone.clones.CloneClass;
import de.sollenix.st.cyclone.clones.CloneEvolutionGraph;
import de.sollenix.st.cyclone.clones.Fragment;

import java.util.ArrayList;
import java.util.List;

/**Central controller object for listeners.
 * This is in place to break the information flow cycles between UI parts
 * (that may trigger a full repaint whenever data is changed).
 * 
 */
public class Controller {
    /**
     * These lists are static and never shrink, so a registered listener stays referenced and
     * notified for the program's lifetime. They are unsynchronized, so registering and notifying
     * must not run concurrently.
     */
    private static List<ChangeListener>             cListeners = new ArrayList<ChangeListener>();
    private static List<ClassSelectionListener>     cscListeners = new ArrayList<ClassSelectionListener>();
    private static List<CloneEvolutionGraphListener> rcListeners = new ArrayList<CloneEvolutionGraphListener>();
    private static List<FragmentSelectionListener>  fsListeners = new ArrayList<FragmentSelectionListener>();
    private static List<SourcesLocationListener>    slListeners = new ArrayList<SourcesLocationListener>();
    
    /********************* Listener interfaces ***************************/
    
    /**Add a ChangeListener, a listener that triggers layout changes when
     * the underlying model elements change.
     * @param l The ChangeListener to add.
     */
    public static void addChangeListener(ChangeListener l) {
        // Adding the same listener twice makes it notified twice. Registering from inside a
        // notification changes the list during iteration, which ArrayList reports with
        // ConcurrentModificationException.
        cListeners.add(l);
    }
    
    /**Add a ClassSelectionListener, a listener that is informed about changed
     * class selections.
     * @param cscl the ClassSelectionListener to add.
     */
    public static void addClassSelectionListener(ClassSelectionListener cscl) {
        cscListeners.add(cscl);
    }
    
    /**Add a FragmentSelectionListener, a listener that is informed about changed
     * fragment selections.
     * @param fsl the FragmentSelectionListener to add.
     */
    public static void addFragmentSelectionListener(FragmentSelectionListener fsl) {
        fsListeners.add(fsl);
    }
    
    /**Add a RevisionsListener, a listener that is informed about changed revisions.
     * @param rcl the RevisionsListener to add.
     */
    public static void addRevisionsListener(CloneEvolutionGraphListener rcl) {
        rcListeners.add(rcl);
    }
    
    /**Add a SourcesLocationListener, a listener that is informed about changed source locations.
     * @param sll the SourcesLocationListener to add.
     */
    public static void addSourcesLocationListener(SourcesLocationListener sll) {
        slListeners.add(sll);
    }
    
    /********************* Handler methods *******************************/
    /**Inform the class-selection listeners that some class has been
     * selected in part of the UI, or de-selected. All listeners other than
     * 'source' will be triggered.
     * @param cc The class that has been selected. This may be null when no
     *         class has been selected, or when the last class has been
     *         de-selected.<br>
     * @param source The object that originally initiated this selection.
     */
    public static void classSelectionChanged(CloneClass cc, Object source) {
        // inform all listeners except the one that changed the
        // selection in the first place
        for (ClassSelectionListener cscl : cscListeners) {
            // Compared with equals, so any listener equal to source is skipped. A null source
            // skips none.
            if (!cscl.equals(source))
                cscl.classSelectionChanged(cc);
        }
    }
    
    /**Inform the fragment-selection listeners that some fragment has been
     * selected in part of the UI. 
     * @param f The fragment that has been selected. This may be null when no
     *         fragment has been selected, or when the fragment has been
     *         de-selected.<br>
     */
    public static void fragmentSelectionChanged(Fragment f) {
        // inform all listeners of the change
        for (FragmentSelectionListener fsl : fsListeners) {
                // No listener is excluded here; every one is told, in registration order.
                fsl.fragmentSelectionChanged(f);
        }
    }
    
    /**Inform the revisions listeners that some clone evolution graph has been
     * selected in part of the UI, or de-selected. All listeners other than 
     * 'source' will be triggered.
     * @param g The clone evolution graph that has been selected. This may be 
     * 			null when no revision has been selected, or when the last class
     *          has been de-selected.<br>
     * @param source The object that originally initiated this selection.
     */
    public static void revisionsChanged(CloneEvolutionGraph g, Object source) {
    	// inform all listeners except the one that changed the
        // selection in the first place
        for (CloneEvolutionGraphListener rcl : rcListeners) {
            // Same exclusion rule as for class selection: equals is used, and a null source skips
            // none.
            if (!rcl.equals(source))
                rcl.cloneEvolutionGraphChanged(g);
        }
    }
    
    /**Inform the source-location listeners that the source-files were changed
     * @param sl The new location of the source-files
     */
    public static void sourcesLocationChanged(String sl) {
    	// inform all listeners of the change
        for (SourcesLocationListener sll : slListeners) {
                sll.sourcesLocationChanged(sl);
        }
    }
    
    
    /**Trigger the 'elementChanged' method in all ChangeListener objects
     * except 'ignore', which is meant to inform only the other UI parts that
     * a model has been modified. The ChangeListener that triggered the call
     * in the first place need not be triggered again.
     * @param e An arbitrary model entity that has been changed. This may be
     * 			null in case "everything" has changed. The element may also
     * 			be a deleted element.
     * @param ignore The ChangeListener that initiated this event, and that
     * 			should NOT be triggered again. 
     */
    public static void elementChanged(AbstractModelEntity e, ChangeListener ignore) {
        for (ChangeListener l: cListeners) {
            // Uses identity comparison, unlike the equals used for selections. A null ignore
            // informs every listener.
            if (l != ignore)
                l.elementChanged(e);
        }
    }
}
