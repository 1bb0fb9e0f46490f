/*
 * Report printer subclass whose only added method does nothing.
 */
package com.calvevio.debug;

import com.pelnovia.report.ReportPrinter;

public class MaxPrintMessage extends ReportPrinter {

	public void EmptyMethod() {
	}
}
