package de.sollenix.st.cyclone.io;

import de.sollenix.st.cyclone.clones.CloneEvolutionGraph;
import de.sollenix.st.cyclone.control.ProgressListener;
import de.sollenix.st.cyclone.system.Directory;
import de.sollenix.st.cyclone.system.Entity;
import de.sollenix.st.cyclone.system.SourceFile;
import de.sollenix.st.cyclone.system.Version;
import de.sollenix.st.cyclone.ui.Console;
import de.sollenix.st.cyclone.util.Worker;
import de.sollenix.st.rcf.exceptions.NoSuchAttributeException;
import de.sollenix.st.rcf.model.CloneClass;
import de.sollenix.st.rcf.model.Entry;
import de.sollenix.st.rcf.model.Fragment;
import de.sollenix.st.rcf.model.Metadata;
import de.sollenix.st.rcf.model.RCF;
import de.sollenix.st.rcf.model.Versions;
import de.sollenix.st.rcf.persistence.AbstractPersistenceManager;
import de.sollenix.st.rcf.persistence.PersistenceManagerFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**Manager class to load an RCF file and transform it to an object model of 
 * revisions and clone classes. This class implements the {@link Worker} 
 * interface, this means its {@link #run()} method may be moved
 * into a {@link Runnable}-Thread or equivalent.
 */
public class RCFManager implements Worker {
    // Listeners for progress
    private LinkedList<ProgressListener>    pListeners = new LinkedList<ProgressListener>();
    // The file to be loaded
    private File                         file=null;
    // The system that is created from the RCF file. 
    private CloneEvolutionGraph          ceg=null;
    // Set to true when cancellation is asked for
    private volatile boolean             cancelled = false;
    /**
     * Shared by all instances. Each completed run() replaces them, so the last loaded RCF wins.
     */
    private static RCF					currentRCF = null;
    private static boolean				modified = false;
    // These are static, so that someone interested in the RCF can always find
    // it through the RCFManager. That way, each component that is interested
    // does not need to register as a listener.
    
    public static RCF getCurrentRCF() {
    	return currentRCF;
    }
    
    public static boolean getModified() {
    	return modified;
    }
    
    public static void setModified(boolean b) {
    	modified = b;
    }
    
    // Maps the IDs of the RCF files to the source files created for them
    private Map<Integer, SourceFile> files = new HashMap<Integer, SourceFile>();
    
    private List<Version> versions;
    
	/**
	 * Created only by a completed run(), so addChangedEntry and save need one first.
	 */
	private static HashSet<Entry> changedEntries;
    
    /**Add a listener that is informed on the progress of this worker.
     * @see Worker
     */
    public void addProgressListener(ProgressListener pl) {
        pListeners.add(pl);
    }

    public void run() {
        long timeStart = System.currentTimeMillis();
        versions = new ArrayList<Version>();
        
        // Load the RCF
        AbstractPersistenceManager manager = null;
        
        try {
			manager = PersistenceManagerFactory.getPersistenceManager(file);
		} catch (FileNotFoundException e) {
			Console.error("I cannot find file " + file.getAbsolutePath());
			fireEnd();
			return;
		}
        
        RCF rcf = manager.load(file);
        
        // Time is in seconds as a double. For example, 2048 kB in 0.5 s gives 4096 kB/s, and an
        // elapsed time of 0 gives an infinite speed rather than an exception.
        double time = (System.currentTimeMillis() - timeStart) / 1000.0;
        // Integer division, so 1500 bytes counts as 1 kB.
        long kilobytes = file.length() / 1024;
        double speed =  kilobytes / time;
        
        Console.message("Loaded " + kilobytes + "kB in "
                + Console.round(time, 1) + "s (" + Console.round(speed, 2)
                + "kB/s)");
        timeStart = System.currentTimeMillis();
        
        // Transform the RCF to VCE
        Versions rcfVersions = rcf.getVersions();
        int numVersions = rcfVersions.size();

        for (Metadata metadata : rcf.getMetadatas())
            if (metadata.getKey().equals("execution-start"))
                Console.message("RCF created on " + metadata.getValue());

        Console.message("Versions:      " +
        		Console.ralign(numVersions, 8));

        // Version ids run 0, 1, 2, ... in load order, so an id equals its index in versions;
        // createFragment relies on that. rID is bumped on creation, so progress after the third of
        // twelve versions is 3/12 = 0.25.
        int rID = 0;
        Version lastVersion = null;
        for (de.sollenix.st.rcf.model.Version rcfVersion : rcfVersions) {
            if (cancelled)
                // Terminate execution gracefully
                break;

            // Create a new system to hold the extracted clone info
            Version revision = new Version(rID++, rcfVersion
                    .getCanonicalBasepath() + "/changes", lastVersion);
            lastVersion = revision;
            
            // Keep a reference to the RCF version
            revision.rcftuple = rcfVersion;

            // Extract the individual source files
            extractFiles(rcfVersion, revision);

            // Transform each clone class to a clone class
            for (CloneClass rcfClass : rcfVersion.getCloneClasses()) {
                if (cancelled)
                    // Terminate execution gracefully
                    break;

                // Classes without a type attribute get type 0.
                int type = 0;
                if (rcfClass.isSet("type"))
                    type = rcfClass.getType();

                // Take the client ID, if it is set
                int id = rcfClass.isClientIdSet() ? rcfClass.getClientId()
                        : rcfClass.getId();
                de.sollenix.st.cyclone.clones.CloneClass newC = new de.sollenix.st.cyclone.clones.CloneClass(
                        id, revision, type);
                
                // Install this as belonging to the VCE tuple 
                newC.rcftuple=rcfClass;

                // Transform the fragments
                for (Fragment rcfFragment : rcfClass.getFragments()) {
                    if (cancelled)
                        // Terminate execution gracefully
                        break;

                    // Files of this version are already registered, so each fragment finds its
                    // SourceFile. A cancellation here leaves the class with only the fragments
                    // read so far, and the class is still installed.
                    newC.addFragment(createFragment(rcfFragment, newC, rcfVersion, revision));
                }
                // Sort the fragments of the class
                Collections.sort(newC.getFragments());

                try {
                    // Consistent is tested first, so a class marked both ways counts as
                    // consistently changed. A missing attribute leaves neither flag set.
                    if (rcfClass.isSet("Consistent")
                            && rcfClass.getBool("Consistent"))
                        newC.setConsistentlyChanged();
                    else if (rcfClass.isSet("Inconsistent")
                            && rcfClass.getBool("Inconsistent"))
                        newC.setInconsistentlyChanged();

                } catch (NoSuchAttributeException e) {}

                // Install the class
                revision.addCloneClass(newC);
            }
            
            // Let the source tree compute its data
            revision.getSource().calculate();

            // Inform listeners
            fireProgressMade((double) rID / numVersions);
            
            // A version is added only after all its classes, so fragments of this version cannot
            // name predecessors in the same version.
            versions.add(revision);
        }

        // The graph is also built after a cancellation, from the versions loaded so far;
        // getCloneEvolutionGraph hides it then.
        ceg = new CloneEvolutionGraph(versions);
        
        Console.message("Genealogies:   " +
        		Console.ralign(ceg.getGenealogies().size(), 8));

        time = (System.currentTimeMillis() - timeStart) / 1000.0;
        Console.message("CEG created in " + Console.round(time, 1) + "s");
        
        // Garbage-collect to get the exact memory consumption
        System.gc();
        System.gc();
        System.gc();
        
        // Measures the whole heap in use, not only the model. Factor relates it to the file size:
        // 200 MB for a 50 MB file gives 4.0.
        long memUsed = Runtime.getRuntime().totalMemory() -
        			   Runtime.getRuntime().freeMemory();
        Console.debug("Memory usage: " + 
        		Console.ralign(memUsed, 10) + " B (" + 
        		memUsed/(1024*1024) + " MB)");

        Console.debug("RCF size:   : " + 
        		Console.ralign(file.length(), 10) + " B (" + 
        		file.length()/(1024*1024) + " MB)");
        
        Console.debug("Factor:     : " + 
        		Console.ralign(Console.round((double) memUsed / file.length(), 1), 10));
        
        // Only a completed load replaces the RCF that the shown graph reads and Save writes.
        if (!cancelled) {
            currentRCF = rcf;
            modified = false;
            changedEntries = new HashSet<Entry>();
        }
        fireEnd();
    }
    
    private void extractFiles(de.sollenix.st.rcf.model.Version rcfVersion, Version revision) {
        
        Directory root = new Directory(null, rcfVersion.getCanonicalBasepath(), revision);
        
        for (de.sollenix.st.rcf.model.File rcfFile : rcfVersion.getFiles()) {
            Directory current = root;
            
            // Each '/'-separated prefix reuses a child whose path ends with "/name", or creates
            // one. "src/a/B.java" yields directories src and src/a, then the file. A matching
            // child is assumed to be a Directory.
            String path = rcfFile.getRelativePath();
            while (path.contains("/")) {
                int index = path.indexOf("/");
                String name = path.substring(0, index);
                for (Entity entity : current.getEntities()) {
                    if (entity.getPath().endsWith("/" + name)) {
                        current = (Directory) entity;
                        name = "";
                        break;
                    }
                }
                if (!name.equals("")) {
                    Directory dir = new Directory(current,
                            current.getPath() + "/" + name, revision);
                    current.addEntity(dir);
                    current = dir;
                }
                path = path.substring(index + 1);
            }
            
            SourceFile sf = new SourceFile(current, rcfFile.getAbsolutePath(),
                    revision, rcfFile.getLoc());
            current.addEntity(sf);
            // files spans all versions and is never cleared, so RCF file ids must be unique across
            // the whole RCF.
            assert(!files.containsKey(rcfFile.getId()));
            files.put(rcfFile.getId(), sf);
        }
        
        revision.setSource(root);
    }
    
    private de.sollenix.st.cyclone.clones.Fragment createFragment(
            Fragment rcfFragment,
            de.sollenix.st.cyclone.clones.CloneClass newC,
            de.sollenix.st.rcf.model.Version rcfVersion, Version revision) {
        
        List<de.sollenix.st.cyclone.clones.Fragment> ancestors = new ArrayList<de.sollenix.st.cyclone.clones.Fragment>();
        // Take the client ID, if it is set 
        int id = rcfFragment.isClientIdSet() ? rcfFragment.getClientId()
                : rcfFragment.getId();
        // Fragments with an id of 0 or less get no ancestors. This if governs the whole loop.
        if (id > 0)
        for (Fragment predecessor : rcfFragment.getPredecessors()) {
            if (cancelled)
                // Terminate execution gracefully
                break;
            
            // The predecessor's version client id indexes versions, so it must refer to an already
            // loaded version.
            int vID = predecessor.getStart().getFile().getVersion().getClientId();
            
            // Uses the same client-or-RCF id rule as newly created fragments, so ancestors are
            // found under the id they were stored with.
            int fID = predecessor.isClientIdSet() ? predecessor.getClientId() : predecessor.getId();
            de.sollenix.st.cyclone.clones.Fragment ancestor =
                    versions.get(vID).getFragment(fID);
            assert(ancestor != null);
                
            ancestors.add(ancestor);
        }
        
        // Columns are narrowed to short, so values above 32767 do not survive.
        de.sollenix.st.cyclone.clones.Fragment newF =
               new de.sollenix.st.cyclone.clones.Fragment(
                        id, 
                        rcfFragment.getStart().getLine(),
                        rcfFragment.getEnd().getLine(),
                        (short) rcfFragment.getStart().getColumn(),
                        (short) rcfFragment.getEnd().getColumn(),
                        rcfFragment.getNumTokens(),
                        files.get(rcfFragment.getStart().getFile().getId()),
                        ancestors,
                        newC);
        
        assert(files.containsKey(rcfFragment.getStart().getFile().getId()));
        // Registers the fragment with its SourceFile, which must have been created by
        // extractFiles.
        files.get(rcfFragment.getStart().getFile().getId()).addFragment(newF);
        
        // set the backward reference immediately
        newF.rcftuple = rcfFragment;

        try {
            // AlphabetSize is optional; when it is absent, nothing is set.
            if (rcfFragment.isSet("AlphabetSize"))
                newF.setAlphabetSize(rcfFragment.getInt("AlphabetSize"));
        } catch (NoSuchAttributeException e) {}
        
        return newF;
    }

	/**
	 * Marks the RCF as modified until the next save.
	 */
	public static void addChangedEntry(Entry entry) {
		changedEntries.add(entry);
		modified = true;
	}
	
	public static void save() {
		// Entries are stored in HashSet order, which is unspecified.
		for (Entry entry : changedEntries) {
			entry.store();
		}
		changedEntries.clear();
		modified = false;
	}

    public void cancel() {
        cancelled = true;
    }

    /**Send the 'end' notification to all listeners.
     */
    protected void fireEnd() {
        for (ProgressListener pl : pListeners) {
            // Each listener gets exactly one of cancelled or finished.
            if (cancelled)
                pl.cancelled();
            else
                pl.finished();
        }
    }

    /**Send the 'progress' notification to all listeners.
     * @param percent The percentage of the job that has been finished.
     */
    protected void fireProgressMade(double percent) {
        for (ProgressListener pl : pListeners) {
            pl.progressMade(percent);
        }
    }

    /**Get the clone evolution graph that has been created from the RCF.
     */
    public CloneEvolutionGraph getCloneEvolutionGraph() {
        // Returns null after a cancellation even though a partial graph was built.
        return (cancelled ? null : ceg);
    }

    /**Set the file that the worker will load and transform to versions and
     * clone classes.
     */
    public void setFile(File file) {
        this.file = file;
    }

}
