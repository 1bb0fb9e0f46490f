/*
 * Adapts a cube map and its project to the analysis-model interface: the name, display name and
 * description getters read the map directly. The analysis file path joins the project's real path
 * with an olaps folder, then the map name and an .mmp suffix.
 */
package com.pelnovia.olapinfo;

import com.maxcontrol.maxolap.TmaxCubMap;
import com.maxolap.info.MaxAnalyModelFace;
import com.torvemex.util.StringHelper2;
import com.welvoLio.components.Project;

public class OlapAnalyModel implements MaxAnalyModelFace
{

	private TmaxCubMap cubMap = null;
	private Project project = null;
	public OlapAnalyModel()
	{
	}
	
	
	public OlapAnalyModel(TmaxCubMap cubMap,Project project)throws Exception
	{
		this.cubMap = cubMap;
		this.project = project;
	}
	/* (non-Javadoc)
	 * @see com.maxolap.info.MaxAnalyModelFace#getAnalyFileName()
	 */
	public String getAnalyFileName()
	{
		// The map name is appended straight to what getAbstractPath returns, so any separator
		// before it must come from that helper.
		return StringHelper2.getAbstractPath(project.getRealPath()+"olaps")+cubMap.getMapName()+".mmp";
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
