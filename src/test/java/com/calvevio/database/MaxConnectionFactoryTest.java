package com.calvevio.database;

import static org.junit.Assert.*;

import com.calvevio.config.MaxDBConnectionConfigFace;
import com.torvemex.util.AppConstants;
import com.welvoLio.components.ProjectManagerTest;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MaxConnectionFactoryTest {
	@Rule
	public TemporaryFolder web = new TemporaryFolder();

	private static int count(Connection c) throws Exception {
		ResultSet rs = c.createStatement().executeQuery("select count(*) from INFORMATION_SCHEMA.SYSTEM_USERS");
		rs.next();
		return rs.getInt(1);
	}

	@Test
	public void connectionsAreOpenedFromSettingsAndGivenBack() throws Exception {
		ProjectManagerTest.loadProjects(web.getRoot());
		MaxDBConnectionConfigFace cfg = AppConstants.maxProjectsConfig.addNewDBConnectionConfig();
		cfg.setPoolName("pool1");
		cfg.setDriver("org.hsqldb.jdbcDriver");
		cfg.setURL("jdbc:hsqldb:mem:pooltest");
		cfg.setUser("SA");
		cfg.setPassword("");
		cfg.setMinConn(1);
		cfg.setMaxConn(2);
		MaxDBConnectionFace f = new MaxConnectionFactory();
		assertNull(f.getConnection("Demo", (MaxDBConnectionConfigFace) null));

		Connection c1 = f.getConnection("Demo", cfg);
		assertTrue(count(c1) > 0);
		f.freeConnection("Demo", cfg, c1);
		// the pool name is found in the DBConnection settings and the given back connection is reused
		Connection again = f.getConnection("Demo", "POOL1");
		assertSame(c1, again);
		f.freeConnection("Demo", (MaxDBConnectionConfigFace) null, again);

		// the project's database list names a JDBC URL: opened directly, closed when given back
		Connection direct = f.getConnection("Demo", "demodb");
		assertTrue(count(direct) > 0);
		f.freeConnection("Demo", (MaxDBConnectionConfigFace) null, direct);
		assertTrue(direct.isClosed());
		DriverManager.getConnection("jdbc:hsqldb:mem:demoproject").createStatement().execute("SHUTDOWN");

		// a changed URL of the same pool is used, not the connections opened before
		cfg.setURL("jdbc:hsqldb:mem:nosuchdb;ifexists=true");
		try {
			f.getConnection("Demo", cfg);
			fail();
		} catch (Exception e) {
		}
		c1.createStatement().execute("SHUTDOWN");
	}
}
