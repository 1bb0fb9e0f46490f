package com.report.exception;

import com.report.error.NoDataException;

/**
 * Unchecked, so formula code can throw it without declaring it; it carries no message. The sheet
 * builds the cell again in its next pass.
 */
public class FormulaException extends NoDataException {
	private static final long serialVersionUID = 8828369569678430968L;
	
	public FormulaException() {

	}
}
