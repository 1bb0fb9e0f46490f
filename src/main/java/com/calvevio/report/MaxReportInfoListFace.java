/*
 * Report directory that adds findReportInfo, a lookup by name that may throw.
 */
package com.calvevio.report;

public interface MaxReportInfoListFace extends MaxReportDirectoryFace {
	MaxReportInfoFace findReportInfo(String name) throws Exception;
}
