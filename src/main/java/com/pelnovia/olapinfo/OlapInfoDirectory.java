/*
 * Presents a directory of OLAP entries as interface objects: each call reads the wrapped base
 * component's current child directories and entries and wraps each in a new OlapInfoDirectory or
 * OlapInfoComponent sharing this directory's project. Nothing is cached, so every call builds a
 * fresh array of the same length and order as the underlying one.
 */
package com.pelnovia.olapinfo;

import com.maxcontrol.maxproject.TmaxOLAPInfo;
import com.maxcontrol.maxproject.TmaxOLAPInfoDirectory;
import com.maxolap.info.MaxOLAPInfoDirectoryFace;
import com.maxolap.info.MaxOLAPInfoFace;
import com.welvoLio.components.DirectoryInfo;
import com.welvoLio.components.Project;

import java.util.List;

public class OlapInfoDirectory extends DirectoryInfo implements
		MaxOLAPInfoDirectoryFace
{

	private TmaxOLAPInfoDirectory getTmaxDirectory()
	{
		// baseComponent comes from the superclass; the cast throws ClassCastException if it holds
		// anything other than a TmaxOLAPInfoDirectory.
		return (TmaxOLAPInfoDirectory) baseComponent;
	}

	public OlapInfoDirectory() throws Exception
	{
		super();
	}

	public OlapInfoDirectory(TmaxOLAPInfoDirectory baseComp, Project project)
			throws Exception
	{
		super(baseComp,project);
	}

	/**
	 * @return Returns the oLAPInfoArray.
	 */
	public MaxOLAPInfoFace[] getOLAPInfoArray() throws Exception
	{
		TmaxOLAPInfo[] tmaxInfos = getTmaxDirectory().getTmaxOLAPInfoArray();
		MaxOLAPInfoFace[] faces = new MaxOLAPInfoFace[tmaxInfos.length];
		for (int i = 0; i < tmaxInfos.length; i++)
		{
			faces[i] = new OlapInfoComponent(tmaxInfos[i],thisProject);
		}

		return faces;
	}

	public MaxOLAPInfoFace getOLAPInfo(String name) throws Exception
	{
		// A null or empty name skips the scan and reaches the exception below. Otherwise the first
		// case-insensitive match wins, e.g. Sales matches an entry named SALES.
		if (name != null && name.length() > 0)
		{
			TmaxOLAPInfo[] tmaxInfos = getTmaxDirectory()
					.getTmaxOLAPInfoArray();

			for (int i = 0; i < tmaxInfos.length; i++)
			{
				if (name.equalsIgnoreCase(tmaxInfos[i].getName()))
				{
					return new OlapInfoComponent(tmaxInfos[i],thisProject);
				}
			}
		}
		throw new Exception("can find OLAP:" + name);
	}

	/**
	 * @return Returns the oLAPInfoDirectoryArray.
	 */
	public MaxOLAPInfoDirectoryFace[] getOLAPInfoDirectoryArray()
			throws Exception
	{

		TmaxOLAPInfoDirectory[] tmaxDirs = getTmaxDirectory()
				.getTmaxOLAPInfoDirectoryArray();

		MaxOLAPInfoDirectoryFace[] faceDirs = new MaxOLAPInfoDirectoryFace[tmaxDirs.length];
		for (int i = 0; i < tmaxDirs.length; i++)
		{
			faceDirs[i] = new OlapInfoDirectory(tmaxDirs[i],thisProject);
		}

		return faceDirs;
	}

	/**
	 * Appends subdirectories first, then entries, to the caller's list without clearing it.
	 */
	protected void find_all_element_objects(List elements) throws Exception
	{
		MaxOLAPInfoDirectoryFace[] directories = this
				.getOLAPInfoDirectoryArray();
		for (int i = 0; i < directories.length; i++)
		{
			elements.add(directories[i]);
		}
		MaxOLAPInfoFace[] infos = this.getOLAPInfoArray();
		for (int i = 0; i < infos.length; i++)
		{
			elements.add(infos[i]);
		}
	}

}
