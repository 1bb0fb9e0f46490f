/*
 * Declares an engine ID and lookups of parameter value and type by name.
 */
package com.calvevio.report;

public interface MaxReportEngineFace {
	String getEngineID();

	String getParamValue(String name, boolean withDefault);

	String getParamType(String name);
}
