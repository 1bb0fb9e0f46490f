package com.calvevio.grid.export.excel;

import com.calvevio.grid.MaxCell;
import com.calvevio.grid.export.GridReport;

import java.util.HashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.VerticalAlignment;

/**
 * Puts one grid cell into an Excel cell: a number stays a number, anything else is its shown
 * text. Styles are shared between cells that look alike, since a workbook holds only a few
 * thousand.
 */
public class ExcelCell {
	private Map styles = new HashMap();
	private ExcelNearestColor colors = new ExcelNearestColor();

	public void setCell(HSSFWorkbook wb, Cell target, MaxCell cell) {
		Object value = cell.getValue();
		if (value instanceof Number)
			target.setCellValue(((Number) value).doubleValue());
		else
			target.setCellValue(cell.toString());
		target.setCellStyle(getStyle(wb, cell));
	}

	/**
	 * Font style bits: 1 bold, 2 italic, 4 underline, 8 strike-out. The font height (13) is in
	 * pixels.
	 */
	private HSSFCellStyle getStyle(HSSFWorkbook wb, MaxCell cell) {
		int style = Math.max(cell.getFontStyle(), 0);
		int height = cell.getIntProperty((short) 13);
		Object name = cell.getProperty((short) 16);
		int fontColor = GridReport.getColor(cell, (short) 12, 0);
		int back = GridReport.getBackground(cell);
		String key = style + "|" + height + "|" + name + "|" + fontColor + "|" + back;
		HSSFCellStyle cellStyle = (HSSFCellStyle) styles.get(key);
		if (cellStyle != null)
			return cellStyle;
		HSSFFont font = wb.createFont();
		if (name != null)
			font.setFontName(name.toString());
		if (height > 0)
			font.setFontHeightInPoints((short) Math.max(height * 3 / 4, 1));
		font.setBold((style & 1) != 0);
		font.setItalic((style & 2) != 0);
		if ((style & 4) != 0)
			font.setUnderline(Font.U_SINGLE);
		font.setStrikeout((style & 8) != 0);
		font.setColor(colors.getNearestColor(fontColor));
		cellStyle = wb.createCellStyle();
		cellStyle.setFont(font);
		cellStyle.setWrapText(true);
		cellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
		if (back != -1) {
			cellStyle.setFillForegroundColor(colors.getNearestColor(back));
			cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		}
		styles.put(key, cellStyle);
		return cellStyle;
	}
}
