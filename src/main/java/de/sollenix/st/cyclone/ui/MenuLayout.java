/*
 * Adds a "Layout" submenu for the evolution panel: two radio items choose between compressed and
 * vertical position calculation, and a reset item recomputes the positions. Both radio listeners
 * pass the Vertical item's selection state, so the panel gets true for Vertical and false for
 * Compressed.
 */
package de.sollenix.st.cyclone.ui;

import de.sollenix.st.cyclone.ui.evolution.EvolutionPanel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * This menu is about the position of the evolution panel graphics.
 *
 */
public class MenuLayout extends AbstractMenu {
	/**
	 * Kept as a field because the Compressed item's listener reads it too; that listener runs only
	 * on selection, after the constructor has assigned it.
	 */
	private MenuItem menuItemExtendedCalc;
	public MenuLayout(Menu owner, boolean enabled, final EvolutionPanel ep) {
		super(owner,"&Layout",enabled);
		
		MenuItem menuItemLayoutSimple = new MenuItem(menu, SWT.RADIO);
		menuItemLayoutSimple.setText("&Compressed");
		menuItemLayoutSimple.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				ep.setExtPosCalc(menuItemExtendedCalc.getSelection());
			}
		});
		
		menuItemExtendedCalc = new MenuItem(menu, SWT.RADIO);
		menuItemExtendedCalc.setText("&Vertical");
		// setSelection sends no Selection event, so the panel is not told of this default here.
		menuItemExtendedCalc.setSelection(true);
		menuItemExtendedCalc.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				ep.setExtPosCalc(menuItemExtendedCalc.getSelection());
			}
		});
		
		new MenuItem(menu, SWT.SEPARATOR | SWT.HORIZONTAL);
		
		MenuItem menuItemResetPos = new MenuItem(menu, SWT.CASCADE);
		menuItemResetPos.setText("&Reset Layout");
		menuItemResetPos.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				ep.calculatePositions();
			}
		});
	}

}
