package com.calvevio.grid.export.html;

import com.calvevio.grid.MaxCells;
import com.calvevio.grid.export.ExportAction;
import com.calvevio.grid.export.GridReport;

/**
 * Exports a cached grid as a MIME HTML page (.mht) with its pictures inside.
 */
public class ExportHtmlAction extends ExportAction {
	public ExportHtmlAction() {
		super("multipart/related", ".mht");
	}

	protected GridReport createReport(MaxCells cells) {
		return new MhtReport(cells);
	}
}
