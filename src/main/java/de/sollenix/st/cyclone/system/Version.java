package de.sollenix.st.cyclone.system;

import de.sollenix.st.cyclone.clones.AbstractModelEntity;
import de.sollenix.st.cyclone.clones.CloneClass;
import de.sollenix.st.cyclone.clones.Fragment;
import de.sollenix.st.cyclone.clones.Genealogy;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This is a specific time-slice where information like source files, entities,
 * clone classes and fragments exist that would not/might not exist in other
 * time-slices
 * 
 */
public class Version extends AbstractModelEntity {

	/** Main "directory", contains the whole source tree */
	private Directory source = null;
	
	private Map<Integer, CloneClass> classes;
	/** all available fragments for this version */
	private Map<Integer, Fragment> fragments;
	
	private String changesFilename;

	/** complete path to the root directory of the project */
	private String path;
	
	private Set<Genealogy> genealogies;

	public Directory getSource() {
		return source;
	}

	public void setSource(Directory d) {
		source = d;
	}

	private Version nextVersion = null, previousVersion = null;

	/**
	 * Creates a new version
	 * 
	 * @param id
	 *            the id of this Version
	 * @param changesFilename
	 *            the path to the changes-file of this version
	 */
	public Version(int id, String changesFilename, Version previousVersion) {
		super("Version");
		this.id = id;
		this.changesFilename = changesFilename;
		if (previousVersion != null) {
			this.previousVersion = previousVersion;
			previousVersion.setNextVersion(this);
		}

		// Determine path
		this.path = changesFilename.substring(0, changesFilename.lastIndexOf("/"));

		classes = new HashMap<>();
		fragments = new HashMap<>();

		genealogies = new HashSet<>();
	}

	/**
	 * Adds a clone class to this version
	 */
	public void addCloneClass(CloneClass c) {
		for (Fragment f : c.getFragments()) {
			fragments.put(f.getID(), f);
		}
		classes.put(c.getID(), c);
	}
	
	public void addGenealogy(Genealogy g) {
		genealogies.add(g);
	}
	
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Version))
			return false;
		else 
			if (((Version)o).getID() == id) return true;
		return false;
	}

	/**
	 * @return the requested CC by its ID
	 */
	public CloneClass getCloneClass(int id) {
		return classes.get(id);
	}

	public String getChangesFilename() {
		return this.changesFilename;
	}

	public Map<Integer, CloneClass> getCloneClasses() {
		return classes;
	}

	public void setNextVersion(Version v) {
		this.nextVersion = v;
	}

	public Version next() {
		return nextVersion;
	}

	public Version previous() {
		return previousVersion;
	}

	/**
	 * @return the visible clone classes in this version
	 */
	public Map<Integer, CloneClass> getVisibleCloneClasses() {
		HashMap<Integer, CloneClass> m = new HashMap<Integer, CloneClass>();

		for (Integer i : classes.keySet()) {
			CloneClass c = classes.get(i);
			if (c.isVisible()) m.put(i, c);
		}
		return m;
	}

	public String getPath() {
		return this.path;
	}

	/**
	 * Returns the fragment with the given id
	 */
	public Fragment getFragment(int id) {
		return fragments.get(id);
	}

	/**
	 * @return All associated fragments of this version
	 */
	public Map<Integer, Fragment> getFragments() {
		return fragments;
	}

	/**
	 * Gets all fragments to be shown in the treemap, not only pure but also
	 * (non-)overlapping
	 */
	public Map<Integer, Fragment> getVisibleFragments() {
		HashMap<Integer, Fragment> m = new HashMap<Integer, Fragment>();
		for (Integer i : fragments.keySet()) {
			Fragment f = fragments.get(i);
			if (f.isVisible() && f.getCloneClass().isVisible()) {
				m.put(i, f);
			}
		}
		return m;
	}
	
	public int getNumberOfCloneClasses() {
		return classes.size();
	}
	
	public int getNumberOfFragments() {
		return fragments.size();
	}

	/**
	 * @return the Entity in this Version which matches the given Path
	 */
	public SourceFile getFromPath(String p) {
		assert p.startsWith(path);
		return (SourceFile)get(source, p);
	}
	
	private Entity get(Entity entity, String targetPath) {
		assert entity!=null;
		if (entity.getPath().equals(targetPath)) return entity;
		else {
			if (entity.getEntities() != null) {
				for(Entity f: entity.getEntities()) {
					assert f!=null;
					Entity result = get(f, targetPath);
					if (result != null) return result;
				}
				return null;
			} else
				return null;
		}
	}
}
