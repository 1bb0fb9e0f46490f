package com.calvevio.grid.chart;

import org.jfree.chart.renderer.category.GanttRenderer;
import java.awt.Paint;

/**
 * Time bars in the chart colours.
 */
public class CustomGanttRenderer extends GanttRenderer {
	public CustomGanttRenderer(Paint[] colors) {
		ChartColor.paint(this, colors);
	}
}
