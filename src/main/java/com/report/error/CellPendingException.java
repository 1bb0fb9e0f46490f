package com.report.error;

/**
 * A cell waits for cells not built yet; the sheet queues it again.
 */
public class CellPendingException extends RuntimeException {
	public CellPendingException(String message) {
		super(message);
	}
}
