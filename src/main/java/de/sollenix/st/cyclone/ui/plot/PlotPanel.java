package de.sollenix.st.cyclone.ui.plot;

import de.sollenix.st.cyclone.plot.PlotData;
import de.sollenix.st.cyclone.ui.Console;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class PlotPanel extends Canvas {

	private static final long serialVersionUID = 0;

	private double minX = 0;
	private double minY = 0;
	private double maxX = 6;
	private double maxY = 4;
	private int dataSizeY = 0;
	private double smallestGap = Integer.MAX_VALUE;

	private final Font FONT = new Font(getDisplay(), "Bitstream Vera Sans Mono", 11, SWT.NORMAL);

	private final int MAX_YTICS_WIDTH = 4;
	private final int MAX_XTICS_WIDTH = 5;

	private final int BORDER_X = 50;
	private final int BORDER_Y = 50;

	private boolean useLines = true;
	private boolean useHGrid = true;
	private boolean useVGrid = true;
	private boolean drawLegend = true;

	private final Color COLOR_DEFAULT = getDisplay().getSystemColor(SWT.COLOR_BLACK);
	private final Color COLOR_BACKGROUND = getDisplay().getSystemColor(SWT.COLOR_WHITE);
	private final Color COLOR_SELECTED = getDisplay().getSystemColor(SWT.COLOR_RED);
	private final Color COLOR_GRID = new Color(getDisplay(), 220, 220, 220);

	private final Color[] COLORS = new Color[] {
		getDisplay().getSystemColor(SWT.COLOR_RED),
		getDisplay().getSystemColor(SWT.COLOR_BLUE),
		getDisplay().getSystemColor(SWT.COLOR_GREEN),
		getDisplay().getSystemColor(SWT.COLOR_DARK_RED),
		getDisplay().getSystemColor(SWT.COLOR_GRAY),
		getDisplay().getSystemColor(SWT.COLOR_CYAN),
		getDisplay().getSystemColor(SWT.COLOR_MAGENTA),
		getDisplay().getSystemColor(SWT.COLOR_YELLOW),
		getDisplay().getSystemColor(SWT.COLOR_DARK_YELLOW)
	};


	private PlotData plotData;

	private int legendOuterSpaceX = 12;
	private int legendOuterSpaceY = 10;
	private int legendInnerSpace = 9;
	private int legendStrokeLength = 8;

	private double scaleX = 1;
	private double scaleY = 1;
	private double shiftX = 0;

	private double plotHeight = 0;

	private double currentXValue = 0;
	private double currentYValue = 0;

	private Point highlightedPoint = null;

	private int precisionX = 0;
	private int precisionY = 0;

	private Text pointInfo;

	/**
	 * Create a plot panel.
	 *
	 * @param parent        The parent component
	 * @param pointInfoText Text field showing the data coordinates under the mouse
	 */
	public PlotPanel(Composite parent, Text pointInfoText)
	{
		super(parent, SWT.NONE);
		this.pointInfo = pointInfoText;

		this.setBackground(COLOR_BACKGROUND);
		this.addListener(SWT.Dispose, new Listener()
		{
			@Override
			public void handleEvent(Event e)
			{
				FONT.dispose();
			}
		});

		this.addListener(SWT.Paint, new Listener()
		{
			@Override
			public void handleEvent(Event e)
			{
				paint(e.gc);
			}
		});

		this.addListener(SWT.MouseMove, new Listener()
		{
			@Override
			public void handleEvent(Event e)
			{
				PlotPanel.this.currentXValue = calculateX(e.x);
				PlotPanel.this.currentYValue = calculateY(e.y);

				String sx = format(currentXValue, precisionX, MAX_XTICS_WIDTH);
				String sy = format(currentYValue, precisionY, MAX_YTICS_WIDTH);
				pointInfo.setText(sx + ", " + sy);
			}
		});

		this.addListener(SWT.MouseDown, new Listener()
		{
			@Override
			public void handleEvent(Event e)
			{
				// Only the pixel is stored; paint hit-tests it against the bars and points.
				PlotPanel.this.highlightedPoint = new Point(e.x, e.y);
				PlotPanel.this.redraw();
			}
		});
	}

	/**
	 * Set the data to plot.
	 *
	 * @param plotData The data to plot
	 */
	public void setPlotData(PlotData plotData)
	{
		this.plotData = plotData;
		if (plotData == null)
		{
			return;
		}

		// determine min and max values
		minX = Integer.MAX_VALUE;
		// minY starts at 0 rather than at a maximum, so the y range always includes zero.
		minY = 0;
		maxX = Integer.MIN_VALUE;
		maxY = Integer.MIN_VALUE;
		smallestGap = Integer.MAX_VALUE;
		dataSizeY = 0;
		// Starting below any real x lets the first point pass the sort check; its huge gap to this
		// start value never beats a real gap, so smallestGap stays at its start value when there
		// is only one point.
		double lastX = Integer.MIN_VALUE;

		double[][] data = plotData.getData();
		if (data == null)
		{
			return;
		}
		for (double[] d : data)
		{
			minX = Math.min(minX, d[0]);
			maxX = Math.max(maxX, d[0]);

			// determine smallest gap between two x values
			smallestGap = Math.min(smallestGap, Math.abs(d[0] - lastX));

			// verify that x values are ascending
			if (d[0] <= lastX)
			{
				Console.error("PlotPanel.setData(): " + "the x values are not sorted");
			}

			if (plotData.getType() == PlotData.Type.STACKED)
			{
				double y = 0;
				for (int i = 1; i < d.length; i++)
				{
					if (d[i] < 0)
					{
						// The data is dropped before throwing, so paint never draws with
						// half-computed ranges.
						this.plotData = null;
						throw new ArrayStoreException("Negative y-values in STACKED-Mode not supported.");
					}
					y += d[i];
				}

				minY = 0;
				maxY = Math.max(maxY, y);
			}
			else
			{
				// determine min and max
				int i;
				for (i = 1; i < d.length; i++)
				{
					minY = Math.min(minY, d[i]);
					maxY = Math.max(maxY, d[i]);
				}
				// Counts y columns of the widest row; GRAPH sizes its per-series arrays by this.
				dataSizeY = Math.max(dataSizeY, i - 1);
			}

			lastX = d[0];
		}

		if ((plotData.getType() == PlotData.Type.BAR) && (minY > 0))
		{
			minY = 0;
		}

		// A single distinct x value would give a zero range, so no tick step and a division by
		// zero in the x scale; the range is widened instead, e.g. x = 4 gives 2 to 6 and x = -4
		// gives -6 to -2.
		if (minX == maxX)
		{
			if (minX == 0)
			{
				minX = -1;
				maxX = 1;
			}
			else
			{
				minX -= Math.abs(minX) * 0.5;
				maxX += Math.abs(maxX) * 0.5;
			}
		}
		// The same for y: with every value 0 the tick step would be 0 and paint would never end.
		// As minY starts at 0, equal values other than 0 are negative: -4 gives -6 to -2.
		if (minY == maxY)
		{
			minY = minY == 0 ? -1 : minY * 1.5;
			maxY = maxY == 0 ? 1 : maxY * 0.5;
		}

		// draw plot
		redraw();
	}

	public void setHGrid(boolean show)
	{
		useHGrid = show;
	}

	public void setVGrid(boolean show)
	{
		useVGrid = show;
	}

	public void setDrawLegend(boolean show)
	{
		drawLegend = show;
	}

	/**
	 * Calculate the digits of 0 < d < 1.
	 *
	 * @param d The fraction
	 * @return The digits
	 */
	private int digits(double d)
	{
		double dd = d;
		int i = 1;
		
		if(d == 0)
		{
			return 1;
		}
		
		while (dd < Double.MAX_VALUE)
		{
			dd *= 10;
			if (( int ) dd > 0)
			{
				break;
			}
			i++;
		}

		return i;
	}

	/**
	 * Get color with specific index.
	 *
	 * @param i Index
	 * @return The color
	 */
	private Color getColor(int i)
	{
		return COLORS[i % COLORS.length];
	}

	/**
	 * Round a tic distance.
	 *
	 * @param tics The tic distance
	 * @param max  The value range
	 * @return The rounded tic distance and the precision to display
	 */
	private double[] round(double tics, double max)
	{
		int precision;

		if (max >= 1)
		{
			// remove digits and round up the first digit
			int digits = Integer.toString(( int ) max).length() - 1;
			double digitsPow10 = Math.pow(10, digits);
			tics /= digitsPow10;
			tics = Math.ceil(tics);
			tics *= digitsPow10;
			precision = (1 - digits < 0 ? 0 : 1 - digits);
		}
		else
		{
			// multiply by a power of 10 to get a number larger than one and round up
			int digits = digits(max - (( int ) max));
			double digitsPow10 = Math.pow(10, digits);
			tics *= digitsPow10;
			tics = Math.ceil(tics);
			tics /= digitsPow10;
			precision = digits;
		}

		return new double[] { tics, precision };
	}

	/**
	 * Paint the plot onto the plot panel.
	 *
	 * @param gc Context for plotting
	 */
	public void paint(GC gc)
	{
		int width = getSize().x;
		// Keeps about 5% of the height below the plot for the x axis label.
		int height = ( int ) (getSize().y / 1.05);

		if (plotData == null)
		{
			return;
		}

		double[][] data = plotData.getData();
		if (data == null)
		{
			return;
		}

		gc.setFont(FONT);
		FontMetrics fm = gc.getFontMetrics();

		double plotWidth = (width - 2 * BORDER_X);
		this.plotHeight = (height - 2 * BORDER_Y);

		if (plotWidth < 10 || plotHeight < 10)
		{
			return;
		}

		// determine space to y axis
		int ticCountX = Math.max(1, ( int ) plotWidth / (2 * BORDER_X));
		double xtics = (maxX - minX) / ticCountX;
		double[] r = round(xtics, (maxX - minX));
		xtics = r[0];
		this.precisionX = ( int ) r[1];
		// Pads both ends of the x range by 30% of a tick, so bars at minX and maxX stay inside the
		// frame.
		this.shiftX = 0.3 * xtics;

		this.scaleX = plotWidth / (maxX + 2 * shiftX - minX);

		for (double x = minX; x < maxX + shiftX; x += xtics)
		{
			int xValue = BORDER_X + ( int ) ((x - minX + shiftX) * scaleX);
			gc.drawLine(xValue, BORDER_Y + ( int ) plotHeight, xValue, BORDER_Y + ( int ) plotHeight + 5);
			String s = format(x, precisionX, MAX_XTICS_WIDTH);
			int sw = gc.stringExtent(s).x;
			int sx = xValue - sw / 2;
			gc.drawString(s, sx, BORDER_Y + ( int ) plotHeight + fm.getAscent(), true);

			if (useVGrid)
			{
				if (x >= minX && x < maxX + shiftX)
				{
					gc.setForeground(COLOR_GRID);
					gc.drawLine(xValue, BORDER_Y + 1, xValue, BORDER_Y + ( int ) plotHeight - 1);
					gc.setForeground(COLOR_DEFAULT);
				}
			}
		}

		gc.setForeground(darker(COLOR_GRID));
		int x0 = BORDER_X + ( int ) ((-minX + shiftX) * scaleX);
		gc.drawLine(x0, BORDER_Y + 1, x0, BORDER_Y + ( int ) plotHeight - 1);

		int ticCountY = Math.max(1, ( int ) plotHeight / (2 * BORDER_Y));
		double ytics = (maxY - minY) / ticCountY;
		// Taken from the unrounded step; this headroom above maxY is also where the legend goes.
		double spaceTopY = 0.5 * ytics;

		r = round(ytics, (maxY - minY));
		ytics = r[0];
		this.precisionY = ( int ) r[1];

		// Must be set before the tick loop and the data drawing, which all map through it; the
		// mouse handlers reuse it via calculateY.
		this.scaleY = plotHeight / (maxY + spaceTopY - minY);

		gc.setForeground(COLOR_DEFAULT);
		for (double y = minY; y <= maxY + spaceTopY; y += ytics)
		{
			int yValue = BORDER_Y + ( int ) (plotHeight - (y - minY) * scaleY);
			gc.drawLine(BORDER_X - 5, yValue, BORDER_X, yValue);
			String s = format(y, precisionY, MAX_YTICS_WIDTH);
			int sw = gc.stringExtent(s).x;
			int sx = BORDER_X - 10 - sw;

			gc.drawString(s, sx, yValue - fm.getAscent() / 2 - 1, true);

			if (useHGrid)
			{
				if (y >= minY && y <= maxY + spaceTopY)
				{
					gc.setForeground(COLOR_GRID);
					gc.drawLine(BORDER_X + 1, yValue, BORDER_X + ( int ) plotWidth - 1, yValue);
					gc.setForeground(COLOR_DEFAULT);
				}
			}
		}

		gc.setForeground(darker(COLOR_GRID));
		int y0 = BORDER_Y + ( int ) (plotHeight - (-minY * scaleY));
		gc.drawLine(BORDER_X + 1, y0, BORDER_X + ( int ) plotWidth - 1, y0);

		double infoX = 0;
		double infoY = 0;
		int infoXValue = -1;
		int infoYValue = -1;

		// draw data points
		int barWidth;
		if (data.length > 1)
		{
			// Half the smallest x gap keeps neighbouring bar groups from overlapping; a single
			// point has no gap, so half a tick is used.
			barWidth = ( int ) (0.5 * smallestGap * scaleX);
		}
		else
		{
			barWidth = ( int ) (0.5 * xtics * scaleX);
		}


		switch (plotData.getType())
		{
		case BAR:
			// for each x value
			for (int x = 0; x < data.length; x++)
			{
				// The group width is split among the y series of this row, so each row needs at
				// least one y value.
				int oneBarWidth = barWidth / (data[x].length - 1);
				int xValue = BORDER_X + ( int ) ((data[x][0] - minX + shiftX) * scaleX) - barWidth / 2;

				// for each y value in this x cluster
				for (int i = 0; i < data[x].length - 1; i++)
				{
					double y = data[x][i + 1];
					int yValue;
					int barHeight;

					// Positive bars grow up from the zero line; negative ones start at the zero
					// line and grow down, so the height stays positive.
					if (y >= 0)
					{
						yValue = BORDER_Y + ( int ) (plotHeight - (y - minY) * scaleY);
						barHeight = ( int ) (BORDER_Y + plotHeight - (-minY * scaleY)) - yValue;
					}
					else
					{
						yValue = ( int ) (BORDER_Y + plotHeight - (-minY * scaleY));
						barHeight = ( int ) (BORDER_Y + plotHeight - (y - minY) * scaleY) - yValue;
					}

					gc.setBackground(getColor(i));
					Rectangle brect = new Rectangle(xValue, yValue, oneBarWidth, barHeight);
					if (highlightedPoint != null && brect.contains(highlightedPoint))
					{
						infoX = data[x][0];
						infoY = y;
						infoXValue = xValue + oneBarWidth / 2;
						infoYValue = yValue;
					}

					gc.fillRectangle(brect);

					xValue += oneBarWidth;
				}

			}

			// draw y=0 axis
			gc.setForeground(COLOR_DEFAULT);
			int lineY = ( int ) (BORDER_Y + plotHeight - (-minY * scaleY));
			gc.drawLine(BORDER_X, lineY, ( int ) (plotWidth + BORDER_X), lineY);
			break;

		case STACKED:
			// for each x value
			for (int x = 0; x < data.length; x++)
			{
				int xValue = BORDER_X + ( int ) ((data[x][0] - minX + shiftX) * scaleX) - barWidth / 2;
				// Each stack starts at the zero line, and each segment starts where the one before
				// ended.
				int lastYValue = ( int ) (BORDER_Y + plotHeight - (-minY * scaleY));
				double lastY = 0;

				// for each y value in this x cluster
				for (int i = 0; i < data[x].length - 1; i++)
				{
					double y = data[x][i + 1] + lastY;
					int yValue = BORDER_Y + ( int ) (plotHeight - (y - minY) * scaleY);
					Rectangle srect = new Rectangle(xValue, yValue, barWidth, lastYValue - yValue);
					gc.setBackground(getColor(i));
					if (highlightedPoint != null && srect.contains(highlightedPoint))
					{
						infoX = data[x][0];
						// The info box shows the segment's own value, not the running total.
						infoY = data[x][i + 1];
						infoXValue = xValue + barWidth / 2;
						infoYValue = yValue;
					}
					gc.fillRectangle(srect);
					lastYValue = yValue;
					lastY = y;
				}
			}

			break;

		case GRAPH:
			int[] lastXValue = new int[dataSizeY];
			int[] lastYValue = new int[dataSizeY];

			// for each x
			for (int x = 0; x < data.length; x++)
			{
				int xValue = BORDER_X + ( int ) ((data[x][0] - minX + shiftX) * scaleX);

				// for each y
				for (int i = 0; i < data[x].length - 1; i++)
				{
					double y = data[x][i + 1];
					int yValue = BORDER_Y + ( int ) (plotHeight - (y - minY) * scaleY);

					if (useLines)
					{
						// if a previous point does exist
						if (lastXValue[i] > 0)
						{
							gc.setForeground(getColor(i));
							gc.drawLine(lastXValue[i], lastYValue[i], xValue, yValue);
						}
					}

					lastYValue[i] = yValue;
					lastXValue[i] = xValue;

					Rectangle circle = new Rectangle(xValue - 6, yValue - 6, 12, 12);
					// Only the first point hit is circled, so overlapping points give one info
					// box.
					if (highlightedPoint != null && infoXValue == -1 && circle.contains(highlightedPoint))
					{
						gc.setForeground(COLOR_SELECTED);
						gc.drawOval(circle.x, circle.y, circle.width, circle.height);
						infoX = data[x][0];
						infoY = y;
						infoXValue = xValue;
						infoYValue = yValue;
					}

					// plot symbol type: cross
					gc.setForeground(getColor(i));
					gc.drawLine(xValue - 2, yValue - 2, xValue + 2, yValue + 2);
					gc.drawLine(xValue + 2, yValue - 2, xValue - 2, yValue + 2);
				}
			}
			break;
		}

		String[] key = plotData.getKey();
		if (drawLegend && key != null && key.length > 0)
		{
			int legendX = ( int ) (BORDER_X + (shiftX - 0.2 * xtics) * scaleX);
			int legendY = ( int ) (BORDER_Y + (spaceTopY - spaceTopY * 0.5) * scaleY);
			Color legendBackground = COLOR_BACKGROUND;
			Color legendBorder = COLOR_DEFAULT;

			int legendWidth = legendOuterSpaceX;
			for (String s : key)
			{
				legendWidth += legendStrokeLength + legendInnerSpace + gc.stringExtent(s).x + legendOuterSpaceX;
			}

			int legendHeight = fm.getHeight() + 2 * legendOuterSpaceY;

			// The legend is drawn only if it fits the plot width and the headroom above maxY.
			if (legendWidth + 2 * (shiftX - 0.2 * xtics) * scaleX < plotWidth && legendHeight < spaceTopY * scaleY)
			{
				gc.setBackground(legendBackground);
				gc.fillRectangle(legendX, legendY, legendWidth, legendHeight);
				gc.setForeground(legendBorder);
				gc.drawRectangle(legendX, legendY, legendWidth, legendHeight);

				int x = legendX + legendOuterSpaceX;
				for (int i = 0; i < key.length; i++)
				{
					gc.setBackground(getColor(i));
					gc.fillRectangle(x, legendY + legendHeight / 2 - 1, legendStrokeLength, 3);
					x += legendInnerSpace + legendStrokeLength;
					gc.setForeground(COLOR_DEFAULT);
					gc.drawString(key[i], x, legendY + legendOuterSpaceY, true);
					x += gc.stringExtent(key[i]).x + legendOuterSpaceX;
				}
			}
		}

		// if a point selected
		if (highlightedPoint != null && infoXValue > -1)
		{
			String s = infoX + " : " + infoY;
			int infoWidth = gc.stringExtent(s).x + 10;
			int infoHeight = fm.getAscent() + 6;

			// place the info box centred above the point
			infoXValue = infoXValue - infoWidth / 2;
			infoYValue = infoYValue - infoHeight - 5;

			Rectangle irect = new Rectangle(infoXValue, infoYValue, infoWidth, infoHeight);

			gc.setBackground(COLOR_GRID);
			gc.fillRectangle(irect);
			gc.setForeground(COLOR_DEFAULT);
			gc.drawString(s, infoXValue + 5, infoYValue + 3, true);
			gc.drawRectangle(irect);
		}

		// plot rectangle
		gc.setForeground(COLOR_DEFAULT);
		gc.drawRectangle(BORDER_X, BORDER_Y, ( int ) plotWidth, ( int ) plotHeight);

		// x axis label
		gc.drawString(plotData.getXLabel(), width - gc.stringExtent(plotData.getXLabel()).x - BORDER_X,
			( int ) plotHeight + BORDER_Y + 40, true);

		// y axis label
		gc.drawString(plotData.getYLabel(), 12, BORDER_Y - 2 * fm.getAscent(), true);
	}

	/**
	 * Format x or y value.
	 *
	 * @param value     value
	 * @param precision number of decimal places
	 * @param maxLength maximum length before switching to scientific notation
	 * @return A nice formatted string
	 */
	private String format(double value, int precision, int maxLength)
	{
		String s = String.format("%1$." + precision + "f", value);

		if (s.length() > maxLength)
		{
			s = String.format("%1$.0E", value);
		}

		return s;
	}

	/**
	 * Get a darker color.
	 *
	 * @param color Original color
	 * @return Darker color
	 */
	private Color darker(Color color)
	{
		int r = color.getRed();
		int g = color.getGreen();
		int b = color.getBlue();

		return new Color(this.getDisplay(), Math.max(0, r - 50), Math.max(0, g - 50), Math.max(0, b - 50));
	}

	/**
	 * Calculate the data x value for a coordinate in the paint panel.
	 *
	 * @param panel x value panel coordinate
	 * @return Resulting coordinate
	 */
	private double calculateX(double panel)
	{
		return (panel - BORDER_X) / scaleX - shiftX + minX;
	}

	/**
	 * Calculate the data y value for a coordinate in the paint panel.
	 *
	 * @param panel y value panel coordinate
	 * @return Resulting coordinate
	 */
	private double calculateY(double panel)
	{
		return minY - (panel - BORDER_Y - plotHeight) / scaleY;
	}
}
