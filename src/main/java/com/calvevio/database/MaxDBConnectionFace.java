/*
 * Contract for getting and giving back JDBC connections for a project, either by connection
 * setting or by database name; MaxConnectionFactory and MaxUserConnFactory implement it.
 */
package com.calvevio.database;

import com.calvevio.config.MaxDBConnectionConfigFace;

import java.sql.Connection;

public interface MaxDBConnectionFace {
	Connection getConnection(String project, MaxDBConnectionConfigFace config) throws Exception;

	Connection getConnection(String project, String dbName) throws Exception;

	void freeConnection(String project, MaxDBConnectionConfigFace config, Connection conn) throws Exception;

	void freeConnection(String project, String dbName, Connection conn) throws Exception;
}
