package com.calvevio.grid.chart;

import com.garlevik.VariableTool;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.SpiderWebPlot;

/**
 * A web with an axis per category and a closed line per series.
 */
public class SpiderWebChart extends AbstractChart {
	protected JFreeChart createChart() {
		SpiderWebPlot plot = new SpiderWebPlot(dataset);
		for (int i = 0; i < colors.length; i++)
			plot.setSeriesPaint(i, colors[i]);
		return new JFreeChart(VariableTool.toString(title), plot);
	}
}
