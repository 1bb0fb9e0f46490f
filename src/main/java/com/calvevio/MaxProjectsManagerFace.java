/*
 * Keeps the loaded projects: loads one from its settings or all of them at once, and finds, lists,
 * enables or removes them by project name.
 */
package com.calvevio;

import com.calvevio.config.MaxProjectConfigFace;

public interface MaxProjectsManagerFace {
	MaxProjectFace loadProject(MaxProjectConfigFace projectConfig) throws Exception;

	void loadProjects();

	MaxProjectFace getProject(String projectName) throws Exception;

	MaxProjectFace[] getProjectArray() throws Exception;

	boolean setProjectEnable(String projectName, boolean enable);

	void removeProject(String projectName);
}
