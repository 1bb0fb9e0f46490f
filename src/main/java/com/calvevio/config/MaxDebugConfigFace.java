/*
 * Debug setting: a debug level as an int and a debug file name.
 */
package com.calvevio.config;

public interface MaxDebugConfigFace {
	int getDebug();

	String getDebugFile();
}
