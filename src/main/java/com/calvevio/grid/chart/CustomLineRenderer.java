package com.calvevio.grid.chart;

import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import java.awt.Paint;

/**
 * Lines with points, in the chart colours.
 */
public class CustomLineRenderer extends LineAndShapeRenderer {
	public CustomLineRenderer(Paint[] colors) {
		super(true, true);
		ChartColor.paint(this, colors);
	}
}
