/*
 * Builds an area chart from the inherited title, axis titles and category dataset, then gives its
 * renderer the chart colours series by series.
 */
package com.calvevio.grid.chart;

import com.garlevik.VariableTool;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;

/**
 * An area per series.
 */
public class AreaChart extends AbstractChart {
	protected JFreeChart createChart() {
		JFreeChart chart = ChartFactory.createAreaChart(VariableTool.toString(title), VariableTool.toString(xTitle),
				VariableTool.toString(yTitle), dataset);
		ChartColor.paint(chart.getCategoryPlot().getRenderer(), colors);
		return chart;
	}
}
