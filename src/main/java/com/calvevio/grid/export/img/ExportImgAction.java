package com.calvevio.grid.export.img;

import com.calvevio.grid.MaxCells;
import com.calvevio.grid.export.ExportAction;
import com.calvevio.grid.export.GridReport;

/**
 * Exports a cached grid as a PNG image.
 */
public class ExportImgAction extends ExportAction {
	public ExportImgAction() {
		super("image/png", ".png");
	}

	protected GridReport createReport(MaxCells cells) {
		return new ImgReport(cells);
	}
}
