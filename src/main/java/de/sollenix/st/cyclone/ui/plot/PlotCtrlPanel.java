/*
 * Builds a control strip above a plot area. A combo picks one PlotData series, three checkboxes
 * toggle the legend and grids on the PlotPanel, and a button writes the selected series to a text
 * file. When the clone evolution graph changes, every series is updated first. Then changedInput
 * re-reads the combo, enables export only if that series has data, and hands the series to the
 * PlotPanel.
 */
package de.sollenix.st.cyclone.ui.plot;

import de.sollenix.st.cyclone.Cyclone;
import de.sollenix.st.cyclone.clones.CloneEvolutionGraph;
import de.sollenix.st.cyclone.control.CloneEvolutionGraphListener;
import de.sollenix.st.cyclone.plot.ChangeFrequency;
import de.sollenix.st.cyclone.plot.Clones;
import de.sollenix.st.cyclone.plot.DegreeOfChange;
import de.sollenix.st.cyclone.plot.ExecutionTime;
import de.sollenix.st.cyclone.plot.GenealogyLifetime;
import de.sollenix.st.cyclone.plot.PlotData;
import de.sollenix.st.cyclone.ui.Console;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class PlotCtrlPanel extends Composite implements CloneEvolutionGraphListener {

	private static final long serialVersionUID = 0;

	private Combo cbPlotData;
	private Button btnExportData;
	private PlotPanel plotPanel;
	/**
	 * Insertion order fixes the combo entries, because combo index i names element i here, which
	 * changedInput relies on.
	 */
	private Vector<PlotData> plotData = new Vector<PlotData>();

	private PlotData currentPlotData = null;

	public PlotCtrlPanel(final TabItem owner) 
	{
		super(owner.getParent(), SWT.NONE);

		owner.setControl(this);

		plotData.add(new Clones());
		plotData.add(new GenealogyLifetime());
		plotData.add(new ChangeFrequency());

		// The last two series are added only outside release runs, so the combo has three or five
		// entries.
		if (!Cyclone.isRelease()) {
			plotData.add(new DegreeOfChange());
			plotData.add(new ExecutionTime());
		}

		GridLayout gl = new GridLayout();
		// Six columns hold the position field, the combo, three checkboxes and the export button,
		// while the plot panel spans all six on a row of its own.
		gl.numColumns = 6;
		setLayout(gl);

		final Text tfPosition = new Text(this, SWT.SINGLE | SWT.RIGHT);
		tfPosition.setEditable(false);

		cbPlotData = new Combo(this, SWT.READ_ONLY);

		for (PlotData d : plotData) {
			cbPlotData.add(d.getName());
		}

		// SWT's select does not fire a selection event, so currentPlotData is set directly to
		// match entry 0.
		cbPlotData.select(0);
		currentPlotData = plotData.get(0);
		cbPlotData.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				changedInput();
				plotPanel.redraw();
			}
		});

		final Button chbKey = new Button(this, SWT.CHECK);

		chbKey.setText("Key");
		chbKey.setSelection(true);
		chbKey.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				plotPanel.setDrawLegend(chbKey.getSelection());
				plotPanel.redraw();
			}
		});

		final Button chbHGrid = new Button(this, SWT.CHECK);
		chbHGrid.setText("Horizontal Grid");
		chbHGrid.setSelection(true);

		chbHGrid.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				plotPanel.setHGrid(chbHGrid.getSelection());
				plotPanel.redraw();
			}
		});

		final Button chbVGrid = new Button(this, SWT.CHECK);
		chbVGrid.setText("Vertical Grid");
		chbVGrid.setSelection(true);

		chbVGrid.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				plotPanel.setVGrid(chbVGrid.getSelection());
				plotPanel.redraw();
			}
		});

		btnExportData = new Button(this, SWT.PUSH);
		btnExportData.setText("Export Data...");
		btnExportData.addListener(SWT.MouseUp, new Listener() {
			public void handleEvent(Event e) {
				FileDialog f = new FileDialog(getShell(), SWT.SAVE);
				// The dialog starts in the configured lastPath folder. open returns null on
				// cancel, which mayOverwrite turns into no export.
				f.setFilterPath(Cyclone.getConfig().getProperty("lastPath"));
				String file  = f.open();
				if (mayOverwrite(file))
					exportDataFile(file);
			}
		});
		// Stays disabled until changedInput finds a series with data.
		btnExportData.setEnabled(false);

		plotPanel = new PlotPanel(this, tfPosition);
		plotPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, gl.numColumns, 1));
	}

	/*
	 * CloneEvolutionGraphListener
	 */	
	public void cloneEvolutionGraphChanged(CloneEvolutionGraph g)
	{
		// Series are refreshed before changedInput so the export check and the plot panel see the
		// new graph's data.
		for (PlotData d : plotData)
			d.cloneEvolutionGraphChanged(g);

		changedInput();
		redraw();
	}

	/**
	 * Returns false for a null name from a cancelled dialog. It asks a Yes/No question only when
	 * the file already exists, and otherwise returns true.
	 */
	private boolean mayOverwrite(String filename)
	{
		if (filename == null)
			return false;
		if (new File(filename).exists()) {
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.YES | SWT.NO);
			msg.setMessage("The file already exists. Overwrite it?");
			msg.setText("Overwrite File?");
			if (msg.open() == SWT.YES)
				return true;
			return false;
		}
		return true;
	}

	/**
	 * Writes a header line with the quoted x label and each quoted key title, space-separated,
	 * then one line per data row. For example, label Version, keys A and B, and row {1,2,3} give
	 * "Version" "A" "B" followed by 1.0 2.0 3.0. PrintStream reports write errors through its
	 * flag, so only opening the file can throw here.
	 */
	private void exportDataFile(String datafile)
	{
		try {
			PrintStream out = new PrintStream(datafile);
			out.print("\"");
			out.print(currentPlotData.getXLabel());
			out.print("\"");
			for (String title : currentPlotData.getKey()) {
				out.print(" \"");
				out.print(title);
				out.print("\"");
			}
			out.print("\n");
			for (double[] ds : currentPlotData.getData()) {
				boolean first = true;
				for (double d : ds) {
					if (first)
						first = false;
					else
						out.print(" ");
					out.print(d);
				}
				out.print("\n");
			}
			out.close();
		} catch (IOException e) {
			Console.error("I can't export the data to "+datafile+", because of: "+e.getMessage());
			e.printStackTrace();
		}
	}

	private void changedInput()
	{
		// The combo index picks the series directly, as the order of plotData and the combo
		// entries match.
		currentPlotData = plotData.get(cbPlotData.getSelectionIndex());
		// Export needs both a selected series and non-null data from getData.
		btnExportData.setEnabled(currentPlotData != null && currentPlotData.getData() != null);
		plotPanel.setPlotData(currentPlotData);
	}
}
