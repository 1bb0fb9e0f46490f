/*
 * Wraps one directory node of the project model so callers can look up a child item by name or
 * list every item below it, delegating both to the inherited ProjectComponent lookups on the base
 * component.
 */
package com.welvoLio.components;

import com.maxcontrol.maxproject.TmaxDirectoryInfo;
import com.calvevio.MaxBaseComponentFace;
import com.calvevio.MaxDirectoryInfoFace;

public class DirectoryInfo extends ProjectComponent implements
		MaxDirectoryInfoFace {
	TmaxDirectoryInfo directoryInfo() {
		return (TmaxDirectoryInfo) baseComponent;
	}

	public DirectoryInfo() throws Exception {
	}

	public DirectoryInfo(TmaxDirectoryInfo directoryInfo, Project thisProject)
			throws Exception {
		super(directoryInfo, thisProject);
	}

	/**
	 * 根据子目录名称取目录信息实例
	 * 
	 * @param chlidDirectoryName
	 * @throws Exception
	 */
	public MaxBaseComponentFace findItem(String chlidDirectoryName)
			throws Exception {
		// An empty or null name returns null without searching.
		if (chlidDirectoryName == null || chlidDirectoryName.length() <= 0)
			return null;
		return this.getItem(chlidDirectoryName);
	}

	/**
	 * 取本目录或本目录的子目录中的所有对象实例
	 * 
	 * @throws Exception
	 */
	public MaxBaseComponentFace[] getAllItem() throws Exception {
		return this.get_allElements();
	}

}
