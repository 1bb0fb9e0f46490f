/*
 * Writes timestamped report messages to System.out, which ReportDebug may have redirected to its
 * debug file, and exposes trace flags derived from the debug level.
 */
package com.pelnovia.report;

import java.io.PrintStream;
import java.text.DateFormat;
import java.util.Date;

public class ReportPrinter {

	private static DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);;

	/**
	 * A flag is true only when every bit of its mask is set in DEBUG; e.g. DEBUG 3 sets traceLow
	 * and traceMedium but not traceHigh, since 3 & 7 = 3.
	 */
	public static final boolean traceLow = (ReportDebug.DEBUG & ReportDebug.TRACE_LOW) == ReportDebug.TRACE_LOW;
	public static final boolean traceMedium = (ReportDebug.DEBUG & ReportDebug.TRACE_MEDIUM) == ReportDebug.TRACE_MEDIUM;
	public static final boolean traceHigh = (ReportDebug.DEBUG & ReportDebug.TRACE_HIGH) == ReportDebug.TRACE_HIGH;

	public static void printMessage(String message){
		message = new String ("Report mess: :"+dateFormat.format(new Date())+":  "+message);
		writeLine(message, true);		
	}

	private static void writeLine(String message, boolean newLine){
		if (newLine){
			System.out.println(message);
		}
		else{
			System.out.print(message);									
		}
	}
	
	public static PrintStream getOut() {
		return ReportDebug.getOut();
	}
}
