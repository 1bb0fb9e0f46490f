/*
 * Builds a bar chart from the inherited titles and category dataset.
 */
package com.calvevio.grid.chart;

import com.garlevik.VariableTool;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;

/**
 * Bars per category, one colour per series (3D look with 11034).
 */
public class BarChart extends AbstractChart {
	protected JFreeChart createChart() {
		JFreeChart chart = ChartFactory.createBarChart(VariableTool.toString(title), VariableTool.toString(xTitle),
				VariableTool.toString(yTitle), dataset);
		// The factory's default renderer is replaced: property 11034 picks shaded, shadowed bars,
		// otherwise flat ones, both painting series in the chart colours.
		chart.getCategoryPlot().setRenderer(is3D() ? new CustomBarRenderer3D(colors) : new CustomBarRenderer(colors));
		return chart;
	}
}
