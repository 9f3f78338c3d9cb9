/*
 * Adds a version number, 0 until set, for generators that build from one version.
 */
package de.sollenix.st.cyclone.ui.graph;

public abstract class SingleVersionGraphGenerator extends GraphGenerator
{
	
	private int versionNumber = 0;
	
	public SingleVersionGraphGenerator(String name)
	{
		super(name);
	}
	
	public void setVersionNumber(int versionNumber)
	{
		this.versionNumber = versionNumber;
	}
	
	protected int getVersionNumber()
	{
		return versionNumber;
	}

}
