/*
 * Manages access to a file-based HSQLDB database whose path joins three configuration values.
 * Callers pair getConnection with freeConnection so that a counter, guarded by one lock, tracks
 * the connections handed out. dataBaseNotify compacts the database only while that count is zero,
 * and sets a flag that getConnection waits on. The other helpers either open their own connection
 * or use the caller's to run shutdown, checkpoint, update and sequence statements.
 */
package com.app.database;

import com.torvemex.util.AppConfig;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

public class HsqlDatabase
{

	/**
	 * Monitor guarding activeConnections and shuttingDown; getConnection waits on it and
	 * freeConnection notifies it.
	 */
	private static Object lock = new Object();
	/**
	 * Connections handed out by getConnection and not yet freed; compaction runs only at zero.
	 */
	private static int activeConnections = 0;
	private static boolean shuttingDown = false;

	public static void initDataBase()
	{
		try
		{
			// Any failure here is swallowed, so a missing driver shows up only when a connection
			// is opened.
			Driver driver = (Driver) java.lang.Class.forName("org.hsqldb.jdbcDriver").newInstance();
			java.sql.DriverManager.registerDriver(driver);
		} catch (Exception e)
		{
		}
	}

	private static Connection openConnection() throws Exception
	{
		String dbPath = new StringBuffer().append(AppConfig.Max_REAL__WEB_PATH).append(AppConfig.Max_CONFIG__HOME).append(AppConfig.Max_LOCAL_DB).toString();
		return java.sql.DriverManager.getConnection("jdbc:hsqldb:file:" + dbPath, "sa", "");
	}

	public static Connection getConnection() throws Exception
	{
		synchronized (lock)
		{
			while (shuttingDown)
			{
				try
				{
					lock.wait();
				} catch (InterruptedException ex)
				{
				}
			}
			// Counted before the connection opens, so a concurrent dataBaseNotify sees it and
			// skips compaction.
			activeConnections++;
		}
		try
		{
			return openConnection();
		} catch (Exception e)
		{
			// A connection that never opened is no longer counted.
			synchronized (lock)
			{
				activeConnections--;
			}
			throw e;
		}
	}

	private static void closeConnection(Connection con) throws Exception
	{
		con.close();
	}

	public static void freeConnection(Connection con) throws Exception
	{
		synchronized (lock)
		{
			// Decrements before closing and wakes one thread waiting on the lock.
			activeConnections--;
			lock.notify();
		}
		con.close();
	}

	// Compacts the database, but only while no connection is handed out.
	public static void dataBaseNotify()
	{
		synchronized (lock)
		{
			if (activeConnections != 0)
			{
				return;
			}
			shuttingDown = true;
			try
			{
				shutDownCompact();
			} catch (Exception ex)
			{
				ex.printStackTrace();
			}
			shuttingDown = false;
			return;
		}
	}

	public static void shutDown()
	{
		try
		{
			Connection db = openConnection();
			Statement st = db.createStatement();
			st.execute("SHUTDOWN");
			st.close();
			closeConnection(db);
		} catch (Exception e)
		{
		}
	}

	public static void shutDownCompact(Connection db)
	{
		try
		{
			Statement st = db.createStatement();
			st.execute("SHUTDOWN COMPACT");
			st.close();
		} catch (Exception e)
		{
		}
	}

	public static void shutDownCompact()
	{
		try
		{
			Connection db = openConnection();
			// Writes a checkpoint on the same connection before the compacting shutdown.
			checkPoint(db);
			Statement st = db.createStatement();
			st.execute("SHUTDOWN COMPACT");
			st.close();
			closeConnection(db);
		} catch (Exception e)
		{
		}
	}

	public static void checkPoint(Connection db) throws Exception
	{
		Statement st = db.createStatement();
		st.execute("CHECKPOINT");
		st.close();
	}

	public static void checkPoint() throws Exception
	{
		Connection db = openConnection();
		Statement st = db.createStatement();
		st.execute("CHECKPOINT");
		st.close();
		closeConnection(db);
	}

	public static void executeUpdate(Connection db, String sqlst) throws Exception
	{
		Statement st = db.createStatement();
		st.executeUpdate(sqlst);
		st.close();
	}

	public static int getSequence(Connection db, String table_name) throws Exception
	{
		Statement st = db.createStatement();
		ResultSet res = st.executeQuery(new StringBuffer().append("SELECT NEXT VALUE FOR ").append(table_name).append("_SEQ FROM INFORMATION_SCHEMA.SYSTEM_SEQUENCES").toString());
		// Stays -1 when the query returns no row; for example, table_name ORDERS reads the next
		// value of ORDERS_SEQ.
		int nSeq = -1;
		if (res.next())
			nSeq = res.getInt(1);
		st.close();
		return nSeq;
	}
}
