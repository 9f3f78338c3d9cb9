/*
 * Builds the Filter menu, whose items all act on the single Filter given to the constructor, which
 * sets which genealogies are visible. The remove actions add up on that filter until Reset shows
 * everything again, and Invert swaps what is shown and hidden. Only By Path asks the user for
 * input, through the modal Dialog.getString, before it calls the filter.
 */
package de.sollenix.st.cyclone.ui;

import de.sollenix.st.cyclone.clones.Filter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * This menu hides and shows genealogies of the clone evolution graph.
 *
 */
public class MenuFilter extends AbstractMenu {

	/**
	 * filter is final so that the anonymous listeners can use it; every item works on this one
	 * instance.
	 */
	public MenuFilter(Menu owner, boolean enabled, final Filter filter) {
		super(owner,"F&ilter",enabled);
		
		MenuItem menuItemReset = new MenuItem(menu, SWT.CASCADE);
		menuItemReset.setText("&Reset");
		menuItemReset.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				filter.reset();
			}
		});
		
		// The separators split the menu into reset, the remove actions and invert.
		new MenuItem(menu, SWT.SEPARATOR | SWT.HORIZONTAL);
		
		MenuItem menuItemStatic = new MenuItem(menu, SWT.CASCADE);
		menuItemStatic.setText("Remove &Static Genealogies");
		menuItemStatic.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				filter.removeStaticGenealogies();
			}
		});
		
		MenuItem menuItemExcessive = new MenuItem(menu, SWT.CASCADE);
		menuItemExcessive.setText("Remove &Excessive Genealogies");
		menuItemExcessive.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				filter.removeExcessiveGenealogies();
			}
		});
		
		MenuItem menuItemSingleModule = new MenuItem(menu, SWT.CASCADE);
		menuItemSingleModule.setText("Remove Single-&Module Genealogies");
		menuItemSingleModule.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				filter.removeSingleModuleGenealogies();
			}
		});
		
		MenuItem menuItemPath = new MenuItem(menu, SWT.CASCADE);
		// The tab puts "Ctrl+P" in the label's shortcut column; this code sets no accelerator.
		menuItemPath.setText("By &Path...\tCtrl+P");
		menuItemPath.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				filterByPath(filter);
			}
		});
		
		new MenuItem(menu, SWT.SEPARATOR | SWT.HORIZONTAL);
		
		MenuItem menuItemInvert = new MenuItem(menu, SWT.CASCADE);
		// As with By Path, the label only shows the shortcut text.
		menuItemInvert.setText("&Invert\tCtrl+I");
		menuItemInvert.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				filter.invert();
			}
		});
	}
	
	/**
	 * Keeps only the genealogies related to a path that the user enters. A cancelled or empty
	 * entry changes nothing.
	 */
	public void filterByPath(Filter filter) {
		// getString runs its own event loop until OK or Cancel, and Cancel gives null.
		String path = Dialog.getString(menu.getShell(), "Filter by Path", "Path: ");
		if (path != null && !path.isEmpty()) {
			// false keeps the genealogies related to the path; FilterTest shows that true keeps
			// the others instead.
			filter.removeGenealogiesByPath(path, false);
		}
	}
}
