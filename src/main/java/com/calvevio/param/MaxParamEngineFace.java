/*
 * Declares a param engine that caches and executes, exposing its info, data source engine and
 * result map.
 */
package com.calvevio.param;

import java.util.Map;

import com.calvevio.datasource.MaxDataSourceEngineFace;

public interface MaxParamEngineFace {
	MaxParamBaseFace getParamInfo();

	MaxDataSourceEngineFace getDataSourceEngine();

	void cacheParamEngine() throws Exception;

	void execParamEngine() throws Exception;

	Map getResultData();
}
