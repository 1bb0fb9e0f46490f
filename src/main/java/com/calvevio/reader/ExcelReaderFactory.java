package com.calvevio.reader;

public class ExcelReaderFactory extends ReaderFactory {
	public Object readReport() {
		return null;
	}
}
