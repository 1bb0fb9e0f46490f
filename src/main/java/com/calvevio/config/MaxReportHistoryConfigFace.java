/*
 * History setting that gives only a real path.
 */
package com.calvevio.config;

public interface MaxReportHistoryConfigFace {
	String getRealPath();
}
