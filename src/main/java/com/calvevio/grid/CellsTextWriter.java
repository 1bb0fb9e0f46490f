/*
 * Turns a computed MaxCells grid into the designer's XML grid document. Grid size and page
 * settings come from the grid's properties. Then one XML cell is added for each cell that stands
 * in its own slot, carrying its span, access and cell type, size, font, colour and alignment.
 * write builds the whole document in memory and saves it to the stream only at the end.
 */
package com.calvevio.grid;

import com.garlevik.ColorTool;
import com.garlevik.VariableTool;
import com.maxcontrol.maxgrid.TmaxCells;
import com.maxcontrol.maxgrid.TmaxXmlCell;
import com.maxcontrol.maxgrid.TmaxXmlGridDocument;

import java.io.OutputStream;

/**
 * Writes computed cells in the designer's grid document (the format TmaxReportReader reads), each
 * cell with its shown text as DispValue.
 */
public class CellsTextWriter {
	private MaxCells cells;

	public CellsTextWriter(MaxCells cells) {
		this.cells = cells;
	}

	/**
	 * Reads an int from a property value, giving VariableTool 0 as the fallback.
	 */
	private static int intOf(Object value) {
		return VariableTool.intValue(value, 0);
	}

	/**
	 * The stream stays open.
	 */
	public void write(OutputStream out) throws Exception {
		TmaxXmlGridDocument doc = TmaxXmlGridDocument.Factory.newInstance();
		TmaxXmlGridDocument.TmaxXmlGrid grid = doc.addNewTmaxXmlGrid();
		grid.setRowCount(cells.getRowCount());
		grid.setColCount(cells.getColCount());
		// Grid properties 37, 38, 39 and 44 go out as paper size, page width, page height and
		// orientation.
		grid.setPaperSize(intOf(cells.getProperty((short) 37)));
		grid.setPageWidth(intOf(cells.getProperty((short) 38)));
		grid.setPageHeight(intOf(cells.getProperty((short) 39)));
		grid.setOrientation(intOf(cells.getProperty((short) 44)));
		TmaxCells list = grid.addNewTmaxCells();
		// Every slot is walked, row 0 and column 0 included, since MaxCells keeps the column and
		// row heads there.
		for (int i = 0; i < cells.getRowCount(); i++) {
			for (int j = 0; j < cells.getColCount(); j++) {
				MaxCell cell = cells.getCell(i, j);
				// Empty slots and slots covered by a span are skipped, so a merged cell is written
				// once at its own row and column, and RowCount and ColCount carry its span.
				if (cell == null || cells.isMerged(i, j))
					continue;
				TmaxXmlCell x = list.addNewTmaxXmlCell();
				x.setRow(i);
				x.setCol(j);
				// Spans come from property 9 (rows) and 8 (columns); an unset span reads -1 from
				// getIntProperty and is raised to 1, so a plain cell is written as 1 by 1.
				x.setRowCount(Math.max(cell.getIntProperty((short) 9), 1));
				x.setColCount(Math.max(cell.getIntProperty((short) 8), 1));
				x.setAccessType(intOf(cell.getProperty((short) 3)));
				x.setCellType(intOf(cell.getProperty((short) 4)));
				x.setVisible(cell.getBoolProperty((short) 7));
				x.setHeight(intOf(cell.getProperty((short) 19)));
				x.setWidth(intOf(cell.getProperty((short) 20)));
				x.setTyp(intOf(cell.getProperty((short) 18)));
				x.setDispValue(cell.getText() == null ? "" : cell.getText());
				// Font colour (12) and cell colour (21) are turned by ColorTool from the Java
				// colour int into the designer's form.
				x.setFontColor((int) ColorTool.javaColorToDesign(intOf(cell.getProperty((short) 12))));
				x.setFontHeight(intOf(cell.getProperty((short) 13)));
				x.setFontStyle(intOf(cell.getProperty((short) 14)));
				// The font name is set only when property 16 exists; otherwise it stays unset in
				// the document.
				if (cell.getProperty((short) 16) != null)
					x.setFontName(VariableTool.toString(cell.getProperty((short) 16)));
				x.setColor((int) ColorTool.javaColorToDesign(intOf(cell.getProperty((short) 21))));
				x.setHorzAlign(intOf(cell.getProperty((short) 22)));
				x.setVertAlign(intOf(cell.getProperty((short) 23)));
			}
		}
		doc.save(out);
	}
}
