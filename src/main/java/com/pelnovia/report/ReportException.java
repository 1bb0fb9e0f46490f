/*
 * Checked exception for report errors, carrying only a message.
 */
package com.pelnovia.report;

public class ReportException extends Exception {

	private static final long serialVersionUID = 1093658078324756878L;
	public ReportException(String message)
	{
		super(message);
	}

}
