/*
 * Holds a project's list of OLAP entries. findOLAPInfo looks a name up through the inherited
 * findItem and returns the item only when it is a MaxOLAPInfoFace. A blank or null name returns
 * null, and so does a match of any other kind, so callers should check for null.
 */
package com.pelnovia.olapinfo;

import com.maxcontrol.maxproject.TmaxOLAPInfoList;
import com.maxolap.info.MaxOLAPInfoFace;
import com.maxolap.info.MaxOLAPInfoListFace;
import com.calvevio.MaxBaseComponentFace;
import com.welvoLio.components.Project;

/**
 * <p>Title: OlapInfo List Component</p>
 * <p>Description: OlapInfo List Component</p>
 */

public class OlapInfoListComponent extends OlapInfoDirectory implements MaxOLAPInfoListFace {
	TmaxOLAPInfoList OLAPInfoList() {
		return (TmaxOLAPInfoList)super.baseComponent;
	}

	
	public OlapInfoListComponent() throws Exception {
		
	}
	
	public OlapInfoListComponent(TmaxOLAPInfoList olapInfoList, Project project) throws Exception {
		super(olapInfoList, project);
	}


	public MaxOLAPInfoFace findOLAPInfo(String name) throws Exception {
		if (name != null && name.length() > 0) {
			MaxBaseComponentFace item = findItem(name);
			return (item instanceof MaxOLAPInfoFace) ? (MaxOLAPInfoFace)item : null;
		} else {
			return null;
		}
	}
	
}
