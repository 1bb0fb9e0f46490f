package com.calvevio.grid.chart;

/**
 * Chart kinds by the designer's chart type: 1 bar, 2 line, 3 pie, 4 time (Gantt), 5 area,
 * 6 cylinder, 7 pie of a single value list, 8 spider web; other types give a bar chart.
 */
public class ChartManager {
	public static AbstractChart createChart(int chartType) {
		switch (chartType) {
		case 2:
			return new LineChart();
		case 3:
		case 7:
			return new PieChart();
		case 4:
			return new GanttChart();
		case 5:
			return new AreaChart();
		case 6:
			return new CylinderChart();
		case 8:
			return new SpiderWebChart();
		default:
			return new BarChart();
		}
	}
}
