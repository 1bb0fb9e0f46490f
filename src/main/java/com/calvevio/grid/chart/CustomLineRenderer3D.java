/*
 * A line renderer drawing lines and point shapes with a 4-pixel stroke, used by line charts with
 * the 3D look.
 */
package com.calvevio.grid.chart;

import org.jfree.chart.renderer.category.LineAndShapeRenderer;

import java.awt.BasicStroke;
import java.awt.Paint;

/**
 * Broad lines with points, in the chart colours.
 */
public class CustomLineRenderer3D extends LineAndShapeRenderer {
	public CustomLineRenderer3D(Paint[] colors) {
		super(true, true);
		setDefaultStroke(new BasicStroke(4f));
		// Keeps each series on the broad default stroke instead of filling in its own.
		setAutoPopulateSeriesStroke(false);
		ChartColor.paint(this, colors);
	}
}
