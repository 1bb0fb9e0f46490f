package com.calvevio.grid.importer;

import com.calvevio.grid.MaxCells;

import java.io.InputStream;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Reads an Excel workbook (.xls or .xlsx) into one grid for each sheet.
 */
public class ImportExcel {
	public MaxCells[] read(InputStream in) throws Exception {
		Workbook wb = WorkbookFactory.create(in);
		try {
			MaxCells[] grids = new MaxCells[wb.getNumberOfSheets()];
			ImportSheet importer = new ImportSheet();
			for (int i = 0; i < grids.length; i++)
				grids[i] = importer.read(wb.getSheetAt(i));
			return grids;
		} finally {
			wb.close();
		}
	}
}
