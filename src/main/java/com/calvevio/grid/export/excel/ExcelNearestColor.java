package com.calvevio.grid.export.excel;

import org.apache.poi.hssf.util.HSSFColor.HSSFColorPredefined;

/**
 * Maps an RGB colour to the nearest colour of the Excel (HSSF) palette.
 */
public class ExcelNearestColor {
	/**
	 * The palette index whose colour is nearest to rgb (0xRRGGBB) in RGB space.
	 */
	public short getNearestColor(int rgb) {
		int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
		short best = HSSFColorPredefined.BLACK.getIndex();
		int min = Integer.MAX_VALUE;
		for (HSSFColorPredefined color : HSSFColorPredefined.values()) {
			if (color == HSSFColorPredefined.AUTOMATIC)
				continue;
			short[] t = color.getTriplet();
			int d = (t[0] - r) * (t[0] - r) + (t[1] - g) * (t[1] - g) + (t[2] - b) * (t[2] - b);
			if (d < min) {
				min = d;
				best = color.getIndex();
			}
		}
		return best;
	}
}
