/*
 * Data source read from a database, named either by a database name or by a connection setting.
 */
package com.calvevio.datasource;

import com.calvevio.config.MaxDBConnectionConfigFace;

public interface MaxDBDataSourceFace extends MaxRootDataSourceFace {
	String getDataBase();

	MaxDBConnectionConfigFace getDBConnectionConfig() throws Exception;
}
