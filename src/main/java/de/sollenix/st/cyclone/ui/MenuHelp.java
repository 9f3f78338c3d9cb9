/*
 * Adds a "Help" submenu with a single About item that opens the about dialog over the menu's
 * shell.
 */
package de.sollenix.st.cyclone.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * this menu offers access to helpful information.
 *
 */
public class MenuHelp extends AbstractMenu {

	public MenuHelp(Menu owner, boolean enabled) {
		super(owner,"&Help",enabled);
		MenuItem menuItemHelpAbout = new MenuItem(menu, SWT.CASCADE);
		menuItemHelpAbout.setText("&About");
		menuItemHelpAbout.addListener(SWT.Selection, new Listener() {
			public void handleEvent(final Event e) {
				// The dialog's parent shell is taken from the menu when the item is chosen, not
				// stored at construction.
				Dialog.showAboutDialog(menu.getShell());
			}
		});
	}
}
