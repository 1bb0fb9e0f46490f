/*
 * One DBConnection setting, all of it writable: pool name, connection class, driver, URL, user and
 * password, pool bounds, query time-out, and SQL and result-set encodings.
 */
package com.calvevio.config;

public interface MaxDBConnectionConfigFace {
	String getPoolName();

	void setPoolName(String poolName);

	String getConnectionClassName();

	void setConnectionClassName(String className);

	String getDriver();

	void setDriver(String driver);

	String getURL();

	void setURL(String url);

	String getUser();

	void setUser(String user);

	String getPassword();

	void setPassword(String password);

	/**
	 * MaxDBConnectionManage treats a MaxConn of 0 or less as no limit; otherwise MinConn is cut to
	 * MaxConn, so MaxConn 5 with MinConn 8 opens 5 connections on first use.
	 */
	int getMaxConn();

	void setMaxConn(int maxConn);

	int getMinConn();

	void setMinConn(int minConn);

	int getQueryTimeOut();

	void setQueryTimeOut(int queryTimeOut);

	String getSQLEncoding();

	String getSQLEncoding(int part);

	void setSQLEncoding(String encoding);

	String getResultsetEncoding();

	String getResultsetEncoding(int part);

	void setResultsetEncoding(String encoding);
}
