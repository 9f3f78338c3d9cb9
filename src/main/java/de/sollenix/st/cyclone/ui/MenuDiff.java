package de.sollenix.st.cyclone.ui;

import de.sollenix.st.cyclone.ui.source.CompareSourcePanel;
import de.sollenix.st.cyclone.ui.source.CompareSourcePanel.ChangeMode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * This menu chooses how the source view marks differences.
 *
 */
public class MenuDiff extends AbstractMenu {

	public MenuDiff(Menu owner, boolean enabled, final CompareSourcePanel csp) {
		super(owner,"&Diff",enabled);
		
		final MenuItem menuItemTokens = new MenuItem(menu, SWT.RADIO);
		menuItemTokens.setText("&Tokens");
		// Tokens is the panel's default mode.
		menuItemTokens.setSelection(true);
		menuItemTokens.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				// Radio items also fire when they lose the selection.
				if (menuItemTokens.getSelection())
					csp.setChangeMode(ChangeMode.TOKEN);
			}
		});
		
		final MenuItem menuItemLines = new MenuItem(menu, SWT.RADIO);
		menuItemLines.setText("&Lines");
		menuItemLines.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				if (menuItemLines.getSelection())
					csp.setChangeMode(ChangeMode.LINE);
			}
		});
	}
}
