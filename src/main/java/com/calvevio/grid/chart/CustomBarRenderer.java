/*
 * A bar renderer with flat painting and no shadow that colours series in turn, used by bar charts
 * without the 3D look.
 */
package com.calvevio.grid.chart;

import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import java.awt.Paint;

/**
 * Flat bars in the chart colours.
 */
public class CustomBarRenderer extends BarRenderer {
	public CustomBarRenderer(Paint[] colors) {
		setBarPainter(new StandardBarPainter());
		setShadowVisible(false);
		ChartColor.paint(this, colors);
	}
}
