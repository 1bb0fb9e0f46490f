package com.report.exception;

/**
 * The cell read waits for the next pass itself.
 */
public class UnresolvedValueException extends FormulaException {
}
