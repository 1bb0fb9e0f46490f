/*
 * Codes choosing whether a cell shows its value, its description or its formatted text.
 */
package com.pribebex.engine;

public class CellFormat
{
	public final static int dcfValue = 0;
	public final static int dcfDescription = 1;
	public final static int dcfFormatted = 2;
}
