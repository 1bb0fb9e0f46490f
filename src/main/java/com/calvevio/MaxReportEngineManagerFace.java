/*
 * Type for the report engine manager; it declares no methods.
 */
package com.calvevio;

public interface MaxReportEngineManagerFace {
}
