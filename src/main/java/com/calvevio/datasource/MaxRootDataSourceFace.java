/*
 * Base data source: SQL text, the name of a user expand class and a large-data flag.
 */
package com.calvevio.datasource;

import com.calvevio.MaxBaseComponentFace;

public interface MaxRootDataSourceFace extends MaxBaseComponentFace {
	String getSQL();

	String getExpandClass();

	boolean isLargerData();
}
