package de.sollenix.st.cyclone.ui;

import de.sollenix.st.cyclone.Cyclone;
import de.sollenix.st.cyclone.clones.CloneEvolutionGraph;
import de.sollenix.st.cyclone.control.Controller;
import de.sollenix.st.cyclone.io.RCFManager;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * This menu opens and saves RCF files.
 *
 */
public class MenuFile extends AbstractMenu {

	public MenuFile(Menu owner, boolean enabled) {
		super(owner,"&File",enabled);
		
		MenuItem menuItemFileOpen = new MenuItem(menu, SWT.CASCADE);
		menuItemFileOpen.setText("&Open...");
		menuItemFileOpen.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				actionFileOpen();
			}
		});
		
		MenuItem menuItemFileSave = new MenuItem(menu, SWT.CASCADE);
		menuItemFileSave.setText("&Save");
		menuItemFileSave.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				actionFileSave();
			}
		});
	}
	
	/**
	 * Loads the chosen RCF under a progress dialog and hands its clone evolution graph to every
	 * view. The file's folder becomes lastPath.
	 */
	private void actionFileOpen() {
		FileDialog dialog = new FileDialog(menu.getShell(), SWT.OPEN);
		dialog.setFilterPath(Cyclone.getConfig().getProperty("lastPath"));
		String name = dialog.open();
		if (name == null) {
			return;
		}
		File file = new File(name);
		Cyclone.getConfig().setProperty("lastPath", file.getParent());
		
		RCFManager manager = new RCFManager();
		manager.setFile(file);
		new ProgressDialog(menu.getShell(), "Loading " + file.getName(), manager);
		CloneEvolutionGraph ceg = manager.getCloneEvolutionGraph();
		if (ceg != null) {
			Controller.revisionsChanged(ceg, this);
		}
	}
	
	/**
	 * Writes the changed annotations back into the RCF file.
	 */
	public void actionFileSave() {
		if (RCFManager.getCurrentRCF() != null) {
			RCFManager.save();
		}
	}
}
