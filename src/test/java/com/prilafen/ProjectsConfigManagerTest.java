/*
 * Tests the projects configuration manager against an XML file written into a temporary web root.
 * load points the static AppConfig paths at that file and reloads the shared manager held by
 * AppConstants. The tests then add, save, reload, look up and remove project and pool entries.
 * Because the manager and the paths are static, each test goes through load, or sets the file name
 * itself, before using them.
 */
package com.prilafen;

import static org.junit.Assert.*;

import com.calvevio.config.MaxDBConnectionConfigFace;
import com.calvevio.config.MaxProjectConfigFace;
import com.torvemex.util.AppConfig;
import com.torvemex.util.AppConstants;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProjectsConfigManagerTest {
	@Rule
	public TemporaryFolder web = new TemporaryFolder();

	/**
	 * One project, one pool whose SQLEncoding has no semicolon, a two-part DataOptions encoding,
	 * and three access addresses.
	 */
	static final String CONFIG = "<ProjectsConfig xmlns=\"http://Maxcontrol.com/Maxprojectsconfig\" AccessIPs=\"10.0.0.1;10.0.0.2;10.0.0.3\">"
			+ "<ProjectConfig xmlns=\"\" Name=\"demo\" Path=\"projects\" Pathtype=\"1\" Enable=\"true\"/>"
			+ "<DBConnection xmlns=\"\" PoolName=\"demodb\" URL=\"jdbc:hsqldb:mem:demo\" SQLEncoding=\"GBK\"/>"
			+ "<DataOptions xmlns=\"\" SQLEncoding=\"ISO-8859-1;UTF-8\"/></ProjectsConfig>";

	/** Writes WEB-INF/maxprojectsconfig.xml under a temp web root, as ReportServlet.init names it. */
	public static ProjectsConfigManager load(File webRoot, String xml) throws Exception {
		File f = new File(webRoot, "WEB-INF/maxprojectsconfig.xml");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), xml.getBytes("UTF-8"));
		// These statics are shared by every test and are not restored afterwards; the reload that
		// follows makes the manager read this file rather than whatever an earlier test loaded.
		AppConfig.Max_REAL__WEB_PATH = webRoot.getPath() + File.separator;
		AppConfig.Max_PROJECTS_CONFIG_FILENAME = AppConfig.Max_REAL__WEB_PATH + "/WEB-INF/maxprojectsconfig.xml";
		ProjectsConfigManager m = (ProjectsConfigManager) AppConstants.maxProjectsConfig;
		m.reloadProjectsConfig();
		return m;
	}

	@Test
	public void changedConfigIsSavedAndReadBack() throws Exception {
		ProjectsConfigManager m = load(web.getRoot(), CONFIG);
		MaxProjectConfigFace p = m.addNewProjectConfig();
		p.setName("sales");
		p.setPath("/data/sales");
		p.setPathType(0);
		p.setEnable(true);
		MaxDBConnectionConfigFace db = m.addNewDBConnectionConfig();
		db.setPoolName("salesdb");
		db.setURL("jdbc:hsqldb:mem:sales");
		db.setMaxConn(5);
		db.setSQLEncoding("GBK;UTF-8");
		m.saveProjectsConfig();

		// Reloading after the save reads the file written just before, so the checks below see the
		// saved text rather than only the objects built in memory.
		m.reloadProjectsConfig();
		assertEquals(2, m.getProjectConfigArray().length);
		// Lookups by name ignore case: the project was saved as sales and the pool as salesdb.
		MaxProjectConfigFace back = m.getProjectConfig("SALES");
		assertEquals("/data/sales", back.getPath());
		assertEquals(0, back.getPathtype());
		assertTrue(back.getEnable());
		MaxDBConnectionConfigFace dbBack = m.getDBConnectionConfig("SalesDB");
		assertEquals("jdbc:hsqldb:mem:sales", dbBack.getURL());
		assertEquals(5, dbBack.getMaxConn());
		// Encoding parts are numbered from 1 and split on ';', so part 2 of "GBK;UTF-8" is UTF-8.
		assertEquals("UTF-8", dbBack.getSQLEncoding(2));
		assertEquals("jdbc:hsqldb:mem:demo", m.getDBConnectionConfig("demodb").getURL());
	}

	@Test
	public void settingsFallBackAndAccessIPsAreCut() throws Exception {
		ProjectsConfigManager m = load(web.getRoot(), CONFIG);
		// "GBK" has no ';', so both parts come from the DataOptions section
		assertEquals("ISO-8859-1", m.getDBConnectionConfig("demodb").getSQLEncoding(1));
		assertEquals("UTF-8", m.getDBConnectionConfig("demodb").getSQLEncoding(2));
		// Of the three addresses in the file, only the first two are expected back.
		assertArrayEquals(new String[] { "10.0.0.1", "10.0.0.2" }, m.getAccessIPs());
		assertNull(m.getDBConnectionConfig("nosuchpool"));
		assertFalse(m.removeProjectConfig("nosuchproject"));
		// Removing an unknown project answers false; removing the only pool, named here in a
		// different case, answers true and leaves the pool list empty.
		assertTrue(m.removeDBConnectionConfig("DEMODB"));
		assertEquals(0, m.getDBConnectionConfigArray().length);
	}

	@Test
	public void missingConfigFileIsReported() throws Exception {
		// Points at a file that does not exist; the test expects the exception message to name
		// that exact path.
		AppConfig.Max_PROJECTS_CONFIG_FILENAME = new File(web.getRoot(), "none.xml").getPath();
		try {
			AppConstants.maxProjectsConfig.loadProjectsConfig();
			fail();
		} catch (Exception e) {
			assertEquals("Projects configuration file not found: " + AppConfig.Max_PROJECTS_CONFIG_FILENAME, e.getMessage());
		}
	}
}
