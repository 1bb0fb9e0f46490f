package com.calvevio.database;

import com.calvevio.config.MaxDBConnectionConfigFace;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Registry of JDBC connection pools, one per DBConnection setting (pool name ignoring case, driver,
 * URL, user and password). A pool opens MinConn connections when it is first used, never holds more
 * than MaxConn open at once (0 means no limit) and keeps given back connections for reuse.
 */
public class MaxDBConnectionManage {
	private static MaxDBConnectionManage instance = null;

	private final Map pools = new HashMap();

	private final Map owners = new IdentityHashMap();

	public static synchronized MaxDBConnectionManage getInstance() {
		if (instance == null)
			instance = new MaxDBConnectionManage();
		return instance;
	}

	public Connection getConnection(MaxDBConnectionConfigFace config) throws Exception {
		Pool pool;
		synchronized (this) {
			// a setting changed by the designer gets a pool of its own
			String key = String.valueOf(config.getPoolName()).toLowerCase() + '\n' + config.getDriver() + '\n'
					+ config.getURL() + '\n' + config.getUser() + '\n' + config.getPassword();
			pool = (Pool) pools.get(key);
			if (pool == null) {
				pool = new Pool(config);
				pools.put(key, pool);
			}
		}
		Connection conn = pool.get();
		synchronized (this) {
			owners.put(conn, pool);
		}
		return conn;
	}

	/**
	 * A connection of a pool goes back to it; any other connection is closed.
	 */
	public void freeConnection(Connection conn) throws Exception {
		if (conn == null)
			return;
		Pool pool;
		synchronized (this) {
			pool = (Pool) owners.remove(conn);
		}
		if (pool == null)
			conn.close();
		else
			pool.release(conn);
	}

	private static class Pool {
		private final String driver, url, user, password;
		private final int maxConn;
		private final LinkedList idle = new LinkedList();
		private int open = 0;

		Pool(MaxDBConnectionConfigFace config) throws Exception {
			driver = config.getDriver();
			url = config.getURL();
			user = config.getUser();
			password = config.getPassword();
			maxConn = config.getMaxConn();
			int min = maxConn > 0 ? Math.min(config.getMinConn(), maxConn) : config.getMinConn();
			for (int i = 0; i < min; i++) {
				idle.add(open());
				open++;
			}
		}

		private Connection open() throws Exception {
			if (driver != null && driver.length() > 0)
				Class.forName(driver);
			return DriverManager.getConnection(url, user, password);
		}

		synchronized Connection get() throws Exception {
			long end = System.currentTimeMillis() + 30000;
			while (true) {
				while (!idle.isEmpty()) {
					Connection c = (Connection) idle.removeFirst();
					if (!c.isClosed())
						return c;
					open--;
				}
				if (maxConn <= 0 || open < maxConn) {
					Connection c = open();
					open++;
					return c;
				}
				long wait = end - System.currentTimeMillis();
				if (wait <= 0)
					throw new Exception("no free connection in pool: " + url);
				wait(wait);
			}
		}

		synchronized void release(Connection conn) throws Exception {
			if (conn.isClosed())
				open--;
			else
				idle.add(conn);
			notifyAll();
		}
	}
}
