/*
 * Keeps loaded projects in one map keyed by lower-cased name, shared through a lazily created
 * single instance. loadProjects rebuilds the map from the global project configuration and logs
 * and skips any project that fails. setProjectEnable and removeProject later add or drop single
 * entries.
 */
package com.welvoLio.components;

import com.calvevio.MaxProjectFace;
import com.calvevio.MaxProjectsManagerFace;
import com.calvevio.config.MaxProjectConfigFace;
import com.calvevio.util.MaxMessageResources;
import com.torvemex.util.AppConstants;
import com.pelnovia.report.ReportPrinter;

import java.util.HashMap;

public class ProjectManager implements MaxProjectsManagerFace {
	/**
	 * Lower-cased keys let name lookups ignore case; two names differing only in case share one
	 * entry, and the later load wins.
	 */
	private HashMap projects = new HashMap(); // <project name (lower case)：String> <
												// Project >

	private MaxMessageResources messages = AppConstants.max_ResMessage;

	private static ProjectManager instance = null;

	/**
	 * 取 MaxProjectsManageFace 接口实现实例。
	 */
	public static MaxProjectsManagerFace getInstance() {
		if (instance == null)
			instance = new ProjectManager();
		return instance;
	}

	/**
	 * 从一个配置文件加载项目
	 * 
	 * @param projectConfig
	 * @exception java.lang.Exception
	 *                A general exception.
	 */
	public MaxProjectFace loadProject(MaxProjectConfigFace projectConfig)
			throws Exception {
		// Disabled configs are refused; the file is parsed before the put, so a failed load leaves
		// any earlier entry under that name in place.
		if (projectConfig == null)
			throw new Exception("MaxProjectConfigFace is NULL");
		if (projectConfig.getEnable() == false)
			throw new Exception(messages.getMessage(
					"projects.load.notload.enable", projectConfig.getName()));
		// created project ,put to hash
		Project pr = null;
		try {
			pr = new Project(projectConfig);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		pr.loadProject();
		projects.put(projectConfig.getName().toLowerCase(), pr);
		return pr;
	}

	/**
	 * 加载项目配置文件中指定的所有项目
	 */
	public void loadProjects() {
		// Cleared first, so projects that now fail or are absent from the config disappear.
		projects.clear();
		MaxProjectConfigFace[] prs = AppConstants.maxProjectsConfig
				.getProjectConfigArray();
		if (prs == null)
			return;
		for (int i = 0; i < prs.length; i++) {
			try {
				this.loadProject(prs[i]);
			} catch (Exception ex) {
				// 加载一个项目失败,后台输出失败信息,继续执行后续项目加载.
				ReportPrinter.printMessage(ex.getMessage());
			}
		}
	}

	/**
	 * 根据项目名称(忽略大小写)取项目实例
	 * 
	 * @param projectName
	 * @throws Exception
	 */
	public synchronized MaxProjectFace getProject(String projectName)
			throws Exception {
		// A null name ends in the notexists exception, since no entry is ever stored under null.
		if (projectName != null && projectName.length() > 0)
			projectName = projectName.toLowerCase();
		MaxProjectFace project = (MaxProjectFace) projects.get(projectName);
		if (project == null)
			throw new Exception(messages.getMessage(
					"projectmanager.project.notexists", projectName));
		return project;
	}

	/**
	 * 取项目数组
	 */
	public synchronized MaxProjectFace[] getProjectArray() throws Exception {
		// Order follows HashMap iteration, so an index can shift after projects are added or
		// removed.
		Object[] os = projects.values().toArray();
		MaxProjectFace[] project = new Project[os.length];
		for (int i = 0; i < os.length; i++)
			project[i] = (MaxProjectFace) os[i];
		return project;
	}

	/**
	 * 加载的项目个数
	 */
	public int sizeOfProjectArray() {
		return projects.size();
	}

	/**
	 * 根据下标取项目实例
	 * 
	 * @param index
	 * @exception java.lang.Exception
	 *                A general exception.
	 */
	public MaxProjectFace getProject(int index) throws Exception {
		MaxProjectFace[] project = this.getProjectArray();
		if (index < 0 || index >= project.length)
			throw new Exception(messages.getMessage("bound.of.index", Integer
					.toString(index)));
		return project[index];
	}

	/**
	 * 加载或停用项目
	 * 
	 * @param projectName
	 * @param enable
	 */
	public boolean setProjectEnable(String projectName, boolean enable) {
		// A call that changes nothing returns true. If any step throws, a found config is marked
		// disabled and false is returned; for example, enabling a project whose file is missing
		// leaves it disabled.
		MaxProjectConfigFace pro = null;
		try {
			pro = AppConstants.maxProjectsConfig
					.getProjectConfig(projectName);
			if (pro.getEnable() == enable)
				return true;
			if (enable == false) {
				pro.setEnable(enable);
				projectName = projectName.toLowerCase();
				projects.remove(projectName);
				return true;
			} else {
				pro.setEnable(enable);
				if (enable)
					this.loadProject(pro);
				return true;
			}
		} catch (Exception ex) {
			if (pro != null)
				pro.setEnable(false);
		}
		return false;
	}

	/**
	 * 销毁一个项目
	 * 
	 * @param projectName
	 */
	public void removeProject(String projectName) {
		// Only the map entry is dropped; the config and its enable flag are unchanged.
		if (projectName == null || projectName.length() == 0)
			return;
		projectName = projectName.toLowerCase();
		projects.remove(projectName);
	}
}
