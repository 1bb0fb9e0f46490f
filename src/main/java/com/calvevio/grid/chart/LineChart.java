/*
 * Builds a line chart from the inherited titles and category dataset, drawing each series with
 * points in the chart colours.
 */
package com.calvevio.grid.chart;

import com.garlevik.VariableTool;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;

/**
 * A line per series (broad lines with 11034).
 */
public class LineChart extends AbstractChart {
	protected JFreeChart createChart() {
		JFreeChart chart = ChartFactory.createLineChart(VariableTool.toString(title), VariableTool.toString(xTitle),
				VariableTool.toString(yTitle), dataset);
		// Property 11034 switches to broad 4-pixel lines instead of normal ones.
		chart.getCategoryPlot().setRenderer(is3D() ? new CustomLineRenderer3D(colors) : new CustomLineRenderer(colors));
		return chart;
	}
}
