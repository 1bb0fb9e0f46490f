package com.report.error;

/**
 * A cell can only be built in the sheet's next pass, after charts.
 */
public class NoDataException extends RuntimeException {
}
