package com.calvevio.grid;

import com.garlevik.ShortMap;

import java.io.Serializable;

/**
 * The computed grid a report run gives (and ReportCache keeps). Row 0 and column 0 hold the column
 * and row heads (width 20, height 19, visible 7). A cell spanning rows (9) or columns (8) stands in
 * every slot it covers after build; the other slots read as merged.
 */
public class MaxCells implements Serializable {
	private static final long serialVersionUID = 1L;
	private MaxCell[][] cells;
	private ShortMap properties = new ShortMap((short) 10);
	private String instanceID;

	public MaxCells(int rows, int cols) {
		setSize(rows, cols);
	}

	/**
	 * Keeps the cells that still fit.
	 */
	public void setSize(int rows, int cols) {
		MaxCell[][] old = cells;
		cells = new MaxCell[rows][cols];
		for (int i = 0; old != null && i < Math.min(rows, old.length); i++)
			System.arraycopy(old[i], 0, cells[i], 0, Math.min(cols, old[i].length));
	}

	public int getRowCount() {
		return cells.length;
	}

	public int getColCount() {
		return cells.length == 0 ? 0 : cells[0].length;
	}

	public MaxCell getCell(int row, int col) {
		if (row < 0 || col < 0 || row >= getRowCount() || col >= getColCount())
			return null;
		return cells[row][col];
	}

	public void setCell(int row, int col, MaxCell cell) {
		cells[row][col] = cell;
	}

	/**
	 * True for a slot filled by a span whose cell stands elsewhere.
	 */
	public boolean isMerged(int row, int col) {
		MaxCell cell = getCell(row, col);
		return cell != null && (cell.getRow() != row || cell.getCol() != col);
	}

	/**
	 * Fills the slots each cell's span covers, cut at the grid's edge; a slot holding a cell of
	 * its own is kept.
	 */
	public void build() {
		for (int i = 0; i < getRowCount(); i++)
			for (int j = 0; j < getColCount(); j++) {
				MaxCell cell = cells[i][j];
				if (cell == null || isMerged(i, j))
					continue;
				int rows = Math.min(Math.max(cell.getIntProperty((short) 9), 1), getRowCount() - i);
				int cols = Math.min(Math.max(cell.getIntProperty((short) 8), 1), getColCount() - j);
				cell.setIntProperty((short) 9, rows);
				cell.setIntProperty((short) 8, cols);
				for (int r = i; r < i + rows; r++)
					for (int c = j; c < j + cols; c++)
						if (cells[r][c] == null)
							cells[r][c] = cell;
			}
	}

	/**
	 * Fills the spans again after columns were shown or hidden (markCols / unmarkCols).
	 */
	public void build2() {
		build();
	}

	public ShortMap getProperties() {
		return properties;
	}

	public void cloneProperties(ShortMap props) {
		if (props == null)
			return;
		for (int i = 0; i < props.size(); i++)
			setProperty(props.getKey(i), props.getValue(i));
	}

	public void setProperty(short code, Object value) {
		if (value != null)
			properties.put(code, value);
	}

	public Object getProperty(short code) {
		return properties.get(code);
	}

	public void setInstanceID(String instanceID) {
		this.instanceID = instanceID;
	}
}
