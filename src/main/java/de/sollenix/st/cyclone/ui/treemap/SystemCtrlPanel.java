/*
 * Builds the control row above the treemap and wires each widget to the SystemPanel it creates
 * last. When the clone evolution graph changes, the version combo is refilled and the first
 * version's source tree is loaded into the panel; choosing another version loads that one instead.
 * Metric choice, link and outline toggles, depth and root reset are passed straight to the panel,
 * which calls back to set the entity label and to enable the reset button. The metric combo and
 * the all-links box exist only when Cyclone.isRelease() is false.
 */
package de.sollenix.st.cyclone.ui.treemap;

import de.sollenix.st.cyclone.Cyclone;
import de.sollenix.st.cyclone.clones.CloneEvolutionGraph;
import de.sollenix.st.cyclone.control.CloneEvolutionGraphListener;
import de.sollenix.st.cyclone.system.Directory;
import de.sollenix.st.cyclone.system.Entity;
import de.sollenix.st.cyclone.system.Version;
import de.sollenix.st.cyclone.ui.Console;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabItem;

public class SystemCtrlPanel extends Composite implements
        CloneEvolutionGraphListener {

    private static final long serialVersionUID = 0L;

    /**
     * Root directory of the selected version, kept so Reset Root can restore it after the panel
     * was re-rooted to a subdirectory.
     */
    private Directory sources = null;
    /**
     * Versions from the last graph change; combo indices match positions in this list, which
     * versionChanged relies on.
     */
    private List<Version> revisions;
    private Version selectedRevision = null;

    /**
     * Keyed by display name; the TreeMap sorts combo entries alphabetically, so the default is
     * found by name, not by insertion order.
     */
    private Map<String, Metric> metrics = new TreeMap<String, Metric>();

    private Combo cbVersions;
    private Combo cbMetrics;
    private Button chbOutline;
    private Button chbFiles;
    private Button chbAllLinks;
    private Spinner spDepth;
    private SystemPanel panel;
    /**
     * Depth of the current source tree, used as the upper limit for the depth spinner.
     */
    private int maxDepth = 1;
    
    /**
     * Package-visible so SystemPanel can enable it after "Become Root".
     */
    Button btnResetRoot;
    
    private Label lEntity;

    public SystemCtrlPanel(TabItem owner) {
        super(owner.getParent(), SWT.NONE);
        owner.setControl(this);
        GridLayout gl;

        gl = new GridLayout();
        // Nine columns fit the release-build widgets (three labels, entity label, version combo,
        // spinner, button, two check boxes) in one row; the panel below spans them all.
        gl.numColumns = 9;
        setLayout(gl);

        Label label = new Label(this, SWT.NONE);
        label.setText("Version:");

        cbVersions = new Combo(this, SWT.READ_ONLY);
        cbVersions.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false,
                false));

        cbVersions.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The selected revision must be updated before readSources, which loads whatever
                // selectedRevision holds.
                versionChanged();
                readSources();
            }
        });
        
        if (!Cyclone.isRelease()) {
            cbMetrics = new Combo(this, SWT.READ_ONLY);
            cbMetrics.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, false));
            Metric m = new CloneCoverage();
            // Name captured before m is reused, so Clone Coverage becomes the preselected entry.
            String defaultMetric = m.toString();
            metrics.put(m.toString(), m);
            m = new NumberOfFragments();
            metrics.put(m.toString(), m);

            for (String s : metrics.keySet())
                cbMetrics.add(s);
            cbMetrics.select(cbMetrics.indexOf(defaultMetric));
            cbMetrics.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent se) {
                    // Entity.metric is a static field, so the choice applies to every entity; the
                    // redraw repaints the treemap with it.
                    Entity.metric = metrics.get(cbMetrics.getItem(cbMetrics.getSelectionIndex()));
                    panel.redraw();
                }
            });
        }
        
        label = new Label(this, SWT.NONE);
        label.setText("    Entity:  ");
        lEntity = new Label(this, SWT.NONE);
        lEntity.setText("");
        // Grabs spare horizontal space so long entity paths have room.
        lEntity.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
        
        if (!Cyclone.isRelease()) {
            chbAllLinks = new Button(this, SWT.CHECK);
            chbAllLinks.setText("all links");
            chbAllLinks.setToolTipText("If this button is checked and no file is selceted, all links between the files are displayed.");
            chbAllLinks.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event e) {
                    // The panel draws all links only while no entity is selected.
                    panel.setPaintAllLinks(chbAllLinks.getSelection());
                }
            });
        }

        label = new Label(this, SWT.NONE);
        label.setText("Depth: ");
        spDepth = new Spinner(this, SWT.NONE);
        spDepth.setIncrement(1);
        spDepth.setMinimum(1);
        spDepth.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				// The spinner has no maximum set, so values above the tree depth are clamped here
				// before reaching the panel.
				if(spDepth.getSelection() > maxDepth)
					spDepth.setSelection(maxDepth);
				panel.setMaxPaintDepth(spDepth.getSelection());
			}
        	
        });
        
        btnResetRoot = new Button(this,SWT.PUSH);
        btnResetRoot.setText("Reset Root");
        btnResetRoot.setEnabled(false);
        btnResetRoot.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				// setSources clears the selection, so it is remembered first and restored on the
				// full tree.
				Entity sel = panel.getSelectedEntity();
				panel.setSources(sources);
				Console.debug("source set to "+sources.getPath());
				if(sel != null)
					panel.setSelectedEntity(sel);
				// Back at the real root, the button stays disabled until the next "Become Root".
				btnResetRoot.setEnabled(false);
			}
        });
        
        chbFiles = new Button(this, SWT.CHECK);
        chbFiles.setText("Show Files");
        chbFiles.addMouseListener(new MouseAdapter() {
            // on mouse down the check state has not been toggled yet
            public void mouseDown(MouseEvent e) {
                panel.setPaintFileOutline(!chbFiles.getSelection());
            }
        });
        
        chbOutline = new Button(this, SWT.CHECK);
        chbOutline.setText("Show Directories");
        chbOutline.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                // Same mouse-down inversion as the Show Files box.
                panel.setPaintDirectoryOutline(!chbOutline.getSelection());
            }
        });

        // Created last so it sits below the controls, spanning every column and taking all
        // remaining space.
        panel = new SystemPanel(this);
        panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,
                gl.numColumns, 1));
    }

    /**
     * Refills the version list from the graph and loads the first version's sources; an empty
     * graph clears the selection and returns before any layout or loading.
     */
    public void cloneEvolutionGraphChanged(CloneEvolutionGraph g) {
        revisions = g.getVersions();
        cbVersions.removeAll();
        for (Version r : revisions) {
            // Entries read "<id> <path>"; their index equals the version's position in revisions.
            cbVersions.add(r.getID() + " " + r.getPath());
        }
        if (revisions.isEmpty()) {
            selectedRevision = null;
            return;
        }
        cbVersions.select(0);
        if (selectedRevision != revisions.get(0))
            selectedRevision = revisions.size() > 0 ? revisions.get(0) : null;
        layout();
        readSources();
    }

    /**
     * Maps the combo selection back to a Version and disables Reset Root, since a new tree starts
     * at its own root; index -1 (nothing selected) leaves the selection unchanged.
     */
    public void versionChanged() {
    	btnResetRoot.setEnabled(false);
        if (cbVersions.getSelectionIndex() >= 0)
            selectedRevision = revisions.get(cbVersions.getSelectionIndex());
    }

	public void setEntityLabelText(String t) {
		lEntity.setText(t);
	}

    /**
     * Loads the selected revision's source tree into the panel; does nothing while no revision is
     * selected.
     */
    private void readSources() {
        if (selectedRevision != null) {
            sources = selectedRevision.getSource();
            // Set before the spinner so later clamping uses the new tree's depth.
            maxDepth = sources.getMaxDepth();
            panel.setSources(sources);
            // Resets the spinner to the full depth of the new tree.
            spDepth.setSelection(maxDepth);
        }
    }
}
