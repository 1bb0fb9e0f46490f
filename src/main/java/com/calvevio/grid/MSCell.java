/*
 * Thin wrapper that gives a script a GridCell and its SheetModel; each cell call passes straight
 * to the wrapped GridCell, so values and properties a script sets land on the real cell.
 */
package com.calvevio.grid;

import com.report.builder.GridCell;
import com.report.builder.SheetModel;

/**
 * The cell a cell script (property 46) sees as "maxCell".
 */
public class MSCell {
	/**
	 * The sheet is only handed back by getCells; no cell call uses it.
	 */
	private SheetModel cells;
	private GridCell cell;

	public MSCell() {
	}

	public MSCell(SheetModel cells, GridCell cell) {
		this.cells = cells;
		this.cell = cell;
	}

	public SheetModel getCells() {
		return cells;
	}

	public Object getValue() {
		return cell.getValue(false);
	}

	public void setShowValue(Object value) {
		cell.setShowValue(value);
	}

	public Object getProperty(short code) {
		return cell.getProperty(code);
	}

	public void setProperty(short code, Object value) {
		cell.setProperty(code, value);
	}

	public int getIntProperty(short code) {
		return cell.getIntProperty(code);
	}

	public void setIntProperty(short code, int value) {
		cell.setIntProperty(code, value);
	}

	public boolean getBoolProperty(short code) {
		return cell.getBoolProperty(code);
	}

	public void setBoolProperty(short code, boolean value) {
		cell.setBoolProperty(code, value);
	}
}
