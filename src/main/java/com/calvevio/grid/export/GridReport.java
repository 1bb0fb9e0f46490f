package com.calvevio.grid.export;

import com.calvevio.grid.MaxCell;
import com.calvevio.grid.MaxCellConstant;
import com.calvevio.grid.MaxCells;
import com.torvemex.util.AppConfig;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Base of the renderers of a computed grid. Row 0 and column 0 of MaxCells are the heads: they
 * give the column widths (20) and row heights (19) in pixels and are not rendered themselves.
 */
public abstract class GridReport {
	protected MaxCells cells;

	public GridReport(MaxCells cells) {
		this.cells = cells;
	}

	public abstract void write(OutputStream out) throws Exception;

	/**
	 * Pixel width of column col, 64 when its head gives none.
	 */
	protected int getWidth(int col) {
		MaxCell head = cells.getCell(0, col);
		int width = head == null ? -1 : head.getIntProperty((short) 20);
		return width < 0 ? 64 : width;
	}

	/**
	 * Pixel height of row row, 20 when its head gives none.
	 */
	protected int getHeight(int row) {
		MaxCell head = cells.getCell(row, 0);
		int height = head == null ? -1 : head.getIntProperty((short) 19);
		return height < 0 ? 20 : height;
	}

	/**
	 * The cell that starts at the slot; null for an empty slot or one covered by a span.
	 */
	protected MaxCell getCell(int row, int col) {
		return cells.isMerged(row, col) ? null : cells.getCell(row, col);
	}

	/**
	 * Rows (code 9) or columns (code 8) the cell spans, at least 1.
	 */
	protected static int getSpan(MaxCell cell, short code) {
		return Math.max(cell.getIntProperty(code), 1);
	}

	/**
	 * The picture or chart bytes a cell holds as its value, or the bytes of the file that a file
	 * picture's value names (a relative name is taken from the web folder); else null.
	 */
	public static byte[] getPicture(MaxCell cell) throws IOException {
		Object value = cell.getValue();
		if (value instanceof String && MaxCellConstant.CELL_TYPE_FILEPICTURE.equals(cell.getProperty((short) 4))) {
			File file = new File((String) value);
			if (!file.isAbsolute())
				file = new File(AppConfig.Max_REAL__WEB_PATH, (String) value);
			return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
		}
		return value instanceof byte[] ? (byte[]) value : null;
	}

	/**
	 * An RGB colour property of the cell, or dflt when it is not set.
	 */
	public static int getColor(MaxCell cell, short code, int dflt) {
		return cell.getProperty(code) == null ? dflt : cell.getIntProperty(code) & 0xffffff;
	}

	/**
	 * The background colour (21), or -1 for none (unset or white).
	 */
	public static int getBackground(MaxCell cell) {
		int color = getColor(cell, (short) 21, 0xffffff);
		return color == 0xffffff ? -1 : color;
	}

	/**
	 * The MIME type of picture bytes, from their first bytes.
	 */
	public static String getImageType(byte[] data) {
		if (data.length > 3 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8)
			return "image/jpeg";
		if (data.length > 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F')
			return "image/gif";
		if (data.length > 3 && data[0] == 'B' && data[1] == 'M')
			return "image/bmp";
		return "image/png";
	}
}
