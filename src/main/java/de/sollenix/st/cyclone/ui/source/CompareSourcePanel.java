/*
 * Shows two versions of clone code side by side, with a line or token diff between them, and lets
 * the user move through clone classes and their fragments. The constructor builds a toolbar, an
 * annotation field, a fragment table and two SourceCodePanels joined by a MappingPanel. Each
 * selection reaches classSelectionChanged, which rebuilds the source contexts, the table and the
 * fragment iterator and then calls displayFragment. displayFragment draws the left and right sides
 * for the current Mode and then aligns the two panels. The navigation buttons do not change the
 * view directly: they move cIterator or pick a class and pass it to
 * Controller.classSelectionChanged.
 */
package de.sollenix.st.cyclone.ui.source;

import de.sollenix.st.cyclone.Cyclone;
import de.sollenix.st.cyclone.clones.AbstractModelEntity;
import de.sollenix.st.cyclone.clones.CloneClass;
import de.sollenix.st.cyclone.clones.CloneEvolutionGraph;
import de.sollenix.st.cyclone.clones.CloneStatistics;
import de.sollenix.st.cyclone.clones.Fragment;
import de.sollenix.st.cyclone.clones.SourceContext;
import de.sollenix.st.cyclone.control.ChangeListener;
import de.sollenix.st.cyclone.control.ClassSelectionListener;
import de.sollenix.st.cyclone.control.CloneEvolutionGraphListener;
import de.sollenix.st.cyclone.control.Controller;
import de.sollenix.st.cyclone.io.SVNReader;
import de.sollenix.st.cyclone.system.SourceFile;
import de.sollenix.st.cyclone.ui.Console;
import de.sollenix.st.cyclone.ui.CycloneFrame;
import de.sollenix.st.cyclone.ui.Dialog;
import de.sollenix.st.cyclone.ui.TableAnnotationColumnSupport;
import de.sollenix.st.cyclone.util.Diff;

import difflib.Delta;
import difflib.DiffUtils;
import difflib.Patch;

import edu.tum.cs.scanner.IToken;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Displays a Clone Class side by side together with the fragment mapping
 * 
 */
