package com.calvevio.grid.chart;

import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.GradientBarPainter;
import java.awt.Paint;

/**
 * Bars shaded round like cylinders, in the chart colours.
 */
public class CustomCylinderRenderer extends BarRenderer {
	public CustomCylinderRenderer(Paint[] colors) {
		setBarPainter(new GradientBarPainter(0.0, 0.2, 0.8));
		setShadowVisible(true);
		ChartColor.paint(this, colors);
	}
}
