/*
 * Public static mutable fields shared across the process: any class can read or reassign them, and
 * the null ones stay null until something assigns them.
 */
package com.torvemex.util;

/**
 * Paths and file names of the running server; ReportServlet.init sets the paths.
 */
public class AppConfig {
	public static String Max_REAL__WEB_PATH = null;

	/**
	 * Ends with a slash, so a file name can be appended directly.
	 */
	public static String Max_CONFIG__HOME = "maxconfig/";

	public static String Max_TEMP_HOME = null;

	public static String Max_PROJECTS_CONFIG_FILENAME = null;

	public static String Max_HISTORY_CONFIG_FILENAME = null;

	public static String Max_TASK_CONFIG_FILENAME = null;

	public static String Max_LOCAL_DB = "maxlocaldb";

	public static String Max_LIC_FILE = "maxlic.dat";

	public static String Max_InstallViewFile = "viewersetup.zip";

	public static String Max_EngineManager_History = "EngineManager";

	public static String Max_ReportHistory_FileBegin = "his";

	public static String Max_History_FileEnd = ".his";

	public static String Max_ReportHistory_DesignerTag = "";

	public static byte[] Max_POMessage = { 52, 57 };
}
