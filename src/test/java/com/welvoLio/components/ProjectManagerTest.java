/*
 * Tests the project manager by building a temporary web root with demo.xml in a projects folder,
 * loading a projects configuration with three entries, and loading the projects from it. The test
 * expects one loaded project, then finds that project's reports, data sources, parameters and
 * databases by name. It also checks the error messages for an entry with no project file and for a
 * disabled entry.
 */
package com.welvoLio.components;

import static org.junit.Assert.*;

import com.calvevio.MaxProjectFace;
import com.calvevio.MaxProjectsManagerFace;
import com.calvevio.database.MaxDataBaseInfoFace;
import com.calvevio.report.MaxReportInfoFace;
import com.torvemex.util.AppConstants;
import com.prilafen.ProjectsConfigManagerTest;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProjectManagerTest {
	@Rule
	public TemporaryFolder web = new TemporaryFolder();

	/** Loads the configuration and the projects as ReportServlet.init does; demo.xml is in projects/. */
	public static MaxProjectsManagerFace loadProjects(File webRoot) throws Exception {
		File dir = new File(webRoot, "projects");
		dir.mkdirs();
		Files.copy(ProjectManagerTest.class.getResourceAsStream("demo.xml"), new File(dir, "demo.xml").toPath());
		// Each entry covers one case: ghost has no file in projects, demo matches the copied file,
		// and off is disabled; xmlns="" puts the children in no namespace.
		ProjectsConfigManagerTest.load(webRoot, "<ProjectsConfig xmlns=\"http://Maxcontrol.com/Maxprojectsconfig\">"
				+ "<ProjectConfig xmlns=\"\" Name=\"ghost\" Path=\"projects\" Pathtype=\"1\" Enable=\"true\"/>"
				+ "<ProjectConfig xmlns=\"\" Name=\"demo\" Path=\"projects\" Pathtype=\"1\" Enable=\"true\"/>"
				+ "<ProjectConfig xmlns=\"\" Name=\"off\" Path=\"projects\" Pathtype=\"1\" Enable=\"false\"/>"
				+ "</ProjectsConfig>");
		MaxProjectsManagerFace pm = ProjectManager.getInstance();
		pm.loadProjects();
		return pm;
	}

	@Test
	public void itemsAreFoundByNameAndMissingProjectIsReported() throws Exception {
		MaxProjectsManagerFace pm = loadProjects(web.getRoot());
		// Only demo is expected, so the ghost and off entries are passed over without loadProjects
		// failing.
		assertEquals(1, pm.getProjectArray().length);
		// Asking for "DEMO" against the configured name "demo" expects the lookup to ignore case.
		MaxProjectFace demo = pm.getProject("DEMO");
		assertEquals("Demo project", demo.getDisplayname());

		MaxReportInfoFace report = demo.getReportInfoList().findReportInfo("sales");
		assertEquals("Sales by region", report.getDisplayname());
		assertEquals("ReportInfo", report.getItemType());
		assertSame(demo, report.getProject());
		assertEquals("Orders", demo.getDataSourceList().findDataSource("orders").getName());
		// getParamList is called on the concrete Project class, hence the cast.
		assertEquals("Region", ((Project) demo).getParamList().findParam("REGION").getName());
		MaxDataBaseInfoFace[] dbs = demo.getDataBaseList().getmaxDataBaseInfoArray();
		assertEquals("jdbc:hsqldb:mem:demoproject", dbs[0].getConnString());
		// An unknown report name gives null, unlike getProject below, which throws.
		assertNull(demo.getReportInfoList().findReportInfo("nosuchreport"));

		try {
			pm.getProject("ghost");
			fail();
		} catch (Exception e) {
			assertEquals("Project ghost does not exist.", e.getMessage());
		}
		try {
			// Loading ghost on its own reports the missing file.
			pm.loadProject(AppConstants.maxProjectsConfig.getProjectConfig("ghost"));
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Project file not found: "));
		}
		try {
			pm.loadProject(AppConstants.maxProjectsConfig.getProjectConfig("off"));
			fail();
		} catch (Exception e) {
			assertEquals("Project off is disabled and was not loaded.", e.getMessage());
		}
	}
}
