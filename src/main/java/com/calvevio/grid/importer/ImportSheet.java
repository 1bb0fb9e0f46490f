/*
 * Sizes the grid and gives each head cell a pixel size. It then copies the formatted text and
 * typed value of every present sheet cell, and sets each merged region's spans on its first cell
 * before build. Sheet row r, column c lands at grid row r + 1, column c + 1.
 */
package com.calvevio.grid.importer;

import com.calvevio.grid.MaxCell;
import com.calvevio.grid.MaxCells;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * Reads one Excel sheet into a grid laid out as a report run leaves it: heads in row 0 and column
 * 0 (visible, with the sizes in pixels), each filled cell with its shown text (10), its value and
 * its spans.
 */
public class ImportSheet {
	public MaxCells read(Sheet sheet) {
		// A last row index of 4 gives 6 rows, one of them head row 0; getLastCellNum is one past
		// the last cell, and an empty row's -1 loses to the start value 1.
		int rows = sheet.getLastRowNum() + 2, cols = 1;
		for (Row row : sheet)
			cols = Math.max(cols, row.getLastCellNum() + 1);
		MaxCells cells = new MaxCells(rows, cols);
		DataFormatter formatter = new DataFormatter();
		for (int i = 0; i < rows; i++)
			newCell(cells, i, 0).setIntProperty((short) 19,
					i == 0 || sheet.getRow(i - 1) == null ? 20 : (int) (sheet.getRow(i - 1).getHeightInPoints() * 4 / 3));
		for (int j = 1; j < cols; j++)
			newCell(cells, 0, j).setIntProperty((short) 20, sheet.getColumnWidth(j - 1) * 7 / 256);
		for (Row row : sheet)
			for (Cell c : row) {
				MaxCell cell = newCell(cells, c.getRowIndex() + 1, c.getColumnIndex() + 1);
				cell.setProperty((short) 10, formatter.formatCellValue(c));
				// Dates are NUMERIC in POI, so they keep a Double value beside their formatted
				// text.
				CellType type = c.getCellType() == CellType.FORMULA ? c.getCachedFormulaResultType() : c.getCellType();
				if (type == CellType.NUMERIC)
					cell.setValue(Double.valueOf(c.getNumericCellValue()));
				else if (type == CellType.BOOLEAN)
					cell.setValue(Boolean.valueOf(c.getBooleanCellValue()));
				else
					cell.setValue(cell.getText());
			}
		for (CellRangeAddress range : sheet.getMergedRegions()) {
			MaxCell cell = cells.getCell(range.getFirstRow() + 1, range.getFirstColumn() + 1);
			if (cell == null)
				cell = newCell(cells, range.getFirstRow() + 1, range.getFirstColumn() + 1);
			// Example: region A1:B3 sets a key-9 span of 3 and a key-8 span of 2 on grid cell (1,
			// 1).
			cell.setIntProperty((short) 9, range.getLastRow() - range.getFirstRow() + 1);
			cell.setIntProperty((short) 8, range.getLastColumn() - range.getFirstColumn() + 1);
		}
		cells.build();
		return cells;
	}

	private static MaxCell newCell(MaxCells cells, int row, int col) {
		MaxCell cell = new MaxCell(cells);
		cell.setIntProperty((short) 6, row);
		cell.setIntProperty((short) 5, col);
		cell.setProperty((short) 7, Boolean.TRUE);
		cells.setCell(row, col, cell);
		return cell;
	}
}
