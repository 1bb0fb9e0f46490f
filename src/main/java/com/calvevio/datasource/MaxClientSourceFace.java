/*
 * Root data source that also names a user data file.
 */
package com.calvevio.datasource;

public interface MaxClientSourceFace extends MaxRootDataSourceFace {
	String getUserDataFileName() throws Exception;
}
