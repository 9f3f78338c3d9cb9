package de.sollenix.st.cyclone.plot;

import de.sollenix.st.cyclone.clones.CloneEvolutionGraph;

import java.util.Collections;
import java.util.List;

/**
 * Base of the plots of the Plot view. Each plot computes its rows {x, y1, y2, ...} from the clone
 * evolution graph whenever the graph changes.
 */
public abstract class PlotData {

	public enum Type {
		GRAPH,
		BAR,
		STACKED
	}

	private String name;
	private Type type;
	private String xLabel;
	private String yLabel;

	/** The graph of the last change, null before the first one. */
	protected CloneEvolutionGraph ceg = null;
	/** The rows to plot, null when there is nothing to plot. */
	protected double[][] data = null;

	public PlotData(String name, Type type, String xLabel, String yLabel) {
		this.name = name;
		this.type = type;
		this.xLabel = xLabel;
		this.yLabel = yLabel;
	}

	public String getName() {
		return name;
	}

	public Type getType() {
		return type;
	}

	public String getXLabel() {
		return xLabel;
	}

	public String getYLabel() {
		return yLabel;
	}

	public double[][] getData() {
		return data;
	}

	/** The names of the y columns, in their order. */
	public abstract String[] getKey();

	public abstract boolean isAvailable();

	protected abstract void calculate();

	/**
	 * Rows {value, count} for every value from first up to the largest one; null without values.
	 */
	protected static double[][] histogram(List<Integer> values, int first) {
		if (values.isEmpty()) {
			return null;
		}
		double[][] rows = new double[Collections.max(values) - first + 1][2];
		for (int i = 0; i < rows.length; i++) {
			rows[i][0] = first + i;
		}
		for (int v : values) {
			rows[v - first][1]++;
		}
		return rows;
	}

	public void cloneEvolutionGraphChanged(CloneEvolutionGraph g) {
		ceg = g;
		calculate();
	}
}
