package com.calvevio.grid;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Values by row and column; it grows as values are put in, and an empty slot reads as null.
 */
public class MaxMatrix implements Serializable {
	private static final long serialVersionUID = 1L;
	private ArrayList rows = new ArrayList();

	public Object get(int row, int col) {
		if (row < 0 || row >= rows.size())
			return null;
		ArrayList cols = (ArrayList) rows.get(row);
		return col < 0 || col >= cols.size() ? null : cols.get(col);
	}

	public void set(int row, int col, Object value) {
		while (rows.size() <= row)
			rows.add(new ArrayList());
		ArrayList cols = (ArrayList) rows.get(row);
		while (cols.size() <= col)
			cols.add(null);
		cols.set(col, value);
	}

	public int getRowCount() {
		return rows.size();
	}
}
