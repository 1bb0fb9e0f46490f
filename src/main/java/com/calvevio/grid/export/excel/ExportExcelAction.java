package com.calvevio.grid.export.excel;

import com.calvevio.grid.MaxCells;
import com.calvevio.grid.export.ExportAction;
import com.calvevio.grid.export.GridReport;

/**
 * Exports a cached grid as an Excel workbook (.xls).
 */
public class ExportExcelAction extends ExportAction {
	public ExportExcelAction() {
		super("application/vnd.ms-excel", ".xls");
	}

	protected GridReport createReport(MaxCells cells) {
		return new ExcelReport(cells);
	}
}
