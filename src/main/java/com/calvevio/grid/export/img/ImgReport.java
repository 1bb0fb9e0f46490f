/*
 * Renders a computed grid to PNG. write turns column widths and row heights into pixel edges and
 * paints a white canvas of the total size. It then passes each cell's rectangle, widened by its
 * spans, to drawCell, which paints background, picture or text and a grey border.
 */
package com.calvevio.grid.export.img;

import com.calvevio.grid.MaxCell;
import com.calvevio.grid.MaxCells;
import com.calvevio.grid.export.GridReport;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Draws a computed grid into a PNG image, one pixel for each pixel of the grid's sizes.
 */
public class ImgReport extends GridReport {
	public ImgReport(MaxCells cells) {
		super(cells);
	}

	public void write(OutputStream out) throws Exception {
		int rows = cells.getRowCount(), cols = cells.getColCount();
		// x[j] is the left edge of column j; x[0] and x[1] stay 0 because column 0 takes no room,
		// so widths 50 and 30 give {0, 0, 50, 80}.
		int[] x = new int[Math.max(cols, 1) + 1], y = new int[Math.max(rows, 1) + 1];
		for (int j = 1; j < cols; j++)
			x[j + 1] = x[j] + getWidth(j);
		for (int i = 1; i < rows; i++)
			y[i + 1] = y[i] + getHeight(i);
		// An empty grid still gets a 1 by 1 image.
		BufferedImage image = new BufferedImage(Math.max(x[Math.max(cols, 1)], 1),
				Math.max(y[Math.max(rows, 1)], 1), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		// A new TYPE_INT_RGB image starts out black.
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		for (int i = 1; i < rows; i++)
			for (int j = 1; j < cols; j++) {
				MaxCell cell = getCell(i, j);
				if (cell == null)
					continue;
				int left = x[j], top = y[i];
				// Capping the index at cols ends an overlong span at the image edge: with cols 3,
				// column 2 spanning 3 gives x[3] - x[2].
				int width = x[Math.min(j + getSpan(cell, (short) 8), cols)] - left;
				int height = y[Math.min(i + getSpan(cell, (short) 9), rows)] - top;
				drawCell(g, cell, left, top, width, height);
			}
		g.dispose();
		ImageIO.write(image, "png", out);
	}

	/**
	 * Font style bits: 1 bold, 2 italic; the font height is in pixels. Text lines are drawn from
	 * the left, centred as a block, and cut at the cell's edge.
	 */
	private void drawCell(Graphics2D g, MaxCell cell, int left, int top, int width, int height)
			throws Exception {
		if (getBackground(cell) != -1) {
			g.setColor(new Color(getBackground(cell)));
			g.fillRect(left, top, width, height);
		}
		// The child is translated to the cell, so drawing at 0, 0 lands on the cell's corner.
		Graphics2D c = (Graphics2D) g.create(left, top, width, height);
		byte[] picture = getPicture(cell);
		if (picture != null) {
			BufferedImage p = ImageIO.read(new ByteArrayInputStream(picture));
			if (p != null)
				c.drawImage(p, 0, 0, width, height, null);
		} else {
			Object name = cell.getProperty((short) 16);
			int size = cell.getIntProperty((short) 13);
			c.setFont(new Font(name == null ? Font.SANS_SERIF : name.toString(),
					Math.max(cell.getFontStyle(), 0) & 3, size > 0 ? size : 12));
			c.setColor(new Color(getColor(cell, (short) 12, 0)));
			FontMetrics fm = c.getFontMetrics();
			String[] lines = cell.toString().split("\n");
			// First baseline: height 40, two lines of height 15 and ascent 12 give (40 - 30) / 2 +
			// 12 = 17.
			int line = (height - lines.length * fm.getHeight()) / 2 + fm.getAscent();
			for (int k = 0; k < lines.length; k++, line += fm.getHeight())
				c.drawString(lines[k], 2, line);
		}
		c.dispose();
		g.setColor(Color.LIGHT_GRAY);
		// Drawn last on g so it lies over the content; width - 1 keeps the outline inside the
		// cell.
		g.drawRect(left, top, width - 1, height - 1);
	}
}
