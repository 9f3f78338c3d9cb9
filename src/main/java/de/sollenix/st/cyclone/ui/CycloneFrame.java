/*
 * Builds the SWT main window and runs its event loop. A vertical sash splits a tab folder of
 * analysis panels from the console output area, and a menu bar sits above both. Each panel is
 * registered with Controller, and the frame itself listens for clone evolution graph changes,
 * storing the version list that decides which shortcuts and menus are active. Ctrl shortcuts open
 * ID lookups or change the shared filter, and plus or minus zoom the selected graph panel. Closing
 * the window saves the config and may offer to save a modified RCF.
 */
package de.sollenix.st.cyclone.ui;

import de.sollenix.st.cyclone.Cyclone;
import de.sollenix.st.cyclone.clones.CloneClass;
import de.sollenix.st.cyclone.clones.CloneEvolutionGraph;
import de.sollenix.st.cyclone.clones.Filter;
import de.sollenix.st.cyclone.clones.Fragment;
import de.sollenix.st.cyclone.control.CloneEvolutionGraphListener;
import de.sollenix.st.cyclone.control.Controller;
import de.sollenix.st.cyclone.io.RCFManager;
import de.sollenix.st.cyclone.system.Version;
import de.sollenix.st.cyclone.ui.evolution.EvolutionPanel;
import de.sollenix.st.cyclone.ui.graph.RelationCtrlPanel;
import de.sollenix.st.cyclone.ui.list.ListPanel;
import de.sollenix.st.cyclone.ui.plot.PlotCtrlPanel;
import de.sollenix.st.cyclone.ui.source.CompareSourcePanel;
import de.sollenix.st.cyclone.ui.treemap.SystemCtrlPanel;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * Main Class of the frontend of Cyclone
 */
