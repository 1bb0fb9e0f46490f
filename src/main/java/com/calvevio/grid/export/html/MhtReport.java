/*
 * Turns a computed grid into MIME HTML. write emits the header and the HTML part, and lets
 * writeTable collect picture bytes into a list while it lays out the table. It then appends one
 * base64 part for each collected picture, followed by the closing boundary. Given a null list,
 * writeTable puts pictures inline, so it also works on its own.
 */
package com.calvevio.grid.export.html;

import com.calvevio.grid.MaxCell;
import com.calvevio.grid.MaxCells;
import com.calvevio.grid.export.GridReport;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Writes a computed grid as a MIME HTML document (multipart/related): an HTML table, then one
 * part for each picture, which the table finds by its Content-Location.
 */
public class MhtReport extends GridReport {
	/**
	 * Each part opens with "--" plus this value, and the message header quotes it as the boundary.
	 */
	private static final String BOUNDARY = "----=_NextPart_MaxReport";

	public MhtReport(MaxCells cells) {
		super(cells);
	}

	public void write(OutputStream out) throws Exception {
		Writer w = new OutputStreamWriter(out, "UTF-8");
		List pictures = new ArrayList();
		w.write("MIME-Version: 1.0\r\nContent-Type: multipart/related; boundary=\"" + BOUNDARY
				+ "\"; type=\"text/html\"\r\n\r\n--" + BOUNDARY
				+ "\r\nContent-Type: text/html; charset=\"utf-8\"\r\nContent-Transfer-Encoding: 8bit\r\n"
				+ "Content-Location: file:///report.htm\r\n\r\n<html><head><meta charset=\"utf-8\"></head><body>\r\n");
		// Has to run before the loop below, which reads the pictures this call collects.
		writeTable(w, pictures);
		w.write("</body></html>\r\n");
		for (int i = 0; i < pictures.size(); i++) {
			byte[] data = (byte[]) pictures.get(i);
			w.write("\r\n--" + BOUNDARY + "\r\nContent-Type: " + getImageType(data)
					+ "\r\nContent-Transfer-Encoding: base64\r\nContent-Location: file:///picture" + i
					+ "\r\n\r\n" + Base64.getMimeEncoder().encodeToString(data) + "\r\n");
		}
		w.write("\r\n--" + BOUNDARY + "--\r\n");
		// Flushes the buffered text to out but leaves the stream open for the caller.
		w.flush();
	}

	/**
	 * The grid as an HTML table. Pictures are added to pictures and named by their place in it;
	 * with pictures null they go inline as data: URLs.
	 */
	public void writeTable(Writer w, List pictures) throws IOException {
		w.write("<table cellspacing=\"0\" cellpadding=\"1\" style=\"border-collapse:collapse;table-layout:fixed\">\r\n<colgroup>");
		// The loops start at 1, so head row 0 and head column 0 never reach the table.
		for (int j = 1; j < cells.getColCount(); j++)
			w.write("<col width=\"" + getWidth(j) + "\">");
		w.write("</colgroup>\r\n");
		for (int i = 1; i < cells.getRowCount(); i++) {
			w.write("<tr style=\"height:" + getHeight(i) + "px\">");
			for (int j = 1; j < cells.getColCount(); j++) {
				MaxCell cell = getCell(i, j);
				if (cell == null) {
					// An empty td is written only when no cell is stored at (i, j); a stored cell
					// that getCell skips gets no td at all.
					if (cells.getCell(i, j) == null)
						w.write("<td></td>");
					continue;
				}
				w.write("<td");
				if (getSpan(cell, (short) 9) > 1)
					w.write(" rowspan=\"" + getSpan(cell, (short) 9) + "\"");
				if (getSpan(cell, (short) 8) > 1)
					w.write(" colspan=\"" + getSpan(cell, (short) 8) + "\"");
				w.write(" style=\"" + getStyle(cell) + "\">");
				byte[] picture = getPicture(cell);
				if (picture == null) {
					w.write(escape(cell.toString()));
				} else if (pictures == null) {
					w.write("<img src=\"data:" + getImageType(picture) + ";base64,"
							+ Base64.getEncoder().encodeToString(picture) + "\">");
				} else {
					// The name uses the list size before add, so the first picture is picture0.
					w.write("<img src=\"file:///picture" + pictures.size() + "\">");
					pictures.add(picture);
				}
				w.write("</td>");
			}
			w.write("</tr>\r\n");
		}
		w.write("</table>\r\n");
	}

	/**
	 * Font style bits: 1 bold, 2 italic, 4 underline, 8 strike-out; the font height is in pixels.
	 */
	private static String getStyle(MaxCell cell) {
		StringBuffer style = new StringBuffer("border:1px solid #c0c0c0;overflow:hidden;");
		style.append("color:").append(toHtml(getColor(cell, (short) 12, 0))).append(';');
		if (getBackground(cell) != -1)
			style.append("background-color:").append(toHtml(getBackground(cell))).append(';');
		if (cell.getProperty((short) 16) != null)
			style.append("font-family:'").append(escape(cell.getProperty((short) 16).toString())).append("';");
		if (cell.getIntProperty((short) 13) > 0)
			style.append("font-size:").append(cell.getIntProperty((short) 13)).append("px;");
		// A negative style counts as 0, so no font bits apply.
		int font = Math.max(cell.getFontStyle(), 0);
		if ((font & 1) != 0)
			style.append("font-weight:bold;");
		if ((font & 2) != 0)
			style.append("font-style:italic;");
		// Mask 12 covers underline and strike-out; style 12 gives "text-decoration:underline
		// line-through;".
		if ((font & 12) != 0)
			style.append("text-decoration:").append((font & 4) != 0 ? "underline " : "")
					.append((font & 8) != 0 ? "line-through" : "").append(';');
		return style.toString();
	}

	private static String toHtml(int rgb) {
		// The added bit forces six hex digits and is then cut off: 0xff becomes "10000ff", then
		// "#0000ff".
		return "#" + Integer.toHexString(0x1000000 | rgb).substring(1);
	}

	public static String escape(String text) {
		// & is replaced first, or the & of every later entity would turn into &amp;; "a<b" gives
		// "a&lt;b".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;").replace("\n", "<br>");
	}
}
