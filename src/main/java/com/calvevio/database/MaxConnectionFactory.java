package com.calvevio.database;

import com.calvevio.config.MaxDBConnectionConfigFace;
import com.torvemex.util.AppConstants;
import com.welvoLio.components.ProjectManager;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Default connection factory: connections of a DBConnection setting come from its pool in
 * MaxDBConnectionManage.
 */
public class MaxConnectionFactory implements MaxDBConnectionFace {

	/**
	 * Gives null when there is no setting, so the caller can try the data source's database name.
	 */
	public Connection getConnection(String project, MaxDBConnectionConfigFace config) throws Exception {
		if (config == null)
			return null;
		return MaxDBConnectionManage.getInstance().getConnection(config);
	}

	/**
	 * A database of the project's database list whose ConnString is a JDBC URL is opened directly;
	 * any other name is taken as the pool name of a DBConnection setting.
	 */
	public Connection getConnection(String project, String dbName) throws Exception {
		if (dbName == null || dbName.length() <= 0)
			return null;
		try {
			MaxDataBaseInfoFace[] dbs = ProjectManager.getInstance().getProject(project)
					.getDataBaseList().getmaxDataBaseInfoArray();
			for (int i = 0; i < dbs.length; i++) {
				String url = dbs[i].getConnString();
				if (dbName.equalsIgnoreCase(dbs[i].getPoolName()) && url != null && url.startsWith("jdbc:"))
					return DriverManager.getConnection(url);
			}
		} catch (Exception e) {
		}
		return getConnection(project, AppConstants.maxProjectsConfig.getDBConnectionConfig(dbName));
	}

	public void freeConnection(String project, MaxDBConnectionConfigFace config, Connection conn) throws Exception {
		MaxDBConnectionManage.getInstance().freeConnection(conn);
	}

	public void freeConnection(String project, String dbName, Connection conn) throws Exception {
		MaxDBConnectionManage.getInstance().freeConnection(conn);
	}
}
