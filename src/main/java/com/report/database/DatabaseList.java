/*
 * Reuses DatabaseDirectory unchanged for a TmaxDataBaseInfoList, which must be assignable to
 * TmaxDBDirectory for the constructor to compile.
 */
package com.report.database;

import com.maxcontrol.maxproject.TmaxDataBaseInfoList;
import com.calvevio.database.MaxDataBaseListFace;
import com.welvoLio.components.Project;

public class DatabaseList extends DatabaseDirectory
	implements MaxDataBaseListFace
{

	public DatabaseList() throws Exception {
		super();
	}

	public DatabaseList(TmaxDataBaseInfoList paramTmaxDataBaseInfoList, Project paramProject) throws Exception {
		super(paramTmaxDataBaseInfoList, paramProject);
	}
}
