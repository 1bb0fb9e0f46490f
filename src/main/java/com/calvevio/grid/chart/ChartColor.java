package com.calvevio.grid.chart;

import org.jfree.chart.renderer.category.CategoryItemRenderer;

import java.awt.Color;
import java.awt.Paint;

/**
 * The colours given to a chart's series in turn.
 */
public class ChartColor {
	private static final Paint[] COLORS = {new Color(0x4F81BD), new Color(0xC0504D), new Color(0x9BBB59),
			new Color(0x8064A2), new Color(0x4BACC6), new Color(0xF79646), new Color(0x2C4D75), new Color(0x772C2A)};

	public Paint[] getColors() {
		return COLORS.clone();
	}

	/**
	 * Gives the renderer's series the colours in turn (none for null).
	 */
	static void paint(CategoryItemRenderer renderer, Paint[] colors) {
		for (int i = 0; colors != null && i < colors.length; i++)
			renderer.setSeriesPaint(i, colors[i]);
	}
}
