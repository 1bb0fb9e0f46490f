/*
 * Reads, edits and saves the project list together with the server-wide settings: DB connections,
 * data options, server, debug, tools and history settings, plug-in class names and access IPs.
 * Project and connection entries can be added and removed by name, and saveProjectsConfig writes
 * the changes out.
 */
package com.calvevio.config;

import java.io.InputStream;

public interface MaxProjectsConfigFace {
	void loadProjectsConfig() throws Exception;

	void loadProjectsConfig(InputStream io) throws Exception;

	MaxProjectConfigFace getProjectConfig(String name) throws Exception;

	MaxProjectConfigFace[] getProjectConfigArray();

	MaxProjectConfigFace addNewProjectConfig();

	boolean removeProjectConfig(String name);

	void saveProjectsConfig() throws Exception;

	MaxDBConnectionConfigFace[] getDBConnectionConfigArray();

	/**
	 * MaxConnectionFactory looks up a database name here as a pool name when no entry in the
	 * project's database list has a jdbc: connection string for it.
	 */
	MaxDBConnectionConfigFace getDBConnectionConfig(String poolName);

	MaxDBConnectionConfigFace addNewDBConnectionConfig();

	boolean removeDBConnectionConfig(String poolName);

	MaxDataOptionsConfigFace getDataOptionsConfig();

	MaxReportServerFace getReportServerInfo();

	MaxDebugConfigFace getReportDebugConfig();

	MaxReportToolsConfigFace getReportToolsConfig();

	MaxReportHistoryConfigFace getReportHistoryConfig();

	String getDBConnectionClassName();

	String getDesignerCommandClassName();

	String getTaskFeedBackClassName();

	String getSubmitClassName();

	String[] getAccessIPs();
}
