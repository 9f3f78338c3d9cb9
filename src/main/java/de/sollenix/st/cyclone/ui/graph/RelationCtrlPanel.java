/*
 * Builds the relation tab: a generator combo, a version combo and a read-only info field in one
 * row, with the RelationPanel filling the space below. Combo selections and clone-graph updates
 * all end in the panel: the chosen SingleVersionGraphGenerator gets the version index and the
 * panel is handed the current CloneEvolutionGraph. Fragment and class selections pass straight to
 * the panel.
 */
package de.sollenix.st.cyclone.ui.graph;

import de.sollenix.st.cyclone.clones.CloneClass;
import de.sollenix.st.cyclone.clones.CloneEvolutionGraph;
import de.sollenix.st.cyclone.clones.Fragment;
import de.sollenix.st.cyclone.control.ClassSelectionListener;
import de.sollenix.st.cyclone.control.CloneEvolutionGraphListener;
import de.sollenix.st.cyclone.system.Version;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * Diese Klasse fasst die Bedienelemente des Tabs sowie das RelationPanel
 * selbst zusammen.
 * 
 */
public class RelationCtrlPanel extends Composite implements
		CloneEvolutionGraphListener, ClassSelectionListener {
	private static final long serialVersionUID = 0L;

	private Vector<SingleVersionGraphGenerator> graphGenerators;

	private CloneEvolutionGraph ceg;

	private Combo cbGraphGenerator;
	private Combo cbVersions;

	private RelationPanel relationPanel;

	public RelationCtrlPanel(TabItem owner) {
		super(owner.getParent(), SWT.NONE);

		// The parent comes from the tab item, and the composite then registers itself as that
		// tab's content.
		owner.setControl(this);

		GridLayout gl = new GridLayout();
		gl.numColumns = 3;
		setLayout(gl);

		graphGenerators = new Vector<SingleVersionGraphGenerator>();
		// The combo entries follow this vector's order, so a combo index is also an index into
		// graphGenerators.
		graphGenerators.add(new CloneGraph());
		graphGenerators.add(new ImportGraph());

		cbGraphGenerator = new Combo(this, SWT.READ_ONLY);
		for (GraphGenerator g : graphGenerators)
			cbGraphGenerator.add(g.getName());
		cbGraphGenerator.select(0);
		cbGraphGenerator.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				RelationCtrlPanel.this.generatorChanged();
			}
		});

		// Stays empty until cloneEvolutionGraphChanged fills it, so its selection index is -1
		// before then.
		cbVersions = new Combo(this, SWT.READ_ONLY);
		cbVersions.setLayoutData(new GridData(SWT.FILL,
				GridData.CENTER, false, false));
		cbVersions.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				RelationCtrlPanel.this.versionChanged();
			}
		});

		Text tfInfo = new Text(this, SWT.SINGLE | SWT.LEFT);
		tfInfo.setEditable(false);
		tfInfo.setBackground(getBackground());
		tfInfo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL
				| GridData.VERTICAL_ALIGN_CENTER));

		relationPanel = new RelationPanel(this, tfInfo);
		// Spans all three columns so the panel takes the full row below the controls and grows
		// with the window.
		relationPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,
				gl.numColumns, 1)); // horizontalSpan

		
		// Hands the first generator to the panel; the version combo is still empty here, so no
		// version is applied yet.
		generatorChanged();
	}

	public void fragmentSelectionChanged(Fragment f) {
		relationPanel.fragmentSelectionChanged(f);
	}

	@Override
	public void classSelectionChanged(CloneClass cc) {
		relationPanel.classSelectionChanged(cc);
	}

	@Override
	public void cloneEvolutionGraphChanged(CloneEvolutionGraph ceg) {
		this.ceg = ceg;
		cbVersions.removeAll();
		// Combo index i matches position i in ceg.getVersions(), which versionChanged relies on.
		for (Version v : ceg.getVersions())
			cbVersions.add(v.getID() + " " + v.getPath());
		// Programmatic select fires no selection event in SWT, so the generator and the panel are
		// updated directly below.
		cbVersions.select(0);
		// Only the currently chosen generator is reset to version 0; the other one is set when
		// generatorChanged selects it.
		graphGenerators.get(cbGraphGenerator.getSelectionIndex()).setVersionNumber(0);
		layout();

		relationPanel.cloneEvolutionGraphChanged(ceg);
	}

	public void setLayout(GraphLayoutType l) {
		relationPanel.calculatePositions(l);
	}

	public RelationPanel getPanel() {
		return relationPanel;
	}

	private void generatorChanged() {
		SingleVersionGraphGenerator svgg = graphGenerators.get(cbGraphGenerator
				.getSelectionIndex());
		relationPanel.setGraphGenerator(svgg);
		int selectedVersion = cbVersions.getSelectionIndex();
		// The combo falls back to the first version, and the new generator, which may hold
		// another version, is set to it. versionChanged is called by hand because select does
		// not notify listeners.
		if (selectedVersion >= 0) {
			cbVersions.select(0);
			versionChanged();
		}
	}

	private void versionChanged() {
		// Skips the update while the combo is empty; once it has entries, ceg has already been set
		// by cloneEvolutionGraphChanged.
		if (cbVersions.getSelectionIndex() >= 0) {
			SingleVersionGraphGenerator svgg = graphGenerators
					.get(cbGraphGenerator.getSelectionIndex());
			svgg.setVersionNumber(cbVersions.getSelectionIndex());
			relationPanel.cloneEvolutionGraphChanged(ceg);
		}
	}

}
