/*
 * Shows three linked SWT tables inside nested sash forms: versions, the clone classes of the
 * selected version, and the fragments of the selected class. A new clone evolution graph selects
 * the first version and its first visible class. Picking a version refills the class table,
 * picking a class refills the fragment table and notifies the Controller, and picking a fragment
 * passes it to the Controller. The three selection fields are shared state, read both by the table
 * rebuilds and by the annotation column callbacks.
 */
package de.sollenix.st.cyclone.ui.list;

import de.sollenix.st.cyclone.Cyclone;
import de.sollenix.st.cyclone.clones.AbstractModelEntity;
import de.sollenix.st.cyclone.clones.CloneClass;
import de.sollenix.st.cyclone.clones.CloneEvolutionGraph;
import de.sollenix.st.cyclone.clones.Fragment;
import de.sollenix.st.cyclone.control.ChangeListener;
import de.sollenix.st.cyclone.control.ClassSelectionListener;
import de.sollenix.st.cyclone.control.CloneEvolutionGraphListener;
import de.sollenix.st.cyclone.control.Controller;
import de.sollenix.st.cyclone.system.Version;
import de.sollenix.st.cyclone.ui.TableAnnotationColumnSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ListPanel extends Composite implements ClassSelectionListener,
		CloneEvolutionGraphListener, ChangeListener {
	
	private static final long serialVersionUID = 0L;
	/**
	 * Set only by cloneEvolutionGraphChanged; a version table rebuild and
	 * onVersionSelectionChanged both iterate it, so a graph must arrive first.
	 */
	private List<Version> revisions;
	private Version selectedVersion = null;
	private CloneClass selectedClass = null;
	private Fragment selectedFragment = null;
	private Table tVersions;
	private Table tClasses;
	private Table tFragments;

	public ListPanel(TabItem tab) {
		super(tab.getParent(), SWT.NONE);
		tab.setControl(this);

		// layout
		this.setLayout(new FillLayout(SWT.VERTICAL));
		// The horizontal outer sash puts versions on the left, with classes and fragments stacked
		// vertically on the right.
		SashForm outerSF = new SashForm(this, SWT.HORIZONTAL);
		tVersions = new Table(outerSF, SWT.BORDER | SWT.SINGLE);
		SashForm innerSF = new SashForm(outerSF, SWT.VERTICAL);
		outerSF.setWeights(new int[]{50, 50});
		tClasses = new Table(innerSF, SWT.BORDER | SWT.SINGLE);
		tFragments = new Table(innerSF, SWT.BORDER | SWT.SINGLE);
		innerSF.setWeights(new int[]{50, 50});
		// The title order fixes the column indices that updateTables writes and that the sort
		// comparator special-cases by position.
		initialize(tVersions, new String[] { "ID", "Directory", "#Classes",
				"#Type 1", "#Type 2", "#Type 3", "#Fragments" });
		
		// Non-release builds add Alphabet and Distance columns; updateTables and the comparator
		// test Cyclone.isRelease the same way, so indices stay aligned.
		if (Cyclone.isRelease()) {
			initialize(tClasses, new String[] { "ID", "Type", "Length",
					"#Fragments"});
			initialize(tFragments, new String[] { "ID", "File" });
		} else {
			initialize(tClasses, new String[] { "ID", "Type", "Length",
					"#Fragments", "Alphabet", "Distance" });
			initialize(tFragments, new String[] { "ID", "File", "Alphabet" });
		}
		// Each callback returns the field when it is called, not when it was created, so it always
		// reflects the current selection.
		TableAnnotationColumnSupport.addAnnotationSupport(tVersions, new TableAnnotationColumnSupport.SelectedElementSingleton() {
			
			@Override
			public AbstractModelEntity getSelection() {
				return selectedVersion;
			}
		}, this);
		TableAnnotationColumnSupport.addAnnotationSupport(tClasses, new TableAnnotationColumnSupport.SelectedElementSingleton() {
			
			@Override
			public AbstractModelEntity getSelection() {
				return selectedClass;
			}
		}, this);
		TableAnnotationColumnSupport.addAnnotationSupport(tFragments, new TableAnnotationColumnSupport.SelectedElementSingleton() {
			
			@Override
			public AbstractModelEntity getSelection() {
				return selectedFragment;
			}
		}, this);
				
		tVersions.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event e) {
				onVersionSelectionChanged();
			}
		});

		tClasses.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event e) {
				onClassSelectionChanged();
			}
		});

		tFragments.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event e) {
				onFragmentSelectionChanged();
			}
		});
		
		// Registers this panel so elementChanged runs on model changes.
		Controller.addChangeListener(this);
	}

	/**
	 * Gives every column of the table one shared header-click sort listener and turns on headers
	 * and grid lines.
	 */
	private void initialize(final Table t, final String[] titles) {
		Listener sortListener = new Listener() {

			@Override
			public void handleEvent(Event e) {
				TableColumn column = (TableColumn) e.widget;
				Table t = column.getParent();
				TableItem[] items = t.getItems();
				// Finds the clicked column's position by identity among the table's columns.
				int index = 0;
				for (TableColumn tc : t.getColumns()) {
					if (tc == column) {
						break;
					}
					index++;
				}
				// The current direction is sorted by and then flipped below, so repeated clicks on
				// a header alternate the order.
				items = sort(items, index, t.getSortDirection() == SWT.UP);
				// rebuild the items in sorted order
				for (TableItem ti : items) {
					String[] values = new String[t.getColumnCount()];
					for (int k = 0; k < values.length; k++) {
						values[k] = ti.getText(k);
					}
					ti.dispose();
					TableItem item = new TableItem(t, SWT.NONE);
					item.setText(values);
				}
				if (t.getSortDirection() == SWT.UP) {
					t.setSortDirection(SWT.DOWN);
				} else {
					t.setSortDirection(SWT.UP);
				}
				t.setSortColumn(column);
			}
		};
		for (int i = 0; i < titles.length; i++) {
			TableColumn column = new TableColumn(t, SWT.NONE);
			column.setText(titles[i]);
			column.addListener(SWT.Selection, sortListener);
		}
		t.setLinesVisible(true);
		t.setHeaderVisible(true);
	}

	/**
	 * Fragment column 2 and, in non-release builds, class column 4 compare as doubles. Column 1 of
	 * the version and fragment tables and any "Annotation" column compare as strings. Every other
	 * column compares as an int. With up true the result is descending: compare(3, 7) returns 1,
	 * so 7 sorts first; with up false it returns -1 (ascending).
	 */
	private TableItem[] sort(final TableItem[] items, final int pos, final boolean up) {
		Comparator<TableItem> c = new Comparator<TableItem>() {

			@Override
			public int compare(TableItem a, TableItem b) {
				if ((a.getParent().equals(tFragments) && pos == 2) || (!Cyclone.isRelease() && a.getParent().equals(tClasses) && pos == 4)) {
					double i = Double.parseDouble(a.getText(pos));
					double j = Double.parseDouble(b.getText(pos));
					if (i == j)
						return 0;
					if ((!up && i < j) || (up && i > j))
						return -1;
					return 1;
				}
				if ((!a.getParent().equals(tClasses) && pos == 1) || a.getParent().getColumn(pos).getText().equals("Annotation")) {
					return up ? -a.getText(pos).compareTo(b.getText(pos)) : a.getText(pos).compareTo(b.getText(pos));
				}
				int i = Integer.parseInt(a.getText(pos));
				int j = Integer.parseInt(b.getText(pos));
				if (i == j)
					return 0;
				if ((!up && i < j) || (up && i > j))
					return -1;
				return 1;
			}
			
		};
		Arrays.sort(items, c);
		return items;
	}

	@Override
	public void cloneEvolutionGraphChanged(CloneEvolutionGraph g) {
		// With no versions the method returns early, so the tables and selection fields keep their
		// previous contents.
		revisions = g.getVersions();
		if (revisions.isEmpty())
			return;
		selectedVersion = revisions.get(0);
		// Takes the first value of the visible class map, so which class is chosen follows that
		// map's iteration order.
		if (selectedVersion.getVisibleCloneClasses().size() > 0)
			selectedClass = new ArrayList<CloneClass>(
					selectedVersion.getVisibleCloneClasses().values()).get(0);
		else {
			selectedClass = null;
		}
		updateTables(true, true);
		tVersions.setSelection(0);
		tClasses.setSelection(0);
	}

	/**
	 * Refreshes the fragment table for the selected clone class and, if
	 * requested, rebuilds the version and class tables.
	 */
	private void updateTables(boolean updateRevisions, boolean updateClasses) {
		if (updateRevisions) {
			tVersions.removeAll();
			for (Version r : revisions) {
				if (!r.isVisible()) {
					continue;
				}
				int type1 = 0, type2 = 0, type3 = 0;
				// Only types 1 to 3 are tallied; other types count toward #Classes but toward no
				// type column.
				for (CloneClass cc : r.getVisibleCloneClasses().values()) {
					if (cc.getType() == 1) {
						type1++;
					}
					else if (cc.getType() == 2) {
						type2++;
					}
					else if (cc.getType() == 3) {
						type3++;
					}
				}
				TableItem ti = new TableItem(tVersions, SWT.NONE);
				ti.setText(0, "" + r.getID());
				// Shows only the segment after the last '/', e.g. "a/b/v3" gives "v3"; with no '/'
				// the index is -1 and the whole path is shown.
				ti.setText(1, r.getPath().substring(r.getPath().lastIndexOf('/') + 1));
				ti.setText(2, "" + r.getVisibleCloneClasses().size());
				ti.setText(3, "" + type1);
				ti.setText(4, "" + type2);
				ti.setText(5, "" + type3);
				ti.setText(6, "" + r.getVisibleFragments().size());
				TableAnnotationColumnSupport.fillTableItem(ti, r);
			}
			for (int i = 0; i < tVersions.getColumnCount(); i++) {
				tVersions.getColumn(i).pack();
			}
			tVersions.setSortColumn(tVersions.getColumns()[0]);
			tVersions.setSortDirection(SWT.UP);
		}
		// The class table is left unchanged when no version is selected or that version is hidden.
		if (updateClasses && selectedVersion != null && selectedVersion.isVisible()) {
			tClasses.removeAll();
			for (CloneClass c : new ArrayList<CloneClass>(
					selectedVersion.getVisibleCloneClasses().values())) {
				TableItem ti = new TableItem(tClasses, SWT.NONE);
				ti.setText(0, "" + c.getID());
				ti.setText(1, "" + c.getType());
				// Length is read from the first visible fragment, so each listed class needs at
				// least one visible fragment.
				ti.setText(2, ""
						+ c.getVisibleFragments().get(0).getLength());	
				ti.setText(3, "" + c.getVisibleFragments().size());
				if (!Cyclone.isRelease()) {
					ti.setText(4, ""
							+ c.getVisibleFragments().get(0).getAlphabetSize());
					ti.setText(5, "" + c.getDistance());
				}
				TableAnnotationColumnSupport.fillTableItem(ti, c);
			}
			for (int i = 0; i < tClasses.getColumnCount(); i++) {
				tClasses.getColumn(i).pack();
			}
			tClasses.setSortColumn(tClasses.getColumns()[0]);
			tClasses.setSortDirection(SWT.UP);
		}
		// The fragment table is always cleared, so it stays empty when the selected class is null
		// or hidden.
		tFragments.removeAll();
		if (selectedClass != null && selectedClass.isVisible()) {
			for (Fragment f : selectedClass.getVisibleFragments()) {
				TableItem ti = new TableItem(tFragments, SWT.NONE);
				ti.setText(0, "" + f.getID());
				ti.setText(1, f.getFile());
				if (!Cyclone.isRelease()) {
					ti.setText(2, "" + f.getAlphabetSize());
				}
				TableAnnotationColumnSupport.fillTableItem(ti, f);
			}
			for (int i = 0; i < tFragments.getColumnCount(); i++) {
				tFragments.getColumn(i).pack();
			}
		}
		// Each rebuild resets the indicator to ID ascending, so the next header click sorts that
		// column descending (see sort).
		tFragments.setSortColumn(tFragments.getColumns()[0]);
		tFragments.setSortDirection(SWT.UP);
	}

	@Override
	public void classSelectionChanged(CloneClass c) {
		// The selection comes from elsewhere, so the version switches to the class's own revision
		// before the class table is rebuilt. Rows are then matched by the ID parsed from column 0.
		selectedVersion = c.getRevision();
		selectedClass = c;
		updateTables(false, true);
		for (int i = 0; i < tClasses.getItemCount(); i++) {
			if (Integer.parseInt(tClasses.getItem(i).getText(0)) == selectedClass.getID()) {
				tClasses.setSelection(i);
				break;
			}
		}
		for (int i = 0; i < tVersions.getItemCount(); i++) {
			if (Integer.parseInt(tVersions.getItem(i).getText(0)) == selectedVersion.getID()) {
				tVersions.setSelection(i);
				break;
			}
		}
	}
	
	public void onVersionSelectionChanged() {
		// The version ID is read from the selected row's first column; if no version matches,
		// selectedVersion keeps its earlier value.
		int vID = Integer
				.parseInt(tVersions.getSelection()[0].getText(0));
		for (Version r : revisions) {
			if (r.getID() == vID) {
				selectedVersion = r;
			}
		}
		if (selectedVersion.getVisibleCloneClasses().size() > 0)
			selectedClass = new ArrayList<CloneClass>(
					selectedVersion.getVisibleCloneClasses().values()).get(0);
		else {
			selectedClass = null;
		}
		updateTables(false, true);
		// The class table was just rebuilt, so row 0 corresponds to the first visible class chosen
		// above.
		tClasses.setSelection(0);
	}
	
	public void onClassSelectionChanged() {
		int cID = Integer
				.parseInt(tClasses.getSelection()[0].getText(0));
		selectedClass = selectedVersion.getCloneClass(cID);
		// Only the fragment table is refreshed; this panel is passed to the Controller as the
		// source of the change.
		updateTables(false, false);
		Controller.classSelectionChanged(selectedClass, this);
	}
	
	public void onFragmentSelectionChanged() {
		int fID = Integer
				.parseInt(tFragments.getSelection()[0].getText(0));
		// If no visible fragment has the selected ID, selectedFragment keeps its earlier value.
		for (Fragment f : selectedClass.getVisibleFragments()) {
			if (f.getID() == fID) {
				selectedFragment = f;
			}
		}
		Controller.fragmentSelectionChanged(selectedFragment);
	}
	
	@Override
	public void elementChanged(AbstractModelEntity e) {
		// A Version change rebuilds all three tables and a CloneClass change rebuilds classes and
		// fragments. Any other entity refreshes only the fragment table.
		updateTables(e instanceof Version, e instanceof Version || e instanceof CloneClass);
	}

}
