package com.pelnovia.olapinfo;

import com.maxcontrol.maxolap.TmaxCubMap;
import com.maxolap.info.MaxAnalyModelFace;
import com.torvemex.util.StringHelper2;
import com.welvoLio.components.Project;

public class OlapAnalyModel implements MaxAnalyModelFace
{

	private TmaxCubMap cubMap = null;
	private Project project = null;
	/**
	 * Leaves both fields null, so any getter then throws NullPointerException.
	 */
	public OlapAnalyModel()
	{
	}
	
	
	public OlapAnalyModel(TmaxCubMap tmaxcub,Project pro)throws Exception
	{
		this.cubMap = tmaxcub;
		this.project = pro;
	}
	/* (non-Javadoc)
	 * @see com.maxolap.info.MaxAnalyModelFace#getAnalyFileName()
	 */
	public String getAnalyFileName()
	{
		// For map name "sales" this gives the abstract path of the project's "olaps" folder
		// followed by "sales.mmp".
		String fileName = StringHelper2.getAbstractPath(project.getRealPath()+"olaps")+cubMap.getMapName()+".mmp";
		return fileName;
	}

	/* (non-Javadoc)
	 * @see com.maxolap.info.MaxAnalyModelFace#getABSFileName()
	 */
	public String getABSFileName()
	{
		return cubMap.getMapName();
	}

	/* (non-Javadoc)
	 * @see com.maxolap.info.MaxAnalyModelFace#getDescriptiontext()
	 */
	public String getDescriptiontext()
	{
		return cubMap.getDescriptionText();
	}

	/* (non-Javadoc)
	 * @see com.maxolap.info.MaxAnalyModelFace#getDisplayname()
	 */
	public String getDisplayname()
	{
		return cubMap.getDisplayName();
	}

}
