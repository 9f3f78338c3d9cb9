/*
 * Builds a "Graph" submenu whose four items each switch the given relation panel to one graph
 * layout type when chosen. The parent class creates the submenu, and this constructor adds the
 * items to it, attaching one selection listener per item that calls setLayout on the same panel.
 */
package de.sollenix.st.cyclone.ui;

import de.sollenix.st.cyclone.ui.graph.GraphLayoutType;
import de.sollenix.st.cyclone.ui.graph.RelationCtrlPanel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * This menu offers options for the layout of the graph.
 *
 */
public class MenuGraph extends AbstractMenu {

	/**
	 * The panel parameter is final because each anonymous listener captures it and calls it later,
	 * on selection, not during construction.
	 */
	public MenuGraph(Menu owner, boolean enabled, final RelationCtrlPanel rp) {
		super(owner,"&Graph",enabled);
		
		// The ampersand in each item text makes the following letter that item's keyboard
		// mnemonic.
		MenuItem menuItemGraphBoxed = new MenuItem(menu, SWT.CASCADE);
		menuItemGraphBoxed.setText("&Boxed");
		menuItemGraphBoxed.addListener(SWT.Selection, new Listener() {
		      public void handleEvent(Event e) {
		      rp.setLayout(GraphLayoutType.BLOCK);
		      }
		    });
		
		MenuItem menuItemGraphCircle = new MenuItem(menu, SWT.CASCADE);
		menuItemGraphCircle.setText("&Circle");
		menuItemGraphCircle.addListener(SWT.Selection, new Listener() {
		      public void handleEvent(Event e) {
		      rp.setLayout(GraphLayoutType.CIRCLE);
		      }
		    });
		
		MenuItem menuItemGraphEA = new MenuItem(menu, SWT.CASCADE);
		menuItemGraphEA.setText("&EA");
		menuItemGraphEA.addListener(SWT.Selection, new Listener() {
		      public void handleEvent(Event e) {
		      rp.setLayout(GraphLayoutType.EA);
		      }
		    });
		
		MenuItem menuItemGraphRandom = new MenuItem(menu, SWT.CASCADE);
		menuItemGraphRandom.setText("&Random");
		menuItemGraphRandom.addListener(SWT.Selection, new Listener() {
		      public void handleEvent(Event e) {
		      rp.setLayout(GraphLayoutType.RANDOM);
		      }
		    });
	}
}
