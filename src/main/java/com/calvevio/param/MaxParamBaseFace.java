/*
 * Parameter contract adding a value lookup, edit and default flags, value setters, a sort index
 * and a data source.
 */
package com.calvevio.param;

import com.calvevio.MaxBaseComponentFace;
import com.calvevio.datasource.MaxRootDataSourceFace;

public interface MaxParamBaseFace extends MaxBaseComponentFace {
	String getValue(boolean format, String value);

	boolean isNotEdit();

	boolean getUseDefValue();

	void setrunValue(String value);

	int getSortIndex();

	void setSortIndex(int index);

	void setDefValue(String value);

	MaxRootDataSourceFace getDataSource();
}
