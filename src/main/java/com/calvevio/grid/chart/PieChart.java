/*
 * Collapses the category dataset into its own pie dataset in finishData, then draws one coloured
 * slice per category, so finishData must run before build.
 */
package com.calvevio.grid.chart;

import com.garlevik.VariableTool;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.DefaultPieDataset;

/**
 * A slice per category, sized by the sum of its series' values.
 */
public class PieChart extends AbstractChart {
	private DefaultPieDataset pieData = new DefaultPieDataset();

	/**
	 * Each column's values across all rows are summed, a null counting as zero; e.g. series A 2
	 * and B 3 in category "1" give a slice of 5.
	 */
	public void finishData() {
		for (int j = 0; j < dataset.getColumnCount(); j++) {
			double sum = 0;
			for (int i = 0; i < dataset.getRowCount(); i++) {
				Number n = dataset.getValue(i, j);
				sum += n == null ? 0 : n.doubleValue();
			}
			pieData.setValue(dataset.getColumnKey(j), sum);
		}
	}

	protected JFreeChart createChart() {
		JFreeChart chart = ChartFactory.createPieChart(VariableTool.toString(title), pieData);
		// Colours repeat once the palette runs out, by index modulo its length.
		for (int i = 0; i < pieData.getItemCount(); i++)
			((PiePlot) chart.getPlot()).setSectionPaint(pieData.getKey(i), colors[i % colors.length]);
		return chart;
	}

	public void clear() {
		// super.clear drops the category data; the pie totals are emptied here.
		super.clear();
		pieData.clear();
	}
}
