/*
 * Settings entry for one project: its name, path, path type and enabled flag, each with a setter.
 */
package com.calvevio.config;

public interface MaxProjectConfigFace {
	String getName();

	void setName(String name);

	String getPath();

	void setPath(String path);

	int getPathtype();

	void setPathType(int pathType);

	void setEnable(boolean enable);

	boolean getEnable();
}
