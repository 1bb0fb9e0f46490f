/*
 * Adapts an XML-bound OLAP task record to the OLAP task interface. Project name, OLAP name and
 * update SQL pass straight through to the wrapped record, and getTaskOlap resolves the OLAP
 * definition via the ProjectManager singleton's project, then the OLAP by name.
 */
package com.quasania.autorun;

import com.maxcontrol.maxtaskmanager.TmaxOLAPTaskInfo;
import com.maxolap.info.MaxOLAPInfoFace;
import com.maxolap.info.MaxOLAPInfoListFace;
import com.calvevio.MaxProjectFace;
import com.welvoLio.components.ProjectManager;
import com.calvevio.MaxProjectsManagerFace;
import com.calvevio.taskmanager.MaxOLAPTaskInfoFace;

/**
 * 功能：xml定义的OLAP任务信息对象
 */
public class OlapTaskInfoWrapper extends AutoRunTaskInfo implements
		MaxOLAPTaskInfoFace {
	/**
	 * Cached result of getTaskOlap; stays null until a lookup finds something.
	 */
	private MaxOLAPInfoFace olapInfo = null;

	protected TmaxOLAPTaskInfo taskInfo() {
		// Cast is valid because the only usable constructor accepts a TmaxOLAPTaskInfo.
		return (TmaxOLAPTaskInfo) taskInfo;
	}

	public OlapTaskInfoWrapper() throws Exception {
		// Always throws, so a wrapper exists only around an existing record.
		throw new Exception("can not create taskInfo");
	}

	public OlapTaskInfoWrapper(TmaxOLAPTaskInfo taskInfo) {
		super(taskInfo);
	}

	public String getProjectName() {
		return taskInfo().getProjectName();
	}

	public void setProjectName(String projectName) {
		taskInfo().setProjectName(projectName);
	}

	public String getOLAPName() {
		return taskInfo().getOLAPName();
	}

	public void setOLAPName(String olapName) {
		taskInfo().setOLAPName(olapName);
	}

	public String getUpdateSQL() {
		return taskInfo().getUpdateSQL();
	}

	public void setUpdateSQL(String updateSql) {
		taskInfo().setUpdateSQL(updateSql);
	}

	// 获得任务运行时需要的OLAPInfo对象
	public MaxOLAPInfoFace getTaskOlap() {
		// Any lookup exception is swallowed and null returned; a null result is not cached, so the
		// lookup is retried on the next call.
		if (olapInfo != null) {
			return olapInfo;
		}
		MaxProjectsManagerFace projectsManager = ProjectManager
				.getInstance();
		MaxProjectFace project;
		try {
			project = projectsManager.getProject(getProjectName());
			MaxOLAPInfoListFace olapInfoList = project.getOLAPInfoList();
			olapInfo = olapInfoList.findOLAPInfo(getOLAPName());
		} catch (Exception ex) {
		}
		return olapInfo;
	}

}
