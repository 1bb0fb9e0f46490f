/*
 * Holds the report trace level and output stream, both read from the project configuration once
 * when the class loads. With a debug file configured, the stream writes to that file and
 * System.out is redirected there too; otherwise the stream is System.out.
 */
package com.pelnovia.report;

import com.torvemex.util.AppConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class ReportDebug {
	public static final int TRACE_OFF    = 0;
	public static final int TRACE_LOW    = 1;
	public static final int TRACE_MEDIUM = 3;
	public static final int TRACE_HIGH   = 7;
	public static int DEBUG = AppConstants.maxProjectsConfig.getReportDebugConfig().getDebug();
	private static String debugFileName = AppConstants.maxProjectsConfig.getReportDebugConfig().getDebugFile();
	/**
	 * Must stay below debugFileName, since static fields initialize in textual order and this
	 * reads its value.
	 */
	private static PrintStream out = (debugFileName == null ? System.out : openDebugFile(debugFileName));

	public static String debugFileName(){
		return AppConstants.maxProjectsConfig.getReportDebugConfig().getDebugFile();
	}

	private static PrintStream openDebugFile(String debugFile){
		try {
			File file = new File(debugFile);
			if (!file.exists())
			{
				FileOutputStream fout = new FileOutputStream(debugFile);
				fout.close();
			}
		}
		catch(Exception e) {
			// If the file cannot be created, null is returned, so out becomes null and System.out
			// is left unchanged.
			return null;
		}
		PrintStream previousOut = System.out;	
		try {
			PrintStream out = new PrintStream(new FileOutputStream(debugFile));
			System.setOut(out);
			return out;
		}
		catch(Exception e) {
			System.setOut(previousOut);
			System.out.println("Error to Create File :"+debugFile);
			return null;
		}	
	}
	protected static PrintStream getOut(){
		return out;
	}
	protected void finalize(){
		if (debugFileName != null)
			try {
				out.close();
			} catch(Exception e) {
				System.out.println("Error to Close File!");
			}
	}
}
