package com.calvevio.grid.chart;

import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.GradientBarPainter;
import java.awt.Paint;

/**
 * Shaded bars with a shadow, in the chart colours.
 */
public class CustomBarRenderer3D extends BarRenderer {
	public CustomBarRenderer3D(Paint[] colors) {
		setBarPainter(new GradientBarPainter());
		setShadowVisible(true);
		ChartColor.paint(this, colors);
	}
}
