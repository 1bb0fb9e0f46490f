/*
 * Builds one HSSF sheet from the grid, skipping the head row and column so slot (i, j) lands at
 * sheet row i-1, column j-1. Column widths and row heights come from the heads; each starting cell
 * then becomes either a styled value through one shared ExcelCell or a picture anchored over its
 * span. Pictures that are neither JPEG nor PNG are converted to PNG first.
 */
package com.calvevio.grid.export.excel;

import com.calvevio.grid.MaxCell;
import com.calvevio.grid.MaxCells;
import com.calvevio.grid.export.GridReport;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.WorkbookUtil;

/**
 * Writes a computed grid as one Excel sheet: values, fonts, colours, spans, sizes and pictures.
 */
public class ExcelReport extends GridReport {
	public ExcelReport(MaxCells cells) {
		super(cells);
	}

	public void write(OutputStream out) throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		try {
			// Property 30002 names the sheet, made legal for Excel, with "Sheet1" when unset.
			Object name = cells.getProperty((short) 30002);
			HSSFSheet sheet = wb.createSheet(WorkbookUtil.createSafeSheetName(name == null ? "Sheet1" : name.toString()));
			ExcelCell excelCell = new ExcelCell();
			HSSFPatriarch drawing = null;
			for (int j = 1; j < cells.getColCount(); j++)
				sheet.setColumnWidth(j - 1, Math.min(getWidth(j) * 256 / 7, 255 * 256));
			for (int i = 1; i < cells.getRowCount(); i++) {
				HSSFRow row = sheet.createRow(i - 1);
				// 0.75 points per pixel; e.g. 20 pixels give 15 points.
				row.setHeightInPoints(getHeight(i) * 0.75f);
				for (int j = 1; j < cells.getColCount(); j++) {
					MaxCell cell = getCell(i, j);
					if (cell == null)
						continue;
					int rows = getSpan(cell, (short) 9), cols = getSpan(cell, (short) 8);
					if (rows > 1 || cols > 1)
						sheet.addMergedRegion(new CellRangeAddress(i - 1, i + rows - 2, j - 1, j + cols - 2));
					byte[] picture = getPicture(cell);
					if (picture == null) {
						excelCell.setCell(wb, row.createCell(j - 1), cell);
						continue;
					}
					int type = Workbook.PICTURE_TYPE_JPEG;
					if (!"image/jpeg".equals(getImageType(picture))) {
						type = Workbook.PICTURE_TYPE_PNG;
						if (!"image/png".equals(getImageType(picture)))
							picture = toPng(picture);
					}
					if (picture == null)
						continue;
					// The drawing is made once, on the first picture.
					if (drawing == null)
						drawing = sheet.createDrawingPatriarch();
					// The anchor's end is one past the span, so the picture fills from the cell's
					// top-left corner to the corner after its last row and column.
					drawing.createPicture(new HSSFClientAnchor(0, 0, 0, 0, (short) (j - 1), i - 1,
							(short) (j + cols - 1), i + rows - 1), wb.addPicture(picture, type));
				}
			}
			wb.write(out);
		} finally {
			wb.close();
		}
	}

	/**
	 * Other picture formats as PNG, or null when ImageIO cannot read them.
	 */
	private static byte[] toPng(byte[] data) throws Exception {
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
		if (image == null)
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
