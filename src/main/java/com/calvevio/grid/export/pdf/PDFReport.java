/*
 * Lays a computed grid into one PdfPTable, adding cells in row order with their spans, backgrounds
 * and a minimum row height. It then writes that table on a landscape A4 page.
 */
package com.calvevio.grid.export.pdf;

import com.calvevio.grid.MaxCell;
import com.calvevio.grid.MaxCells;
import com.calvevio.grid.export.GridReport;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.OutputStream;

/**
 * Writes a computed grid as a PDF table (OpenPDF), the columns in the proportions of their widths.
 */
public class PDFReport extends GridReport {
	public PDFReport(MaxCells cells) {
		super(cells);
	}

	/**
	 * Font style bits: 1 bold, 2 italic, 4 underline, 8 strike-out, as OpenPDF numbers them; the
	 * font height is in pixels.
	 */
	public void write(OutputStream out) throws Exception {
		int cols = cells.getColCount();
		// widths[0] = 1 covers a grid with no data column; a width below 1 becomes 1, so widths 50
		// and 30 give 62.5% and 37.5% of the table.
		float[] widths = new float[Math.max(cols - 1, 1)];
		widths[0] = 1;
		for (int j = 1; j < cols; j++)
			widths[j - 1] = Math.max(getWidth(j), 1);
		PdfPTable table = new PdfPTable(widths);
		table.setWidthPercentage(100);
		for (int i = 1; i < cells.getRowCount(); i++)
			for (int j = 1; j < cols; j++) {
				MaxCell cell = getCell(i, j);
				if (cell == null) {
					// Only an empty slot gets a blank cell; a stored cell that getCell skips adds
					// nothing.
					if (cells.getCell(i, j) == null)
						table.addCell(new PdfPCell(new Phrase("")));
					continue;
				}
				PdfPCell pdfCell;
				byte[] picture = getPicture(cell);
				if (picture != null) {
					pdfCell = new PdfPCell(Image.getInstance(picture), true);
				} else {
					int size = cell.getIntProperty((short) 13);
					// 0.75 turns pixels into points, so 16 px gives 12 pt; & 15 keeps the four
					// style bits.
					pdfCell = new PdfPCell(new Phrase(cell.toString(), new Font(Font.HELVETICA,
							size > 0 ? size * 0.75f : 9, Math.max(cell.getFontStyle(), 0) & 15,
							new Color(getColor(cell, (short) 12, 0)))));
				}
				if (getBackground(cell) != -1)
					pdfCell.setBackgroundColor(new Color(getBackground(cell)));
				pdfCell.setRowspan(getSpan(cell, (short) 9));
				pdfCell.setColspan(getSpan(cell, (short) 8));
				pdfCell.setMinimumHeight(getHeight(i) * 0.75f);
				table.addCell(pdfCell);
			}
		Document doc = new Document(PageSize.A4.rotate());
		// The writer is attached before open so that the document's content goes to out.
		PdfWriter.getInstance(doc, out);
		doc.open();
		doc.add(table);
		doc.close();
	}
}
