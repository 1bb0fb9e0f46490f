package com.report.exception;

/**
 * Unchecked, so formula code can throw it without declaring it; it carries no message.
 */
public class FormulaException extends RuntimeException {
	private static final long serialVersionUID = 8828369569678430968L;
	
	public FormulaException() {

	}
}