public class CompareSourcePanel extends Composite implements
		ClassSelectionListener, CloneEvolutionGraphListener, ChangeListener {

	/**
	 * To support changes highlighting one can select the elements to diff, like
	 * #LINE or #TOKEN
	 * 
	 */
	public static enum ChangeMode {
		/**
		 * LINE diffs whole lines with DiffUtils and marks them with background colours, strokes
		 * and mappings; TOKEN diffs scanner tokens with Diff and colours single tokens.
		 */
		LINE, TOKEN;
	}

	/**
	 * changes to the selected clonefragment can be visualized in
	 * <ul>
	 * <li>FORWARD: {@link Fragment#getDescendant()} is displayed on the right
	 * </li>
	 * <li>BACKWARD: the previous version of the fragment is displayed on the
	 * left</li>
	 * <li>SINGLE: compares the first fragment of the selected clone class with
	 * another fragment of the same clone class</li>
	 * </ul>
	 * 
	 */
	private static enum Mode {
		FORWARD, BACKWARD, SINGLE;
	}

	private static final long serialVersionUID = 0L;

	private ToolItem buttonSVNLog;

	private ToolItem buttonNextCloneClass;

	private ToolItem buttonPrevCloneClass;

	private ToolItem buttonPrevChangedCloneClass;

	private ToolItem buttonNextChangedCloneClass;

	private ToolItem buttonPrevInconsistentCloneClass;

	private ToolItem buttonNextInconsistentCloneClass;

	private ToolItem buttonPrevConsistentCloneClass;

	private ToolItem buttonNextConsistentCloneClass;

	private ToolItem buttonNextFragment;

	private ToolItem buttonPrevFragment;

	private ToolItem buttonModeForward;

	private ToolItem buttonModeSingle;

	private ToolItem buttonModeBackward;

	private ToolItem buttonRandomCC;

	private Text textAnnotation;

	private Label labelLeft;

	private Label labelRight;

	private Label labelType;

	private SashForm form;

	private Table tableFragments;

	private Random randomGenerator;

	/**
	 * Starts as SINGLE so that it matches buttonModeSingle, which the constructor creates already
	 * checked.
	 */
	private Mode mode = Mode.SINGLE;

	private ChangeMode changeMode = ChangeMode.TOKEN;

	/**
	 * While a class is shown, the element this iterator returned last is that class, so
	 * nextIndex() is the index just after it. The navigation methods and updateCCButtons depend on
	 * this.
	 */
	private ListIterator<CloneClass> cIterator = null;

	/**
	 * While a class is shown, the element this iterator returned last is the fragment on display,
	 * so hasPrevious and hasNext decide the fragment buttons.
	 */
	private ListIterator<Fragment> fIterator = null;

	/**
	 * Keyed by fragment ID and refilled for each selected class; a fragment whose context is not
	 * valid maps to null, which leaves its panel empty.
	 */
	private HashMap<Integer, SourceContext> sourceContexts = new HashMap<Integer, SourceContext>();

	private List<CloneClass> cloneClasses = null;

	private SourceCodePanel leftSourcePanel = null;

	private SourceCodePanel rightSourcePanel = null;

	private MappingPanel mappingPanel = null;

	private CloneClass cloneclass;
	/**
	 * The last fragment passed to displayFragment; modeChanged shows it again in the new mode.
	 */
	private Fragment fragment;

	/**
	 * Main constructor for CompareSourcePanel
	 * 
	 * @param owner
	 *            the {@link TabItem} of the panel
	 */
	public CompareSourcePanel(TabItem owner) {
		super(owner.getParent(), SWT.NONE);
		owner.setControl(this);
		this.randomGenerator = new Random();
		GridLayout gl = new GridLayout();
		gl.numColumns = 1;
		this.setLayout(gl);
		ToolBar tb = new ToolBar(this, SWT.NONE);

		// The three mode buttons stay disabled until a clone class is selected, because
		// displayFragment needs a current fragment.
		buttonModeBackward = createButton(tb, SWT.CHECK, "modeBackward.png",
				new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						mode = Mode.BACKWARD;
						modeChanged();
					}
				});
		buttonModeBackward.setEnabled(false);
		buttonModeSingle = createButton(tb, SWT.CHECK, "modeSingle.png",
				new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						mode = Mode.SINGLE;
						modeChanged();
					}
				});
		buttonModeSingle.setEnabled(false);
		buttonModeSingle.setSelection(true);
		buttonModeForward = createButton(tb, SWT.CHECK, "modeForward.png",
				new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						mode = Mode.FORWARD;
						modeChanged();
					}
				});
		buttonModeForward.setEnabled(false);
		new ToolItem(tb, SWT.SEPARATOR);
		ToolItem buttonAlign = new ToolItem(tb, SWT.PUSH);
		buttonAlign.setImage(CycloneFrame.getImage("align.png"));
		buttonAlign.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				adjust();
			}
		});

		// The bounds toggle and the SVN log button exist only outside release builds, so
		// buttonSVNLog can be null and every use of it checks that first.
		if (!Cyclone.isRelease()) {
			final ToolItem buttonShowFragmentBounds = new ToolItem(tb,
					SWT.CHECK);
			buttonShowFragmentBounds.setImage(CycloneFrame.getImage("bounds.png"));
			buttonShowFragmentBounds.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					leftSourcePanel.setShowFragmentBounds(buttonShowFragmentBounds.getSelection());
					rightSourcePanel.setShowFragmentBounds(buttonShowFragmentBounds.getSelection());
				}
			});
			new ToolItem(tb, SWT.SEPARATOR);
			buttonSVNLog = addPushButton(tb, "svnlog.png",
					"Show SVN log message.", new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							showSVNLog();
						}
					});
		}
		new ToolItem(tb, SWT.SEPARATOR);
		buttonPrevInconsistentCloneClass = addPushButton(tb,
				"prevInconsistentClass.png",
				"Go to previous inconsistently changed clone class.",
				new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						prevChangedCloneClass(true, false);
					}
				});
		buttonPrevConsistentCloneClass = addPushButton(tb,
				"prevConsistentClass.png",
				"Go to previous consistently changed clone class.",
				new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						prevChangedCloneClass(false, true);
					}
				});
		buttonPrevChangedCloneClass = addPushButton(tb, "prevChangedClass.png",
				"Go to previous changed clone class.", new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						prevChangedCloneClass(true, true);
					}
				});

		buttonPrevCloneClass = addPushButton(tb, "prevClass.png",
				"Go to previous clone class.", new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						previousCloneClass();
					}
				});

		new ToolItem(tb, SWT.SEPARATOR);

		buttonPrevFragment = addPushButton(tb, "prevFragment.png",
				"Go to previous fragment.", new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						previousFragment();
					}
				});
		buttonNextFragment = addPushButton(tb, "nextFragment.png",
				"Go to next fragment.", new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						nextFragment();
					}
				});
		new ToolItem(tb, SWT.SEPARATOR);
		buttonNextCloneClass = addPushButton(tb, "nextClass.png",
				"Go to next clone class.", new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						nextCloneClass();
					}
				});
		buttonNextChangedCloneClass = addPushButton(tb, "nextChangedClass.png",
				"Go to next changed clone class.", new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						nextChangedCloneClass(true, true);
					}
				});
		buttonNextConsistentCloneClass = addPushButton(tb, "nextConsistentClass.png",
				"Go to next consistently changed clone class.", new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						nextChangedCloneClass(false, true);
					}
				});
		buttonNextInconsistentCloneClass = addPushButton(tb, "nextInconsistentClass.png",
				"Go to next inconsistently changed clone class.", new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						nextChangedCloneClass(true, false);
					}
				});

		buttonRandomCC = addPushButton(tb, "randomClass.png",
				"Go to a random class of the current version",
				new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						randomCloneClass();
					}
				});

		Composite panelAnnotation = new Composite(this, SWT.NONE);
		GridLayout pagl = new GridLayout();
		pagl.numColumns = 3;
		panelAnnotation.setLayout(pagl);

		Label labelAnnotation = new Label(panelAnnotation, SWT.NONE);
		labelAnnotation.setText("Clone Class Annotation: ");
		this.textAnnotation = new Text(panelAnnotation, SWT.BORDER);
		// adjustLabels sets cloneclass before it fills this field, so the event its setText fires
		// finds equal text and writes nothing back. Only real edits reach setAnnotation and
		// Controller.elementChanged.
		this.textAnnotation.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (cloneclass != null
						&& !textAnnotation.getText().equals(
								cloneclass.getAnnotation())) {
					cloneclass.setAnnotation(textAnnotation.getText());
					Controller.elementChanged(cloneclass, CompareSourcePanel.this);
				}
			}
		});
		labelAnnotation.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false,
				false));
		this.textAnnotation.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true,
				false));
		panelAnnotation.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true,
				false));

		tb.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, false));

		this.form = new SashForm(this, SWT.VERTICAL);
		this.form.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// The two panes of the vertical sash are the fragment table and the comparison area;
		// adjustLabels later resizes them to fit the table.
		this.tableFragments = new Table(form, SWT.HIDE_SELECTION);
		final String[] titles = { "View", "ID", "Start Line", "End Line",
				"Start Column", "End Column", "Length", "File" };
		for (int i = 0; i < titles.length; i++) {
			TableColumn column = new TableColumn(tableFragments, SWT.NONE);
			column.setText(titles[i]);
		}
		tableFragments.setLinesVisible(true);
		tableFragments.setHeaderVisible(true);
		TableAnnotationColumnSupport.addAnnotationSupport(tableFragments,
				new TableAnnotationColumnSupport.SelectedElementSingleton() {
					@Override
					public AbstractModelEntity getSelection() {
						// the fragment of the edited row, found by the ID in column 1
						return cloneclass.getRevision().getFragment(Integer.parseInt(
								tableFragments.getSelection()[0].getText(1)));
					}
					
				}, this);
		tableFragments.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false, 5, 1));

		Composite comp = new Composite(this.form, SWT.NULL);
		GridLayout glf = new GridLayout();
		glf.numColumns = 5;
		comp.setLayout(glf);
		// The row of labels fills the five grid columns: labelLeft spans 2, labelType 1 and
		// labelRight 2.
		this.labelLeft = new Label(comp, SWT.NONE);
		this.labelLeft.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false, 2, 1));

		this.labelType = new Label(comp, SWT.CENTER);
		this.labelType.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false,
				false));
		this.labelType.setBackground(getDisplay().getSystemColor(
				SWT.COLOR_RED));

		this.labelRight = new Label(comp, SWT.NONE);
		this.labelRight
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2,
						1));

		// Children fill the grid in the order they are created, so left panel, mapping panel and
		// right panel must be built in this order.
		this.leftSourcePanel = new SourceCodePanel(comp);
		// rightSourcePanel is still null at this point, so the panels are handed over again
		// through setSourcePanels once both exist.
		this.mappingPanel = new MappingPanel(comp, leftSourcePanel,
				rightSourcePanel);
		this.mappingPanel
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		this.rightSourcePanel = new SourceCodePanel(comp);

		mappingPanel.setSourcePanels(leftSourcePanel, rightSourcePanel);
		leftSourcePanel.setMappingPanel(mappingPanel);
		rightSourcePanel.setMappingPanel(mappingPanel);
		form.setWeights(new int[] { 15, 85 });
		Controller.addChangeListener(this);
		// cIterator is still null here, so this call disables every clone class navigation button.
		updateCCButtons();
	}

	/**
	 * Creates a disabled push button with an image and a tooltip attached
	 * 
	 * @param tb
	 *            base toolbar
	 * @param imageName
	 *            png resource to display as the button symbol
	 * @param tooltip
	 *            the tooltip for the button (displayed only on mouse over)
	 * @param a
	 *            the selection listener attached to the button
	 * @return the created tool item
	 */
	private ToolItem addPushButton(ToolBar tb, String imageName,
			String tooltip, SelectionAdapter a) {
		// Each push button starts disabled; updateCCButtons, classSelectionChanged and
		// cloneEvolutionGraphChanged enable it later.
		ToolItem t = new ToolItem(tb, SWT.PUSH);
		t.setImage(CycloneFrame.getImage(imageName));
		t.setEnabled(false);
		t.setToolTipText(tooltip);
		t.addSelectionListener(a);
		return t;
	}

	@Override
	public void classSelectionChanged(CloneClass cc) {
		buttonPrevCloneClass.setEnabled(false);
		buttonModeSingle.setEnabled(cc != null);
		buttonModeForward.setEnabled(cc != null);
		buttonModeBackward.setEnabled(cc != null);
		// cc must be an element of cloneClasses. The loop below stops only on it, which leaves
		// cIterator just after cc, as the navigation methods require.
		this.cIterator = cloneClasses.listIterator();
		CloneClass temp = cIterator.next();
		// Previous is enabled only when cc is not the first class of the list.
		this.buttonPrevCloneClass.setEnabled(!temp.equals(cc));

		while (!temp.equals(cc)) {
			temp = cIterator.next();
		}

		loadFragments(cc);

		adjustLabels(cc);
		// The table and the SINGLE skip below both need at least two visible fragments.
		this.fIterator = cc.getVisibleFragments().listIterator();
		if (mode == Mode.SINGLE) {
			// the left sourcePanel always shows the first fragment,
			// thus, we skip it
			fIterator.next();
		}

		// Example with visible fragments [A, B, C]: in SINGLE mode A is skipped and f is B; in the
		// other modes f is A.
		Fragment f = fIterator.next();
		labelType.setText(String.valueOf(cc.getID())); //$NON-NLS-1$
		// Green grows with the clone type: type 1 gives (255, 0, 0), type 2 gives (255, 127, 0)
		// and type 3 gives (255, 254, 0). Type 0, a class without a type attribute, gets the red
		// of type 1. A type of 4 or more would push green past 255, which SWT rejects.
		labelType.setBackground(new Color(getDisplay(), 255, Math.max(0, (cc.getType() - 1) * 127), 0));
		displayFragment(f);

		// The previous, hasPrevious, next sequence returns f again and moves back, checks whether
		// a fragment lies before f, and then moves forward so the cursor sits after f again. For
		// [A, B] outside SINGLE mode, previous returns A and hasPrevious is false.
		buttonNextFragment.setEnabled(fIterator.hasNext());
		fIterator.previous();
		buttonPrevFragment.setEnabled(fIterator.hasPrevious());
		fIterator.next();
		updateCCButtons();
		// getCloneClasses of the revision is a map, as randomCloneClass shows; with a single class
		// there is nothing else to jump to.
		buttonRandomCC.setEnabled(cloneclass.getRevision().getCloneClasses().size() > 1);
	}

	@Override
	public void elementChanged(AbstractModelEntity e) {
		// Any model change, such as an annotation edited in the table or another view, rebuilds
		// the annotation field and the table for the shown class.
		if (cloneclass != null) {
			adjustLabels(cloneclass);
		}
	}

	@Override
	public void cloneEvolutionGraphChanged(CloneEvolutionGraph g) {
		// The list holds the clone classes of every version of the graph, and all class navigation
		// runs over it by index.
		this.cloneClasses = CloneStatistics.getAllClasses(g.getVersions());
		this.cIterator = cloneClasses.listIterator();
		this.buttonNextCloneClass.setEnabled(false);
		this.buttonNextFragment.setEnabled(false);
		this.buttonPrevCloneClass.setEnabled(false);
		this.buttonPrevFragment.setEnabled(false);
		if (cloneClasses.isEmpty()) {
			// Without a class the view returns to its state before the first Open, so nothing
			// typed here reaches the class of the previous RCF.
			cloneclass = null;
			cIterator = null;
			updateCCButtons();
			buttonModeBackward.setEnabled(false);
			buttonModeSingle.setEnabled(false);
			buttonModeForward.setEnabled(false);
			buttonRandomCC.setEnabled(false);
			if (buttonSVNLog != null)
				buttonSVNLog.setEnabled(false);
			textAnnotation.setText("");
			tableFragments.removeAll();
			labelLeft.setText("");
			labelRight.setText("");
			labelType.setText("");
			labelType.setBackground(getDisplay().getSystemColor(SWT.COLOR_RED));
			mappingPanel.clearMappings();
			leftSourcePanel.setSourceContext(null);
			rightSourcePanel.setSourceContext(null);
			return;
		}
		// Passes the first class of the new graph to the Controller.
		nextCloneClass();
	}

	public void setChangeMode(ChangeMode m) {
		// When no class is shown the new mode is not stored at all, so the panel keeps its old
		// change mode.
		if (changeMode != m && cloneclass != null) {
			changeMode = m;
			modeChanged();
		}
	}

	private void adjust() {
		// The panel that shows the selected fragment is aligned first, and the other panel scrolls
		// to its top index. That is the right panel when moving backward and the left panel when
		// moving forward. In SINGLE mode each panel aligns to its own fragment.
		if (mode == Mode.BACKWARD) {
			rightSourcePanel.adjust();
			leftSourcePanel.adjust(rightSourcePanel.getTopIndex());
		} else if (mode == Mode.SINGLE) {
			leftSourcePanel.adjust();
			rightSourcePanel.adjust();
		} else if (mode == Mode.FORWARD) {
			leftSourcePanel.adjust();
			rightSourcePanel.adjust(leftSourcePanel.getTopIndex());
		}
		// The mapping lines join rows of both panels, so they are drawn again after the panels
		// scroll.
		mappingPanel.redraw();
	}

	/**
	 * update the annotation text and the fragment table after a change of
	 * the clone class to cc
	 * 
	 * @param cc
	 *            the new clonecass
	 */
	private void adjustLabels(CloneClass cc) {
		// Must come before setText, so the modify listener compares against the new class and does
		// not copy this text into the old one.
		cloneclass = cc;
		this.textAnnotation.setText(cc.getAnnotation());
		this.tableFragments.removeAll();
		for (Fragment f : cc.getVisibleFragments()) {
			TableItem ti = new TableItem(tableFragments, SWT.NONE);
			ti.setText(0, ""); // image set when the fragment is displayed //$NON-NLS-1$
			ti.setText(1, String.valueOf(f.getID()));
			ti.setText(2, String.valueOf(f.getStartLine()));
			ti.setText(3, String.valueOf(f.getEndLine()));
			ti.setText(4, String.valueOf(f.getStartColumn()));
			ti.setText(5, String.valueOf(f.getEndColumn()));
			ti.setText(6, String.valueOf(f.getLength()));
			ti.setText(7, String.valueOf(f.getFile()));
			TableAnnotationColumnSupport.fillTableItem(ti, f);
		}

		// Rows 0 and 1 get the default arrows of SINGLE mode: the first fragment on the left and
		// the second on the right. The table must therefore have at least two rows.
		this.tableFragments.getItem(0).setImage(0,
				CycloneFrame.getImage("leftArrow.png"));
		this.tableFragments.getItem(1).setImage(0,
				CycloneFrame.getImage("rightArrow.png"));

		for (int i = 0; i < tableFragments.getColumnCount(); i++) {
			tableFragments.getColumn(i).pack();
		}

		// A height of 0 means the form is not laid out yet, and the guard avoids dividing by it.
		// Example: a table 120 px high in a form 600 px high gives 120 * 100 / 600 = 20, so the
		// weights become {20, 80}. The table share never exceeds 60.
		if (form.getSize().y > 0) {
			final int desiredHeight = Math.min(60, tableFragments
					.computeSize(SWT.DEFAULT, SWT.DEFAULT).y
					* 100 / form.getSize().y);
			form.setWeights(new int[] { desiredHeight, 100 - desiredHeight });
		}
		layout();
	}

	/**
	 * Create a button
	 * 
	 * @param t
	 *            base toolbar
	 * @param type
	 *            SWT type of button SWT PUSH CHECK RADIO etc
	 * @param imageName
	 *            png resource to display as the button symbol
	 * @param s
	 *            the selection
	 * @return the Toolitem
	 */
	private ToolItem createButton(ToolBar t, int type, String imageName,
			SelectionAdapter s) {
		// Unlike addPushButton, this leaves the button enabled; the constructor disables the mode
		// buttons itself.
		ToolItem button = new ToolItem(t, type);
		button.setImage(CycloneFrame.getImage(imageName));
		button.addSelectionListener(s);
		return button;
	}

	/**
	 * Displays the fragment according to the current mode.
	 * 
	 * @param f
	 *            selected fragment
	 */
	private void displayFragment(Fragment f) {
		// The fragment is kept so modeChanged can redisplay it.
		fragment = f;
		// Every branch below resets the highlights and mappings before it draws new ones.
		if (mode == Mode.BACKWARD) {
			displayFragmentBackward(f);
		} else if (mode == Mode.FORWARD) {
			displayFragmentForward(f);
		} else {
			displayFragmentSingle(f);
		}
		adjust();
	}

	/**
	 * Shows the previous version of the fragment and the fragment
	 * 
	 * @param f
	 *            displayed fragment
	 */
	private void displayFragmentBackward(Fragment f) {
		// The row of f gets the double arrow, since f is shown on the right and diffed against the
		// left; every other row loses its arrow.
		for (int i = 0; i < tableFragments.getItemCount(); i++) {
			if (tableFragments.getItem(i).getText(1)
					.equals(String.valueOf(f.getID()))) {
				tableFragments.getItem(i).setImage(0,
						CycloneFrame.getImage("leftRightArrow.png"));
			} else {
				tableFragments.getItem(i).setImage(0, null);
			}
		}
		this.leftSourcePanel.clearHighlight();
		this.rightSourcePanel.clearHighlight();
		this.mappingPanel.clearMappings();

		this.rightSourcePanel.setSourceContext(sourceContexts.get(f.getID()));
		this.labelRight.setText(f.getFile());
		// A first revision has nothing before it, so the left panel stays empty and no diff is
		// run.
		if (f.getCloneClass().getRevision().previous() == null) {
			this.leftSourcePanel.setSourceContext(null);
			this.labelLeft.setText("No previous version available");
			return;
		}
		String changesFilename = f.getCloneClass().getRevision()
				.getChangesFilename();
		changesFilename = Cyclone.makeNativePath(changesFilename);
		// An ancestor is used only when its revision lies directly before f's revision; an older
		// ancestor sends the lookup to the file path below.
		Fragment a = f.getAncestors().isEmpty() ? null : f.getAncestors().get(
				0);
		if (a != null
				&& a.getCloneClass().getRevision().next().equals(
						f.getCloneClass().getRevision())) {
			this.leftSourcePanel.setSourceContext(new SourceContext(a));
			this.labelLeft.setText(a.getFile());
		} else {
			String relocateFrom = null;
			String relocateTo = null;
			// The changes file of f's own revision lists changes against the previous revision.
			// Each line is split on spaces, and an "R" line is read as old path and new path. Only
			// a line whose new path is inside f's file counts, and when several match the last one
			// wins. If the file cannot be read, no rename is applied.
			try {
				BufferedReader r = new BufferedReader(new FileReader(
						changesFilename));
				String line = r.readLine();
				while (line != null) {
					String tokens[] = line.split(" "); //$NON-NLS-1$
					if (tokens[0].equals("R") && f.getFile().contains(tokens[2])) { //$NON-NLS-1$
						relocateFrom = tokens[1];
						relocateTo = tokens[2];
					}
					line = r.readLine();
				}
				r.close();
			} catch (IOException e) {
				Console.error("I cannot read changes from " + changesFilename);
			}
			// Puts the previous revision's root in front of the part of f's path below its own
			// revision root. Example: revision root "/data/r12", previous root "/data/r11" and
			// file "/data/r12/src/A.java" give "/data/r11/src/A.java". A matched rename then
			// replaces the new name with the old one.
			String filename = f.getCloneClass().getRevision().previous()
					.getPath()
					+ f.getFile().substring(
							f.getCloneClass().getRevision().getPath().length());
			if (relocateTo != null) {
				filename = filename.replace(relocateTo, relocateFrom);
			}

			SourceFile sf = f.getCloneClass().getRevision().previous()
					.getFromPath(filename);
			if (sf == null) {
				this.leftSourcePanel.setSourceContext(null);
				this.labelLeft.setText("No previous version available");
				return;
			}
			this.leftSourcePanel.setSourceContext(new SourceContext(sf));
			this.labelLeft.setText(filename);
		}
		// Runs only when both sides hold a file; each early return above skips the diff.
		highlightChanges();
	}

	/**
	 * The mirror image of displayFragmentBackward: f is on the left, and its descendant or the
	 * file of the next revision is on the right.
	 */
	private void displayFragmentForward(Fragment f) {
		for (int i = 0; i < tableFragments.getItemCount(); i++) {
			if (tableFragments.getItem(i).getText(1)
					.equals(String.valueOf(f.getID()))) {
				tableFragments.getItem(i).setImage(0,
						CycloneFrame.getImage("leftRightArrow.png"));
			} else {
				tableFragments.getItem(i).setImage(0, null);
			}
		}
		this.leftSourcePanel.clearHighlight();
		this.rightSourcePanel.clearHighlight();
		this.mappingPanel.clearMappings();
		this.leftSourcePanel.setSourceContext(sourceContexts.get(f.getID()));

		this.labelLeft.setText(f.getFile());
		if (f.getCloneClass().getRevision().next() == null) {
			this.rightSourcePanel.setSourceContext(null);
			this.labelRight.setText("No next version available");
			return;
		}
		// The changes file belongs to the next revision, since it describes the step from f's
		// revision to that one.
		String changesFilename = f.getCloneClass().getRevision().next()
				.getChangesFilename();
		changesFilename = Cyclone.makeNativePath(changesFilename);
		// The descendant is used only when its revision follows f's revision directly; otherwise
		// the file path is built as below.
		Fragment d = f.getDescendant();
		if (d != null
				&& d.getCloneClass().getRevision().previous().equals(
						f.getCloneClass().getRevision())) {
			this.rightSourcePanel.setSourceContext(new SourceContext(d));
			this.labelRight.setText(d.getFile());
		} else {
			String relocateFrom = null;
			String relocateTo = null;
			try {
				BufferedReader r = new BufferedReader(new FileReader(
						changesFilename));
				String line = r.readLine();
				while (line != null) {
					String tokens[] = line.split(" "); //$NON-NLS-1$
					// Moving forward, the old path of an "R" line is matched against f's file, and
					// the path is then rewritten from old to new. The backward case does the
					// reverse.
					if (tokens[0].equals("R") && f.getFile().contains(tokens[1])) { //$NON-NLS-1$
						relocateFrom = tokens[1];
						relocateTo = tokens[2];
					}
					line = r.readLine();
				}
				r.close();
			} catch (IOException e) {
				Console.error("I cannot read changes from " + changesFilename);
			}
			String filename = f.getCloneClass().getRevision().next().getPath()
					+ f.getFile().substring(
							f.getCloneClass().getRevision().getPath().length());
			if (relocateFrom != null) {
				filename = filename.replace(relocateFrom, relocateTo);
			}
			SourceFile sf = f.getCloneClass().getRevision().next().getFromPath(
					filename);
			if (sf == null) {
				this.labelRight.setText("No next version available");
				this.rightSourcePanel.setSourceContext(null);
				return;
			}

			this.rightSourcePanel.setSourceContext(new SourceContext(sf));
			this.labelRight.setText(filename);
		}
		highlightChanges();
	}

	/**
	 * Displays the first fragment of the clone class in the left and the
	 * fragment f in the right {@link SourceCodePanel}
	 * 
	 * @param f
	 *            fragment shown on the right
	 */
	private void displayFragmentSingle(Fragment f) {
		// In SINGLE mode the first row always stands for the left side. If f is that first
		// fragment itself, its row gets the double arrow.
		this.tableFragments.getItem(0).setImage(0,
				CycloneFrame.getImage("leftArrow.png"));
		for (int i = 0; i < tableFragments.getItemCount(); i++) {
			if (tableFragments.getItem(i).getText(1)
					.equals(String.valueOf(f.getID()))) {
				tableFragments.getItem(i).setImage(0,
						i == 0 ? CycloneFrame.getImage("leftRightArrow.png") : CycloneFrame.getImage("rightArrow.png"));
			} else {
				tableFragments.getItem(i).setImage(0,
						i == 0 ? CycloneFrame.getImage("leftArrow.png") : null);
			}
		}
		this.leftSourcePanel.clearHighlight();
		this.rightSourcePanel.clearHighlight();
		// The empty maps replace any line highlights and strokes left by an earlier line diff, so
		// a token diff does not show them as well.
		this.leftSourcePanel.setHighlightedLines(new HashMap<Integer, Color>());
		this.rightSourcePanel
				.setHighlightedLines(new HashMap<Integer, Color>());
		this.leftSourcePanel.setStrokes(new HashMap<Integer, Color>());
		this.rightSourcePanel.setStrokes(new HashMap<Integer, Color>());

		this.mappingPanel.clearMappings();
		Fragment rf = f.getCloneClass().getVisibleFragments().get(0);

		this.leftSourcePanel.setSourceContext(sourceContexts.get(rf.getID()));
		this.labelLeft.setText(rf.getFile());

		this.rightSourcePanel.setSourceContext(sourceContexts.get(f.getID()));
		this.labelRight.setText(f.getFile());

		// An invalid context for either fragment leaves the sides shown without a diff.
		if (sourceContexts.get(rf.getID()) == null
				|| sourceContexts.get(f.getID()) == null) {
			return;
		}

		if (changeMode == ChangeMode.TOKEN) {
			// Only the tokens of the two fragments are compared, not whole files. diff[0] holds
			// tokens that exist only on the left and diff[1] tokens that exist only on the right.
			Set<IToken>[] diff = Diff.diff(this.leftSourcePanel
					.getFragmentTokens(), this.rightSourcePanel
					.getFragmentTokens());
			setHighlightedTokens(this.leftSourcePanel, diff[0],
					SourceCodePanel.COLOR_DELETION);
			setHighlightedTokens(this.rightSourcePanel, diff[1],
					SourceCodePanel.COLOR_ADDITION);
		} else if (changeMode == ChangeMode.LINE) {
			Patch p = DiffUtils.diff(this.leftSourcePanel.getFragmentLines(),
					this.rightSourcePanel.getFragmentLines());
			setHighlightedLines(p, this.leftSourcePanel.getFragment()
					.getStartLine(), this.rightSourcePanel.getFragment()
					.getStartLine());
		}
	}

	/**
	 * 
	 * Update on {@link #displayFragment(Fragment)} to display all changes
	 * occured between the current files displayed
	 */
	private void highlightChanges() {
		if (changeMode == ChangeMode.TOKEN) {
			// Here the whole files are diffed, since the two sides are different versions of the
			// file.
			Set<IToken>[] diff = Diff.diff(this.leftSourcePanel
					.getFileTokens(), this.rightSourcePanel.getFileTokens());
			setHighlightedTokens(this.leftSourcePanel, diff[0],
					SourceCodePanel.COLOR_DELETION);
			setHighlightedTokens(this.rightSourcePanel, diff[1],
					SourceCodePanel.COLOR_ADDITION);
		} else if (changeMode == ChangeMode.LINE) {
			// The diff runs over whole files, so a start of 1 turns the 0-based delta positions
			// into 1-based line numbers.
			setHighlightedLines(DiffUtils.diff(this.leftSourcePanel
					.getFileLines(), this.rightSourcePanel.getFileLines()), 1,
					1);
		}
	}

	/**
	 * Creates a {@link SourceContext} for each visible fragment of the clone
	 * class; invalid contexts are stored as null
	 * 
	 * @param cc
	 *            the selected cloneClass
	 */
	private void loadFragments(CloneClass cc) {
		// Contexts of the previous class are dropped, so lookups only ever hit fragments of cc.
		sourceContexts.clear();
		for (Fragment f : cc.getVisibleFragments()) {
			assert f != null;
			SourceContext sc = new SourceContext(f);
			sourceContexts.put(f.getID(), sc.isValid() ? sc : null);
		}
	}

	/**
	 * Updates the mode buttons and displays the current fragment in the new
	 * mode.
	 */
	private void modeChanged() {
		// All three check buttons are set again, so only the active mode appears checked after a
		// click.
		buttonModeBackward.setSelection(this.mode == Mode.BACKWARD);
		buttonModeSingle.setSelection(this.mode == Mode.SINGLE);
		buttonModeForward.setSelection(this.mode == Mode.FORWARD);
		// The SVN log only makes sense when the two sides come from different revisions, which
		// holds in FORWARD and BACKWARD but not in SINGLE.
		if (buttonSVNLog != null)
			buttonSVNLog.setEnabled(this.mode != Mode.SINGLE);
		displayFragment(this.fragment);
	}

	/**
	 * Selects the next clone class, if there is one
	 */
	private void nextCloneClass() {
		// At the end of the list this does nothing.
		if (this.cIterator.hasNext()) {
			CloneClass cc = this.cIterator.next();
			Controller.classSelectionChanged(cc, null);
		}
	}

	/**
	 * Displays the next fragment of the selected {@link CloneClass}
	 */
	private void nextFragment() {
		// Moving forward means at least one fragment now lies behind, so Previous can be enabled
		// without checking.
		this.buttonPrevFragment.setEnabled(true);
		Fragment f = this.fIterator.next();
		this.buttonNextFragment.setEnabled(this.fIterator.hasNext());
		displayFragment(f);
	}

	/**
	 * Scans forward from the iterator's position and returns the first matching class, leaving the
	 * iterator just after it. Both flags match any changed class, one flag matches only that kind
	 * of change, and both flags false match nothing, so the scan runs to the end and returns null.
	 */
	private CloneClass findNext(ListIterator<CloneClass> iter,
			boolean inconsitent, boolean consistent) {
		CloneClass cc;
		while (true) {
			if (!iter.hasNext()) {
				return null;
			}
			cc = iter.next();
			if (inconsitent && consistent && cc.isChanged()) {
				break;
			} else if (inconsitent && cc.isInconsistentlyChanged()) {
				break;
			} else if (consistent && cc.isConsistentlyChanged()) {
				break;
			}
		}
		return cc;
	}

	/**
	 * The backward twin of findNext; on a match the iterator is left just before the returned
	 * class.
	 */
	private CloneClass findPrev(ListIterator<CloneClass> iter,
			boolean inconsitent, boolean consistent) {
		CloneClass cc;
		while (true) {
			if (!iter.hasPrevious()) {
				return null;
			}
			cc = iter.previous();
			if (inconsitent && consistent && cc.isChanged()) {
				break;
			} else if (inconsitent && cc.isInconsistentlyChanged()) {
				break;
			} else if (consistent && cc.isConsistentlyChanged()) {
				break;
			}
		}
		return cc;
	}
	
	/**
	 * Every probe uses a new iterator built from cIterator's indices, so cIterator itself never
	 * moves here. Example: with the current class at index 3, forward searches start at 4, and
	 * backward searches start at 3, so their first previous() returns index 2.
	 */
	private void updateCCButtons() {
		if (cIterator == null) {
			buttonNextInconsistentCloneClass.setEnabled(false);
			buttonNextConsistentCloneClass.setEnabled(false);
			buttonNextChangedCloneClass.setEnabled(false);
			buttonPrevInconsistentCloneClass.setEnabled(false);
			buttonPrevConsistentCloneClass.setEnabled(false);
			buttonPrevChangedCloneClass.setEnabled(false);
			buttonNextCloneClass.setEnabled(false);
			buttonPrevCloneClass.setEnabled(false);
		} else {
			
			buttonNextInconsistentCloneClass.setEnabled(findNext(
					cloneClasses.listIterator(cIterator.nextIndex()),
					true, false) != null);
			buttonNextConsistentCloneClass.setEnabled(findNext(
					cloneClasses.listIterator(cIterator.nextIndex()),
					false, true) != null);
			buttonNextChangedCloneClass.setEnabled(buttonNextInconsistentCloneClass
					.isEnabled()
					|| buttonNextConsistentCloneClass.isEnabled());
			buttonPrevInconsistentCloneClass.setEnabled(findPrev(
					cloneClasses.listIterator(cIterator.previousIndex()),
					true, false) != null);
			buttonPrevConsistentCloneClass.setEnabled(findPrev(cloneClasses
					.listIterator(cIterator.previousIndex()), false, true) != null);
				buttonPrevChangedCloneClass.setEnabled(buttonPrevInconsistentCloneClass
						.isEnabled()
						|| buttonPrevConsistentCloneClass.isEnabled());
				// listIterator(previousIndex()) has an element before it only when the current
				// class is not at index 0, so Previous is enabled for any class past the first.
				this.buttonNextCloneClass.setEnabled(cIterator.hasNext());
				ListIterator<CloneClass> iter = cloneClasses
				.listIterator(this.cIterator.previousIndex());
				this.buttonPrevCloneClass.setEnabled(iter.hasPrevious());
		}
		
	}


	/**
	 * Go to next changed clone class
	 * 
	 * @param inconsitent
	 *            include inconsisten changed clone classes?
	 * @param consistent
	 *            include consisten changed clone classes?
	 */
	private void nextChangedCloneClass(boolean inconsitent, boolean consistent) {
		// The search starts just after the current class. On success iter sits just after cc, so
		// it can become cIterator without moving it.
		ListIterator<CloneClass> iter = cloneClasses
				.listIterator(this.cIterator.nextIndex());
		CloneClass cc = findNext(iter, inconsitent, consistent);
		if (cc == null) {
			Console.error("There was no appropriate "
					+ "next clone class found even though the button was enabled.");
		} else {
			this.cIterator = iter;
			Controller.classSelectionChanged(cc, null);

		}
	}

	/**
	 * Go to a random clone class of the current version
	 */
	private void randomCloneClass() {
		// The pick is limited to the classes of the shown class's revision. The loop draws again
		// until it gets a class other than the current one; the range > 1 guard keeps it from
		// looping forever when the revision has only one class, in which case the current class is
		// selected again. Example: with 4 classes, nextInt(4) draws indexes 0 to 3 until one of
		// them is a different class.
		ArrayList<CloneClass> ccsOfVersion = new ArrayList<CloneClass>(
				cloneclass.getRevision().getCloneClasses().values());
		final int range = ccsOfVersion.size();
		CloneClass rCC = cloneclass;
		while (range > 1 && rCC.equals(cloneclass)) {
			int i = randomGenerator.nextInt(range);
			rCC = ccsOfVersion.get(i);
		}
		Controller.classSelectionChanged(rCC, null);
	}

	/**
	 * Selects the previous {@link CloneClass}
	 */
	private void previousCloneClass() {
		// Example with the current class at index 3 and the cursor at 4: previous returns 3,
		// previous returns 2, and next returns 2 again. The cursor ends at 3, just after the
		// chosen class, as the invariant of cIterator requires.
		this.cIterator.previous();
		CloneClass cc = this.cIterator.previous();
		this.cIterator.next();
		Controller.classSelectionChanged(cc, null);
	}

	/**
	 * Displays the previous fragment of the selected {@link CloneClass}
	 */
	private void previousFragment() {
		this.buttonNextFragment.setEnabled(true);
		// Example with the cursor at 3 after fragment C in [A, B, C]: previous returns C, previous
		// returns B, hasPrevious is true because of A, and next moves the cursor back to 2, just
		// after B.
		fIterator.previous();
		Fragment f = this.fIterator.previous();
		this.buttonPrevFragment.setEnabled(this.fIterator.hasPrevious());
		this.fIterator.next();
		displayFragment(f);

	}

	/**
	 * Go to previous changes clone class
	 * 
	 * @param inconsitent
	 *            include inconsisten changed clone classes?
	 * @param consistent
	 *            include consisten changed clone classes?
	 */
	private void prevChangedCloneClass(boolean inconsitent, boolean consistent) {
		// The search starts at the current class's index, so the first class it looks at is the
		// one before the current class.
		ListIterator<CloneClass> iter = cloneClasses
				.listIterator(this.cIterator.previousIndex());
		CloneClass cc = findPrev(iter, inconsitent, consistent);

		if (cc == null) {
			Console.error("There was no appropriate "
					+ "previous clone class found even though the button was enabled.");
		} else {
			this.cIterator = iter;
			// move the iterator behind the found clone class
			this.cIterator.next();
			Controller.classSelectionChanged(cc, null);
		}
	}

	/**
	 * Highlight the corresponding {@link Patch}
	 */
	private void setHighlightedLines(Patch p, int leftStart, int rightStart) {
		// Each map goes from a line number to a colour. A delta that is empty on one side (an
		// insertion or a deletion) gets a stroke on that side at the position where the other
		// side's lines would sit, instead of coloured lines.
		Map<Integer, Color> leftLines = new HashMap<Integer, Color>();
		Map<Integer, Color> rightLines = new HashMap<Integer, Color>();
		Map<Integer, Color> leftStrokes = new HashMap<Integer, Color>();
		Map<Integer, Color> rightStrokes = new HashMap<Integer, Color>();
		for (Delta d : p.getDeltas()) {
			Color c;
			// A delta that is empty on the left is an addition, one empty on the right a deletion,
			// and anything else a change.
			if (d.getOriginal().getSize() == 0) {
				c = SourceCodePanel.COLOR_ADDITION;
			} else if (d.getRevised().getSize() == 0) {
				c = SourceCodePanel.COLOR_DELETION;
			} else {
				c = SourceCodePanel.COLOR_CHANGE;
			}
			for (int i = 0; i < d.getOriginal().getSize(); i++) {
				leftLines.put(d.getOriginal().getPosition() + i + leftStart, c);
			}
			if (d.getRevised().getSize() == 0) {
				rightStrokes.put(d.getRevised().getPosition() + rightStart, c);
			}
			for (int i = 0; i < d.getRevised().getSize(); i++) {
				rightLines
						.put(d.getRevised().getPosition() + i + rightStart, c);
			}
			if (d.getOriginal().getSize() == 0) {
				leftStrokes.put(d.getOriginal().getPosition() + leftStart, c);
			}
			// Each mapping joins a left range and a right range whose ends are one past the last
			// line. Example: original position 4 with size 0 and revised position 4 with size 2,
			// both with start 1, give the range 5 to 5 on the left and 5 to 7 on the right.
			mappingPanel.addMapping(d.getOriginal().getPosition() + leftStart,
					d.getOriginal().getPosition() + leftStart
							+ d.getOriginal().getSize(), d.getRevised()
							.getPosition()
							+ rightStart, d.getRevised().getPosition()
							+ rightStart + d.getRevised().getSize(), c);
		}
		leftSourcePanel.setHighlightedLines(leftLines);
		leftSourcePanel.setStrokes(leftStrokes);
		rightSourcePanel.setHighlightedLines(rightLines);
		rightSourcePanel.setStrokes(rightStrokes);
	}

	/**
	 * Highlight the corresponding {@link Set} of {@link IToken}s
	 */
	private void setHighlightedTokens(SourceCodePanel p, Set<IToken> tokens,
			Color c) {
		// Every token gets the same colour, and the map replaces what the panel highlighted
		// before.
		Map<IToken, Color> highlight = new HashMap<IToken, Color>();
		for (IToken t : tokens) {
			highlight.put(t, c);
		}
		p.setHighlightedTokens(highlight);
	}

	/**
	 * Called whenever <code>buttonSVNLog</code> is clicked. Displays the SVN
	 * log of the right file between the revisions of the left and right side.
	 */
	private void showSVNLog() {
		// The last path segment of each version's path is taken as its revision number.
		String from = leftSourcePanel.getSourceFile().getVersion().getPath();
		from = from.substring(from.lastIndexOf('/') + 1);
		String to = rightSourcePanel.getSourceFile().getVersion().getPath();
		to = to.substring(to.lastIndexOf('/') + 1);
		String file = rightSourcePanel.getSourceFile().getName();
		try {
			// The log starts one revision after the left side, so it covers the changes that lead
			// to the right side. Example: a left path ending in "41" gives the range 42 to the
			// right revision. A segment that is not a number is reported on the console and no
			// dialog is shown.
			from = String.valueOf(Integer.parseInt(from)+1);
			Dialog.showMessageDialog(getShell(), "SVN log", SVNReader.getLog(
					from, to, file));
		} catch (NumberFormatException nfe) {
			Console.error("Cannot get revision form path: \""
					+ leftSourcePanel.getSourceFile().getVersion().getPath()
					+ "\"");
		}
	}

}
