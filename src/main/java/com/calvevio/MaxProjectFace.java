/*
 * A loaded project: its path, path type and real path, its enabled flag, and its report, data
 * source, database and OLAP lists; reloadProject reads it again.
 */
package com.calvevio;

import com.calvevio.database.MaxDataBaseListFace;
import com.calvevio.datasource.MaxDataSourceListFace;
import com.calvevio.report.MaxReportInfoListFace;
import com.maxolap.info.MaxOLAPInfoListFace;

public interface MaxProjectFace extends MaxBaseComponentFace {
	void reloadProject() throws Exception;

	String getPath();

	int getPathType();

	boolean getEnable();

	String getRealPath();

	MaxReportInfoListFace getReportInfoList() throws Exception;

	MaxDataSourceListFace getDataSourceList() throws Exception;

	/**
	 * MaxConnectionFactory searches this list by pool name for an entry whose connection string
	 * starts with jdbc:.
	 */
	MaxDataBaseListFace getDataBaseList() throws Exception;

	MaxOLAPInfoListFace getOLAPInfoList() throws Exception;
}
