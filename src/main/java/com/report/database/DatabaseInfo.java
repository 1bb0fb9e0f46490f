/*
 * Exposes one TmaxDataBaseInfo entry, stored as the inherited baseComponent, through
 * MaxDataBaseInfoFace, passing its name and connection string straight through.
 */
package com.report.database;

import com.maxcontrol.maxproject.TmaxDataBaseInfo;
import com.calvevio.database.MaxDataBaseInfoFace;
import com.welvoLio.components.Project;
import com.welvoLio.components.ProjectComponent;

public class DatabaseInfo
	extends ProjectComponent
	implements MaxDataBaseInfoFace
{

	private TmaxDataBaseInfo getDataBaseInfo()
	{
		return (TmaxDataBaseInfo) baseComponent;
	}

	public DatabaseInfo() throws Exception {
		super();
	}

	public DatabaseInfo(TmaxDataBaseInfo paramTmaxDataBaseInfo, Project paramProject) throws Exception 	{
		super(paramTmaxDataBaseInfo, paramProject);
	}

	/**
	 * The pool name is simply the entry's own name; no separate pool field is read.
	 */
	public String getPoolName()
	{
		return getDataBaseInfo().getName();
	}

	public String getConnString()
	{
		return getDataBaseInfo().getConnString();
	}
}
