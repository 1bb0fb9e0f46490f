/*
 * Builds a bar chart from the inherited titles and dataset and draws it with the cylinder
 * renderer, so bars get rounded gradient shading in the chart colours.
 */
package com.calvevio.grid.chart;

import com.garlevik.VariableTool;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;

/**
 * Bars shaded as cylinders.
 */
public class CylinderChart extends AbstractChart {
	protected JFreeChart createChart() {
		JFreeChart chart = ChartFactory.createBarChart(VariableTool.toString(title), VariableTool.toString(xTitle),
				VariableTool.toString(yTitle), dataset);
		chart.getCategoryPlot().setRenderer(new CustomCylinderRenderer(colors));
		return chart;
	}
}