public class CycloneFrame
        implements CloneEvolutionGraphListener, KeyListener
{
	private static final long serialVersionUID = 0;

	private MenuFile menuFile;
	private MenuLayout menuLayout;
	private MenuDiff menuDiff;
	private MenuGraph menuGraph;
	private MenuFilter menuFilter;
	
	/**
	 * Stays null until the first graph change; while it is null, updateMenuVisibility disables the
	 * menus that depend on it and both key handlers return early.
	 */
	private List<Version> revisions;
	
	private EvolutionPanel ep;
	private PlotCtrlPanel pp;
	private CompareSourcePanel csp;
	private SystemCtrlPanel sp;
	private RelationCtrlPanel rp;
	private ListPanel lp;
	
	/** core SWT component of the frame */
	private Shell shell;
	/** tab views showing the Cyclone panels */
	private TabFolder tabs;
	/** tabs for the different frames */
	private TabItem tabEvolution;
	/**
	 * Stays null in release builds, together with rp and menuGraph, so each use checks it first.
	 */
	private TabItem tabRelation;
	private TabItem tabSource;
	
	private Filter filter = new Filter();

	/**
	 * Does not return until the window is closed, because the SWT event loop runs at the end of
	 * this constructor.
	 */
	public CycloneFrame() {
		Display display = new Display();
		shell = new Shell(display);
		shell.setText("Cyclone");
		shell.setImage(getImage("cyclone.png"));
		shell.setMaximized(true);
		shell.setLayout(new FillLayout());
		
		shell.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent e) {
				// Runs before the save prompt, so the config is saved even when the user then
				// cancels closing.
				Cyclone.saveConfig();
				if ((RCFManager.getCurrentRCF() != null) && (RCFManager.getModified())) {
					MessageBox msg = new MessageBox(shell, SWT.YES | SWT.NO | SWT.CANCEL);
					msg.setMessage("The current RCF has been modified. Do you want to save changes?");
					msg.setText("Save");
					int choice = msg.open();
					if (SWT.YES == choice) {
						menuFile.actionFileSave();
					} else if (SWT.CANCEL == choice) {
						// Vetoes the close so the window stays open; answering No closes the
						// window without saving.
						e.doit = false;
					}
				}
			}
		});
		
		SashForm form = new SashForm(shell, SWT.VERTICAL);
		
		tabs = new TabFolder(form, SWT.BORDER);

		{
			StyledText output = new StyledText(form, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
			// Set up before any tab is filled, so Console calls from here on find a display and an
			// output area.
			Console.initialize(display, output);
		}
		// The weights follow the order the children were created: 80 to the tab folder, 20 to the
		// console.
		form.setWeights(new int[]{80, 20});

		tabEvolution = new TabItem(tabs, SWT.NONE);
		tabEvolution.setText("Evolution");
		tabEvolution.setImage(getImage("view-ceg.png"));
		ep = new EvolutionPanel(tabEvolution);
		Controller.addRevisionsListener(ep);
		Controller.addClassSelectionListener(ep);
		Controller.addFragmentSelectionListener(ep);

		tabSource = new TabItem(tabs, SWT.NONE);
		tabSource.setText("Source");
		tabSource.setImage(getImage("view-source.png"));
		csp = new CompareSourcePanel(tabSource);
		Controller.addRevisionsListener(csp);
		Controller.addClassSelectionListener(csp);

		TabItem tabSystem = new TabItem(tabs, SWT.NONE);
		tabSystem.setText("System");
		tabSystem.setImage(getImage("view-system.png"));
		sp = new SystemCtrlPanel(tabSystem);
		Controller.addRevisionsListener(sp);

		// The Relation tab and its panel are only built outside release builds.
		if (!Cyclone.isRelease()) {
			tabRelation = new TabItem(tabs, SWT.NONE);
			tabRelation.setText("Relation");
			tabRelation.setImage(getImage("view-relation.png"));
			rp = new RelationCtrlPanel(tabRelation);
			Controller.addRevisionsListener(rp);
			Controller.addClassSelectionListener(rp);
		}
		
		TabItem tabLists = new TabItem(tabs, SWT.NONE);
		tabLists.setText("Lists");
		tabLists.setImage(getImage("view-list.png"));
		lp = new ListPanel(tabLists);
		Controller.addRevisionsListener(lp);
		Controller.addClassSelectionListener(lp);
		
		TabItem tabPlot = new TabItem(tabs, SWT.NONE);
		tabPlot.setText("Plot");
		tabPlot.setImage(getImage("view-plot.png"));
		pp = new PlotCtrlPanel(tabPlot);
		Controller.addRevisionsListener(pp);
		// Registers the frame so that cloneEvolutionGraphChanged fills the revisions list.
		Controller.addRevisionsListener(this);

		// Ctrl+C: goto clone class, Ctrl+F: goto fragment,
		// Ctrl+P: filter by path, Ctrl+I: invert filter
		tabs.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if ((e.stateMask & SWT.CTRL) != 0) {
					if (revisions == null) {
						// disable selection when there is no CEG
						return;
					}
					// Letter keys are compared in lower case, which is how SWT reports letter
					// keyCodes, so Ctrl+Shift+C also matches.
					if (e.keyCode == 'c') {
						selectCloneClass();
					} else if (e.keyCode == 'f') {
						selectFragment();
					} else if (e.keyCode == 'p') {
						menuFilter.filterByPath(filter);
					} else if (e.keyCode == 'i') {
						filter.invert();
					}
				}
			}
		});

		// Pulling the focus back keeps the tab folder as the target for keyboard events, so both
		// key listeners keep working.
		tabs.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// set the focus to the tab view again
				tabs.forceFocus();
			}
		});
		tabs.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				updateMenuVisibility();
			}
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		
		Menu menuBar = new Menu(shell, SWT.BAR);
		shell.setMenuBar(menuBar);
		
		menuFile = new MenuFile(menuBar, true);
		// Every menu except File and Help starts disabled; updateMenuVisibility enables them once
		// a graph is loaded and the matching tab is selected.
		menuLayout = new MenuLayout(menuBar, false, ep);
		menuDiff = new MenuDiff(menuBar, false, csp);
		menuFilter = new MenuFilter(menuBar, false, filter);
		if (!Cyclone.isRelease()) {
			menuGraph = new MenuGraph(menuBar, false, rp);
		}
		new MenuHelp(menuBar, true);
		
		// The frame's own keyPressed handles the plus and minus zoom keys next to the Ctrl
		// shortcuts above.
		tabs.addKeyListener(this);
		
		Controller.addRevisionsListener(filter);

		shell.open();
		// readAndDispatch returns false when no event is pending, and the loop then sleeps until
		// the next event arrives.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}
	
	private void updateMenuVisibility() {
		// Takes the first selected tab; a tab folder holding tabs reports one selection.
		TabItem item = tabs.getSelection()[0];
		menuDiff.setEnabled((revisions != null) && (tabSource.equals(item)));
		menuLayout.setEnabled((revisions != null) && (tabEvolution.equals(item)));
		if (tabRelation != null) {
			// menuGraph is non-null exactly when tabRelation is, because both are created under
			// the same release check.
			menuGraph.setEnabled((revisions != null) && (tabRelation.equals(item)));
		}
		menuFilter.setEnabled(revisions != null);
	}

	private void selectCloneClass() {
		int ccID = Dialog.getInt(shell, "Goto Clone Class", "Clone Class ID: ");
		// A negative ID ends the lookup silently.
		if (ccID < 0) {
			return;
		}
		CloneClass cc = null;
		// Versions are searched in list order, and the first version that holds the ID supplies
		// the clone class.
		for (Version r : revisions) {
			if (r.getVisibleCloneClasses().containsKey(ccID)) {
				cc = r.getVisibleCloneClasses().get(ccID);
				break;
			}
		}
		if (cc != null) {
			 Controller.classSelectionChanged(cc, this);
			 ep.gotoCloneClass(cc);
		} else {
			Console.warning("Clone class with ID " + ccID + " not found");
		}
	}
	
	private void selectFragment() {
		int fID = Dialog.getInt(shell, "Goto Fragment", "Fragment ID: ");
		if (fID < 0) {
			return;
		}
		// search the versions from last to first
		Collections.reverse(revisions);
		Fragment f = null;
		for (Version r : revisions) {
			if (r.getVisibleFragments().containsKey(fID)) {
				f = r.getVisibleFragments().get(fID);
				break;
			}
		}
		Collections.reverse(revisions);
		if (f != null) {
			 Controller.fragmentSelectionChanged(f);
			 // The fragment is announced before its clone class, and then the evolution panel
			 // scrolls to it.
			 Controller.classSelectionChanged(f.getCloneClass(), this);
			 ep.gotoFragment(f);
		} else {
			Console.warning("Fragment with ID " + fID + " not found");
		}
	}

	@Override
	public void cloneEvolutionGraphChanged(CloneEvolutionGraph g) {
		// Enables the menus that match the selected tab as soon as a graph arrives.
		revisions = g.getVersions();
		updateMenuVisibility();
	}

	/**
	 * Resolves the name from the classpath root. A missing resource prints an error and exits with
	 * status 0, and a read failure is rethrown unchecked. The image belongs to
	 * Display.getCurrent(), so this must run on the UI thread.
	 */
	public static Image getImage(String name) {
		name = "/" + name;
		if (Cyclone.class.getResource(name) == null) {
			System.err.println("ERROR: I cannot locate resource " + name);
			System.exit(0);
		}
		try (InputStream in = Cyclone.class.getResourceAsStream(name)) {
			return new Image(Display.getCurrent(), in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
	
	/**
	 * Uses the typed character rather than the keyCode, so plus and minus zoom only the Evolution
	 * or Relation panel when that tab is selected.
	 */
	public void keyPressed(KeyEvent e) {
		if (revisions == null) {
			return;
		}

		TabItem item = tabs.getSelection()[0];
		if (e.character == '+') {
			if (tabEvolution.equals(item)) {
				ep.increaseZoom();
			} else if ((tabRelation != null) && tabRelation.equals(item)) {
				rp.getPanel().increaseZoom();
			}
		} else if (e.character == '-') {
			if (tabEvolution.equals(item)) {
				ep.decreaseZoom();
			} else if ((tabRelation != null) && tabRelation.equals(item)) {
				rp.getPanel().decreaseZoom();
			}
		}
	}

	/**
	 * KeyListener requires this method; releases need no handling.
	 */
	public void keyReleased(KeyEvent e) {
	}

}
