/*
 * Runs one data source through execDataSourceEngine and exposes its result data, its metadata, the
 * create-table bytes and its parameter values by name.
 */
package com.calvevio.datasource;

public interface MaxDataSourceEngineFace {
	void execDataSourceEngine() throws Exception;

	byte[] getCreateTable();

	MaxRootDataSourceFace getDataSourceInfo();

	String getParamValue(String name, boolean format);

	void setParamValue(String name, String value);

	Object getResultData();

	MaxDataMetaDataFace getSourceMetaData();
}
