package com.calvevio.reader;

import com.calvevio.grid.MaxCells;
import com.calvevio.grid.importer.ImportExcel;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Reads the Excel file named by property 30009 as the report's cells: its first sheet, taken as
 * it is (no rebuild).
 */
public class ExcelReaderFactory extends ReaderFactory {
	public Object readReport() throws Exception {
		InputStream in = new FileInputStream((String) getProperty((short) 30009));
		try {
			MaxCells[] sheets = new ImportExcel().read(in);
			return sheets.length > 0 ? sheets[0] : null;
		} finally {
			in.close();
		}
	}
}
