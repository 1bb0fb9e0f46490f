package com.calvevio.grid;

/**
 * Turning the sheet into MaxCells failed; carries the grid as far as it came.
 */
public class MaxGridRunException extends RuntimeException {
	private MaxCells cells;

	public MaxGridRunException(MaxCells cells, String message) {
		super(message);
		this.cells = cells;
	}

	/**
	 * Prints the grid's texts to standard output, a row a line.
	 */
	public void printCells() {
		for (int i = 0; cells != null && i < cells.getRowCount(); i++) {
			StringBuffer line = new StringBuffer();
			for (int j = 0; j < cells.getColCount(); j++)
				line.append(j > 0 ? "\t" : "").append(cells.isMerged(i, j) ? "" : String.valueOf(cells.getCell(i, j)));
			System.out.println(line);
		}
	}
}
