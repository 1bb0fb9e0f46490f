/*
 * Extends the base component contract with cube and OLAP file names, a settable cube name, two
 * flags, and arrays of analysis models and dimension and measure sources, which may throw.
 */
package com.maxolap.info;

import com.calvevio.MaxBaseComponentFace;
import com.calvevio.datasource.MaxRootDataSourceFace;

public interface MaxOLAPInfoFace extends MaxBaseComponentFace {

	String getCubFileName();

	void setCubName(String cubNameValue);

	String getCubName();

	String getOLAPFileName();

	String getABSFileName();

	boolean getInstantRun();

	boolean getAppend();

	MaxAnalyModelFace[] getAnalyModelArray() throws Exception;

	MaxRootDataSourceFace[] getDimSourceArray() throws Exception;

	MaxRootDataSourceFace[] getMeasSourceArray() throws Exception;
}
