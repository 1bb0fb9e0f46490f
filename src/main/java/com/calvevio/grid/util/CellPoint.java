package com.calvevio.grid.util;

import com.report.builder.CellPosition;

/**
 * A cell name such as "B3" (column 2, row 3; letters ignore case; '@' is column 0, so "@0" is the
 * corner). A text that is not a cell name gives -1 for both row and column.
 */
public class CellPoint {
	private int row = -1;
	private int col = -1;

	public CellPoint(String name) {
		int i = 0, len = name == null ? 0 : name.length(), c = 0, r = 0;
		for (; i < len && (Character.isLetter(name.charAt(i)) && name.charAt(i) < 128 || name.charAt(i) == '@'); i++)
			c = c * 26 + Character.toUpperCase(name.charAt(i)) - 'A' + 1;
		int start = i;
		for (; i < len && name.charAt(i) >= '0' && name.charAt(i) <= '9'; i++)
			r = r * 10 + name.charAt(i) - '0';
		if (start > 0 && i > start && i == len && start <= 4 && i - start <= 8) {
			row = r;
			col = c;
		}
	}

	public int Row() {
		return row;
	}

	public int Col() {
		return col;
	}

	public static String toExcelName(int row, int col) {
		return CellPosition.toExcelNotation(row, col);
	}
}
