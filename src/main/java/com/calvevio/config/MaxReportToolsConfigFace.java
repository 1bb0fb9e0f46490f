/*
 * Report tools setting that holds an IP and a port.
 */
package com.calvevio.config;

public interface MaxReportToolsConfigFace {
	String getIP();

	int getPort();
}
