/*
 * Wraps a TmaxDBDirectory node, held in the inherited baseComponent, and exposes its children
 * through MaxDBDirectoryFace. Nested directories become new DatabaseDirectory wrappers and
 * database entries become DatabaseInfo wrappers, each bound to the same thisProject.
 * find_all_element_objects appends both kinds to the caller's list, directories first. Every call
 * builds new wrappers, so two calls give distinct objects for the same children.
 */
package com.report.database;

import com.maxcontrol.maxproject.TmaxDBDirectory;
import com.maxcontrol.maxproject.TmaxDataBaseInfo;
import com.calvevio.database.MaxDBDirectoryFace;
import com.calvevio.database.MaxDataBaseInfoFace;
import com.welvoLio.components.DirectoryInfo;
import com.welvoLio.components.Project;

import java.util.List;

public class DatabaseDirectory
	extends DirectoryInfo
	implements MaxDBDirectoryFace
{

	/**
	 * The cast throws ClassCastException if baseComponent holds anything other than a
	 * TmaxDBDirectory, so every accessor below depends on the constructor having been given one.
	 */
	private TmaxDBDirectory getDirectory()
	{
		return (TmaxDBDirectory) baseComponent;
	}

	public DatabaseDirectory() throws Exception {
		super();
	}

	public DatabaseDirectory(TmaxDBDirectory paramTmaxDBDirectory, Project paramProject) throws Exception {
		super(paramTmaxDBDirectory, paramProject);
	}

        @Override
	public MaxDBDirectoryFace[] getDBDirectoryArray() throws Exception {
		TmaxDBDirectory[] arrayOfTmaxDBDirectory = getDirectory().getTmaxDBDirectoryArray();
		DatabaseDirectory[] arrayOfDatabaseDirectory = new DatabaseDirectory[arrayOfTmaxDBDirectory.length];
		for (int i = 0; i < arrayOfTmaxDBDirectory.length; ++i)
			arrayOfDatabaseDirectory[i] = new DatabaseDirectory(arrayOfTmaxDBDirectory[i], thisProject);

		return arrayOfDatabaseDirectory;
	}

        @Override
	public MaxDataBaseInfoFace[] getmaxDataBaseInfoArray() throws Exception {
		TmaxDataBaseInfo[] arrayOfTmaxDataBaseInfo = getDirectory().getTmaxDataBaseInfoArray();
		// The array's runtime type is DatabaseInfo[], so storing any other MaxDataBaseInfoFace
		// implementation in it would throw ArrayStoreException.
		MaxDataBaseInfoFace[] arrayOfMaxDataBaseInfoFace = new DatabaseInfo[arrayOfTmaxDataBaseInfo.length];
		for (int i = 0; i < arrayOfTmaxDataBaseInfo.length; ++i)
			arrayOfMaxDataBaseInfoFace[i] = new DatabaseInfo(arrayOfTmaxDataBaseInfo[i], thisProject);

		return arrayOfMaxDataBaseInfoFace;
	}

        @Override
	protected void find_all_element_objects(List paramList) throws Exception {
		MaxDBDirectoryFace[] arrayOfMaxDBDirectoryFace = getDBDirectoryArray();
		for (int i = 0; i < arrayOfMaxDBDirectoryFace.length; ++i) {
			paramList.add(arrayOfMaxDBDirectoryFace[i]);
		}
		MaxDataBaseInfoFace[] arrayOfMaxDataBaseInfoFace = getmaxDataBaseInfoArray();
		for (int i = 0; i < arrayOfMaxDataBaseInfoFace.length; ++i)
			paramList.add(arrayOfMaxDataBaseInfoFace[i]);
	}

}
