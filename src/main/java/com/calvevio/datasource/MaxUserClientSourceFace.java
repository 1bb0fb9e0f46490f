/*
 * Root data source naming a user data file; it is a separate type from MaxClientSourceFace.
 */
package com.calvevio.datasource;

public interface MaxUserClientSourceFace extends MaxRootDataSourceFace {
	String getUserDataFileName() throws Exception;
}
