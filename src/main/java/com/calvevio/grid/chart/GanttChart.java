/*
 * Collects time tasks into its own series collection rather than the category dataset, and draws
 * them as a Gantt chart whose renderer colours series in turn; clear empties both the inherited
 * data and the tasks.
 */
package com.calvevio.grid.chart;

import com.garlevik.VariableTool;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.data.gantt.Task;
import org.jfree.data.gantt.TaskSeries;
import org.jfree.data.gantt.TaskSeriesCollection;
import org.jfree.data.time.SimpleTimePeriod;

import java.util.List;

/**
 * Time bars: each task (y) runs from its start (x) to its end (x2); z names the series.
 */
public class GanttChart extends AbstractChart {
	/**
	 * Filled by addListValue2 and read by createChart.
	 */
	private TaskSeriesCollection tasks = new TaskSeriesCollection();

	/**
	 * Each call adds one series, named by the first z value or numbered after those already added,
	 * e.g. with two series present an unnamed one becomes "3".
	 */
	public void addListValue2(List x, List x2, List y, List z) {
		TaskSeries series = new TaskSeries(z.isEmpty() ? String.valueOf(tasks.getSeriesCount() + 1)
				: VariableTool.toString(z.get(0)));
		// Rows stop at the shortest of y, x and x2, so a task name without both a start and an end
		// date is dropped.
		for (int i = 0; i < y.size() && i < x.size() && i < x2.size(); i++)
			series.add(new Task(VariableTool.toString(y.get(i)), new SimpleTimePeriod(
					VariableTool.dateValue(VariableTool.getValue(x.get(i))), VariableTool.dateValue(VariableTool.getValue(x2.get(i))))));
		tasks.add(series);
	}

	protected JFreeChart createChart() {
		JFreeChart chart = ChartFactory.createGanttChart(VariableTool.toString(title), VariableTool.toString(xTitle),
				VariableTool.toString(yTitle), tasks);
		chart.getCategoryPlot().setRenderer(new CustomGanttRenderer(colors));
		return chart;
	}

	public void clear() {
		super.clear();
		tasks.removeAll();
	}
}
