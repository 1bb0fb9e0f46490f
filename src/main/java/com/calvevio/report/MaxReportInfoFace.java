/*
 * Report contract: a grid flag, get/set of the run type, relative and absolute file names,
 * throwing accessors for data sources and params, and clear.
 */
package com.calvevio.report;

import com.calvevio.MaxBaseComponentFace;
import com.calvevio.datasource.MaxRootDataSourceFace;
import com.calvevio.param.MaxParamBaseFace;

public interface MaxReportInfoFace extends MaxBaseComponentFace {
	boolean IsGridReport();

	int getRunType();

	void setrunType(int type);

	String getReportFileName();

	String getABSFileName();

	MaxRootDataSourceFace[] getDataSourceArray() throws Exception;

	MaxParamBaseFace[] getParamArray() throws Exception;

	void clear();
}
