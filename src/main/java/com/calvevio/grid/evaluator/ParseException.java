/*
 * Checked error raised by the evaluator and functions for bad calls or arguments.
 */
package com.calvevio.grid.evaluator;

public class ParseException extends Exception {
	private static final long serialVersionUID = 1L;

	public ParseException() {
	}

	public ParseException(String message) {
		super(message);
	}
}
