package de.sollenix.st.cyclone.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Abstract base class for menus in the main menu.
 */
public abstract class AbstractMenu {
    /** SWT menu */
    protected Menu menu;
    /** SWT menu item */
    protected MenuItem menuItem;
    
	/**
	 * Constructs the menu and the menu item and adds it to the given owner menu.
	 * @param owner menu item will be added to this menu
	 * @param name text for the menu item
	 * @param enabled hint if menu should be enabled
	 */
	public AbstractMenu(Menu owner, String name, boolean enabled) {
		menuItem = new MenuItem(owner, SWT.CASCADE);
		menuItem.setText(name);
		// The drop-down is created on the owner's shell, not on the owner menu. It is then
		// attached to the cascade item in the next line.
		menu = new Menu(owner.getShell(), SWT.DROP_DOWN);
		menuItem.setMenu(menu);
		menuItem.setEnabled(enabled);
	}

    /**
     * Only the cascade item is toggled. The drop-down menu and its items keep their own state.
     */
    public void setEnabled(boolean enabled) {
        menuItem.setEnabled(enabled);
    }
}
