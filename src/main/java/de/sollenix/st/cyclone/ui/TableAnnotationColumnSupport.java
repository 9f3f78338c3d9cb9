/*
 * Adds an editable, sortable "Annotation" column to an SWT table and copies the text typed into it
 * to a model entity's annotation. A mouse-down listener records the click position, and the
 * selection listener uses it to decide whether to open an in-place Text editor. Each edit updates
 * the cell, the entity and the Controller. Clicking the header re-creates the rows in sorted
 * order.
 */
package de.sollenix.st.cyclone.ui;

import de.sollenix.st.cyclone.clones.AbstractModelEntity;
import de.sollenix.st.cyclone.control.ChangeListener;
import de.sollenix.st.cyclone.control.Controller;

import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class TableAnnotationColumnSupport {

	/**
	 * @param t the table to search
	 * @return the index of the annotation column, or -1 if there is no such column.
	 */
	public static int getAnnotationColumn(Table t) {
		// Matches the header text exactly and returns the first column so named.
		for (int i=0; i<t.getColumnCount();i++)
			if (t.getColumn(i).getText().equals("Annotation"))
				return i;
		return -1;
	}
	
	/**
	 * Supplies the entity that edits apply to; it is queried on every keystroke, not when the
	 * editor opens.
	 */
	public static interface SelectedElementSingleton {
		public AbstractModelEntity getSelection();
	}
	
	
	public static void addAnnotationSupport(
			Table t, 
			final SelectedElementSingleton el,
			final ChangeListener ignore) {
		Listener sortListener = new Listener() {

			public void handleEvent(Event e) {
				TableColumn column = (TableColumn) e.widget;
		        Table t = column.getParent();
		        TableItem[] items = t.getItems();
		        int index = 0;
		        for (TableColumn tc: t.getColumns()) {
		            if (tc == column) break;
		            index++;
		        }
		        // A table's sort direction starts as SWT.NONE, so the first click sorts ascending
		        // and sets UP, the next sorts descending and sets DOWN.
		        items = sort(items, index, t.getSortDirection() == SWT.UP);
		        // Each old row is disposed and a copy appended at the end, so the rows end up in
		        // sorted order; only cell texts carry over, and disposing a row also disposes an
		        // editor open on it.
		        for (TableItem ti: items) {
		            String[] values = new String[t.getColumnCount()]; 
		            for(int k=0; k<values.length; k++) values[k] = ti.getText(k);
		            ti.dispose();      
		            TableItem item = new TableItem(t, SWT.NONE);
		            item.setText(values);
		        }
		        if (t.getSortDirection() == SWT.UP) t.setSortDirection(SWT.DOWN);
		        else t.setSortDirection(SWT.UP);
		        t.setSortColumn(column);
			}
		};
		
		TableColumn col = new TableColumn(t, SWT.NONE);
		col.setText("Annotation");
		col.addListener(SWT.Selection, sortListener);
		
		final TableEditor editor = new TableEditor(t);
		editor.horizontalAlignment = SWT.LEFT;
		editor.grabHorizontal = true;
		editor.minimumWidth = 50;
		// Looked up after the column is added, so it is that column's index unless an earlier
		// column already bears the name.
		final int EDITABLECOLUMN = getAnnotationColumn(t);
		
		final Point p = new Point(0, 0);
		
		t.addListener(SWT.MouseDown, new Listener() {
			public void handleEvent(Event e) {
				p.x = e.x;
				p.y = e.y;
			}
		});
		
		t.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Clean up any previous editor control
				Control oldEditor = editor.getEditor();
				if (oldEditor != null)
					oldEditor.dispose();
				// Identify the selected row
				TableItem item = (TableItem) e.item;
				if (item == null)
					return;
				// The control that will be the editor must be a child of
				// the Table
				// we have to hope we clicked on the right column
				int w = 0;
				for (int i = 0; i < EDITABLECOLUMN; i++)
					w += t.getColumn(i).getWidth();
				// w sums the widths left of the annotation column; with widths 100 and 80, a click
				// at x 150 opens no editor.
				if (p.x < w)
					return;
				final Text newEditor = new Text(t, SWT.NONE);
				newEditor.setText(item.getText(EDITABLECOLUMN));
				newEditor.addModifyListener(new ModifyListener() {
					public void modifyText(final ModifyEvent me) {
						Text text = (Text) editor.getEditor();
						editor.getItem().setText(
								EDITABLECOLUMN,
								text.getText());
						// Each keystroke writes the text to the cell and to the selected entity,
						// then reports the change to the Controller with the given listener as
						// ignore.
						el.getSelection().setAnnotation(
								text.getText());

						Controller.elementChanged(el.getSelection(), ignore);
					}
				});
				newEditor.selectAll();
				newEditor.setFocus();
				editor.setEditor(newEditor, item, EDITABLECOLUMN);
				// The editor goes with its row when the table is refilled or sorted.
				item.addListener(SWT.Dispose, new Listener() {
					public void handleEvent(Event de) {
						newEditor.dispose();
					}
				});
			}
		});
	}

	/**
	 * Requires a column titled "Annotation", as added by addAnnotationSupport.
	 */
	public static void fillTableItem(TableItem item, AbstractModelEntity el) {
		item.setText(getAnnotationColumn(item.getParent()),el.getAnnotation());
	}
	
	private static TableItem[] sort(final TableItem[] items, final int pos, final boolean up) {
        Comparator<TableItem> c = new Comparator<TableItem>() {
            public int compare(TableItem a, TableItem b) {
                // Compares plain strings, so "10" sorts before "9"; Arrays.sort keeps equal rows
                // in their old order.
                return up ? -a.getText(pos).compareTo(b.getText(pos)) : a.getText(pos).compareTo(b.getText(pos));
            }
        };
        Arrays.sort(items, c);
        return items;
    }


}
