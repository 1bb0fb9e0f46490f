package com.report.exception;

import com.report.builder.GridCell;
import com.report.error.CellPendingException;

/**
 * The cell read is not computed yet.
 */
public class CellNotReadyException extends CellPendingException {
	public CellNotReadyException(GridCell cell) {
		super(new CellFormulaException(cell).getMessage());
	}
}
