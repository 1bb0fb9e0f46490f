/*
 * Extends the base task info with report name, user ID, an error-continue flag and report info.
 */
package com.calvevio.taskmanager;

import com.calvevio.report.MaxReportInfoFace;

public interface MaxReportTaskInfoFace extends MaxTaskBaseInfoFace {

	String getReportName();

	String getUserID();

	boolean errorContinue();

	MaxReportInfoFace getTaskReport();
}
