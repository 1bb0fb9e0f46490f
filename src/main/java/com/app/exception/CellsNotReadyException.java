package com.app.exception;

import com.report.exception.FormulaException;

/**
 * The sheet is not in its next pass yet; the cell is built again then.
 */
public class CellsNotReadyException extends FormulaException {
}
