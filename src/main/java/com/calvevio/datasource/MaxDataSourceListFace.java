/*
 * Top directory of the project's data sources, which can find a data source by name.
 */
package com.calvevio.datasource;

public interface MaxDataSourceListFace extends MaxDataSourceDirectoryFace {
	MaxRootDataSourceFace findDataSource(String name) throws Exception;
}
