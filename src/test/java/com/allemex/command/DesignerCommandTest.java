/*
 * Integration tests that drive the example server through DesignerClient and check each reply
 * against files in the served folder, rows in its database and in-process singletons such as
 * AppConstants, ProjectManager and ReportHistoryManager, which the tests read directly because the
 * server runs in this JVM. start writes a task schedule and the feedback plug-in into the
 * configuration before the server starts, and stop shuts everything down after the last test.
 * Tests that change the projects configuration through configure restore it in a finally block, so
 * the next test sees the shipped settings. Feedback's list of task ends is shared by the timer
 * threads and several tests.
 */
package com.allemex.command;

import static org.junit.Assert.*;

import com.allemex.command.DesignerClient.Reply;
import com.app.database.ReportCache;
import com.bravidor.control.ControlConfig;
import com.torvemex.util.StringHelper2;
import com.calvevio.config.MaxDBConnectionConfigFace;
import com.calvevio.designer.MaxDesignerCommandFace;
import com.calvevio.designer.MaxDesignerFactory;
import com.calvevio.grid.export.html.ExportHtmlAction;
import com.calvevio.history.MaxHistoryFace;
import com.calvevio.history.MaxHistoryManagerFace;
import com.calvevio.history.impl.ReportHistoryManager;
import com.calvevio.history.impl.ReportHistoryWrapper;
import com.calvevio.report.MaxReportInfoFace;
import com.calvevio.submitdata.JdbcSubmitDataControl;
import com.calvevio.taskmanager.MaxReportTaskInfoFace;
import com.calvevio.taskmanager.MaxTaskControl;
import com.elriLix.events.CubeEngine;
import com.elriLix.events.CubeStore;
import com.maxcontrol.maxhistory.TmaxHistory;
import com.maxolap.info.MaxOLAPInfoFace;
import com.melnozo.cube.OlapCube;
import com.pelnovia.props.HexStreamReader;
import com.pelnovia.report.ReportMessageException;
import com.quasania.autorun.UnfinishedTaskManager;
import com.report.engine.ReportEngine;
import com.report.engine.ReportTaskThread;
import com.torvemex.util.AppConstants;
import com.welvoLio.components.ProjectManager;
import com.app.database.ReportParams;
import com.calvevio.taskmanager.MaxOLAPTaskInfoFace;
import com.elriLix.events.CubeBuildThread;
import com.elriLix.export.CubeBuilder;
import com.elriLix.export.DataSourceJobsTest;
import com.maxcontrol.maxproject.TmaxOLAPInfo;
import com.melnozo.cube.CubeField;
import com.melnozo.cube.FieldConfig;
import com.pelnovia.olapinfo.OlapInfoComponent;
import com.welvoLio.components.Project;
import com.welvoLio.datasource.ResultSetDataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpSession;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Every designer command, report history, scheduled tasks, OLAP cubes and submitted data, through
 * ReportServlet serving the example project (src/main/webapp): the grid report sales over the data
 * source sales (SALES), and the OLAP salescube over the same data.
 */
public class DesignerCommandTest {
	/**
	 * Shared by the tests; created and started once in start, stopped in stop.
	 */
	static DesignerClient client;

	/**
	 * Names from the example project; the report, grid report and data source are all called
	 * sales.
	 */
	static final String PROJECT = "example", REPORT = "sales", GRID = "sales", OLAP = "salescube", DATASOURCE = "sales", DB = "exampledb";

	/** Tasks due this minute are written before the server starts, as the timer reads them at once. */
	@BeforeClass
	public static void start() throws Exception {
		client = new DesignerClient();
		// After second 45, a 16-second wait lands between seconds 2 and 15 of the next minute,
		// leaving that minute for writing the schedule and starting the server.
		if (Calendar.getInstance().get(Calendar.SECOND) > 45)
			Thread.sleep(16000);
		String task = " ProjectName=\"" + PROJECT + "\" DayType=\"3\" Minute=\"" + Calendar.getInstance().get(Calendar.MINUTE) + "\" ";
		File config = new File(client.web, "maxconfig/taskmanager.xml");
		config.getParentFile().mkdirs();
		// Schedules three tasks for this minute: rt1 enabled, rt2 disabled and ot1 building the
		// cube; timerRunsDueAndUnfinishedTasks later marks rt2 unfinished and expects it to run.
		Files.write(config.toPath(), ("<t:TmaxTaskManager xmlns:t=\"http://Maxcontrol.com/Maxtaskmanager\">"
				+ "<TmaxReportTaskInfo TaskID=\"rt1\" DisplayName=\"hourly\" Enable=\"true\"" + task + "ReportName=\"" + GRID + "\"/>"
				+ "<TmaxReportTaskInfo TaskID=\"rt2\" DisplayName=\"off\" Enable=\"false\"" + task + "ReportName=\"" + GRID + "\"/>"
				+ "<TmaxOLAPTaskInfo TaskID=\"ot1\" DisplayName=\"cube\" Enable=\"true\"" + task + "OLAPName=\"" + OLAP + "\"/>"
				+ "</t:TmaxTaskManager>").getBytes(StandardCharsets.UTF_8));
		// Written to the file without the reload that configure does, as the server is not running
		// yet.
		setAttribute("TaskFeedBackClassName", Feedback.class.getName());
		// Started last, after the schedule and the feedback class are in place.
		client.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		client.stop();
	}

	static Set<String> zipNames(byte[] zip) throws Exception {
		Set<String> names = new HashSet<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			// Backslashes become slashes so entry names compare alike whichever separator the
			// archive used.
			for (ZipEntry e; (e = in.getNextEntry()) != null;)
				names.add(e.getName().replace('\\', '/'));
		}
		return names;
	}

	@Test
	public void serverAndProjectCommands() throws Exception {
		// The reply must not ask for a new login, and its message must include the reported
		// version.
		Reply r = client.send("$get_ServerVersioin", null);
		assertTrue(r.result);
		assertEquals("false", r.params.get("needrelogin"));
		assertTrue(r.message, r.message.contains(r.params.get("server_version")));
		// Canonical paths are compared so two spellings of the same temporary folder, such as one
		// through a symbolic link, still match.
		assertEquals(client.web.getCanonicalPath(), new File(client.send("$get_ServerRealPath", null).params.get("server_realpath")).getCanonicalPath());

		// The project list arrives as the file projectlist and must include the example entry.
		String list = new String(client.send("$get_ProjectsList", null).files.get("projectlist"), StandardCharsets.UTF_8);
		assertTrue(list, list.contains("<MaxProject Name=\"example\""));
		// The example's project path is relative to the served folder.
		r = client.send("$get_ProjectInfo", null, "ProjectName", PROJECT);
		assertTrue(r.result);
		assertEquals("projects/example/", r.params.get("projectpath"));
		// An unknown project fails but still reports a projectpathtype of 1.
		r = client.send("$get_ProjectInfo", null, "ProjectName", "nosuch");
		assertFalse(r.result);
		assertEquals("1", r.params.get("projectpathtype"));

		// export, then deploy the zip as a second project under another folder
		r = client.send("$Export_Project", null, "ProjectName", PROJECT);
		// The export comes back as one file keyed by the project name; it holds the project XML
		// but no nested zip of itself.
		byte[] zip = r.files.get(PROJECT);
		assertTrue(zipNames(zip).contains("example.xml"));
		assertFalse(zipNames(zip).contains("example.zip"));
		ByteArrayOutputStream copy = new ByteArrayOutputStream();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip)); ZipOutputStream out = new ZipOutputStream(copy)) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				// The project file is renamed to match the new project name, as projectZip does.
				out.putNextEntry(new ZipEntry(e.getName().replace("example.xml", "copy.xml")));
				out.write(in.readAllBytes());
			}
		}
		// PathType 1 resolves WebPath against the served folder, which the file check below
		// confirms.
		r = client.send("$Deploy_Project", Collections.singletonMap("copy", copy.toByteArray()), "ProjectName", "copy",
				"PathType", 1, "WebPath", "deployed", "LocalProject", true);
		assertTrue(r.message, r.result);
		assertTrue(new File(client.web, "deployed/copy.xml").isFile());
		assertTrue(client.send("$get_ProjectInfo", null, "ProjectName", "copy").result);
		// A second deploy of the same name with no archive and LocalProject false is refused.
		r = client.send("$Deploy_Project", null, "ProjectName", "copy", "PathType", 1, "WebPath", "deployed", "LocalProject", false);
		assertFalse(r.result);

		r = client.send("$Update_Project", Collections.singletonMap("copy", copy.toByteArray()), "ProjectName", "copy");
		assertTrue(r.message, r.result);
		assertTrue(client.send("$reload_Project", null, "ProjectName", "copy").result);
		// DoType 3 is accepted while 9 is rejected; deleting succeeds once, then fails, and the
		// projects configuration no longer names the project.
		assertTrue(client.send("$config_Project", null, "ProjectName", "copy", "DoType", 3).result);
		assertFalse(client.send("$config_Project", null, "ProjectName", "copy", "DoType", 9).result);
		assertTrue(client.send("$delete_Project", null, "ProjectName", "copy").result);
		assertFalse(client.send("$delete_Project", null, "ProjectName", "copy").result);
		assertFalse(new String(Files.readAllBytes(new File(client.web, "WEB-INF/maxprojectsconfig.xml").toPath())).contains("\"copy\""));

		// a missing parameter, a parameter of the wrong type, an unknown command
		r = client.send("$get_ProjectInfo", null);
		assertFalse(r.result);
		assertTrue(r.message, r.message.contains("ProjectName"));
		// The string "3" is sent with ParamType 1, so the typed DoType parameter is refused.
		assertFalse(client.send("$config_Project", null, "ProjectName", PROJECT, "DoType", "3").result);
		r = client.send("$no_such_command", null);
		assertFalse(r.result);
		assertEquals("false", r.params.get("needrelogin"));
		// An unknown command fails without asking for a new login and names itself in the message.
		assertTrue(r.message, r.message.contains("$no_such_command"));
	}

	@Test
	public void submittedDataReachesThePlugIn() throws Exception {
		// Two records; the NOTE value reads a<B_R>b once XML-unescaped, and the row check below
		// expects it stored as a, a line break, b.
		byte[] data = ("<s:TmaxSubmitList xmlns:s=\"http://Maxcontrol.com/Maxsubmitdata\">"
				+ "<TmaxSubmitData KeyValue=\"k1\"><TmaxSubmitValue FieldName=\"REGION\" FieldValue=\"North\"/>"
				+ "<TmaxSubmitValue FieldName=\"NOTE\" FieldValue=\"a&lt;B_R&gt;b\"/></TmaxSubmitData>"
				+ "<TmaxSubmitData KeyValue=\"k2\"><TmaxSubmitValue FieldName=\"REGION\" FieldValue=\"South\"/></TmaxSubmitData>"
				+ "</s:TmaxSubmitList>").getBytes(StandardCharsets.UTF_8);
		Map<String, byte[]> files = Collections.singletonMap("Report_Control_SubmitData", data);
		// the example names its plug-in as SubmitClassName
		Reply r = client.send("$submit_ReportSubmitData", files, "submitreport_ProjectName", PROJECT, "submitreport_ReportName", "nosuch");
		// An unknown report fails, and the message names it.
		assertFalse(r.result);
		assertTrue(r.message, r.message.contains("nosuch"));
		r = client.send("$submit_ReportSubmitData", files, "submitreport_ProjectName", PROJECT, "submitreport_ReportName", REPORT);
		assertTrue(r.message, r.result);
		// The first configured connection is taken as the example database the plug-in writes to.
		MaxDBConnectionConfigFace db = AppConstants.maxProjectsConfig.getDBConnectionConfigArray()[0];
		try (Connection c = DriverManager.getConnection(db.getURL(), db.getUser(), db.getPassword()); Statement st = c.createStatement()) {
			// Ordered so the concatenated rows have one fixed form.
			ResultSet rs = st.executeQuery("SELECT KEYVALUE, FIELDNAME, FIELDVALUE FROM SUBMITTED ORDER BY KEYVALUE, FIELDNAME");
			StringBuilder rows = new StringBuilder();
			while (rs.next())
				rows.append(rs.getString(1)).append(',').append(rs.getString(2)).append(',').append(rs.getString(3)).append(';');
			assertEquals("k1,NOTE,a\nb;k1,REGION,North;k2,REGION,South;", rows.toString());
			// Emptying the table lets a repeated run start from no rows.
			st.execute("DELETE FROM SUBMITTED");
		}
		// A document that is not a submit list is rejected.
		r = client.send("$submit_ReportSubmitData", Collections.singletonMap("Report_Control_SubmitData", "<x/>".getBytes()),
				"submitreport_ProjectName", PROJECT, "submitreport_ReportName", REPORT);
		assertFalse(r.result);

		// Without SubmitClassName the command fails with a message naming the missing class;
		// finally restores the plug-in the example ships with.
		configure("SubmitClassName", null);
		try {
			r = client.send("$submit_ReportSubmitData", files, "submitreport_ProjectName", PROJECT, "submitreport_ReportName", REPORT);
			assertFalse(r.result);
			assertTrue(r.message, r.message.contains("no submit class"));
		} finally {
			configure("SubmitClassName", JdbcSubmitDataControl.class.getName());
		}
	}

	/** A designer factory that refuses every login, as a configured DesignerCommandClassName may. */
	public static class RefusingFactory extends MaxDesignerFactory {
		/**
		 * Clears the reply, sets NeedReLogin and a failed result, and returns false, which the
		 * tests read back as needrelogin "true".
		 */
		public boolean checkUserLogin(MaxDesignerCommandFace command) throws Exception {
			command.clearCommandData();
			command.setCommandParamValue("NeedReLogin", Boolean.TRUE);
			command.setCommandResult(false);
			return false;
		}
	}

	@Test
	public void loginIsCheckedForEveryCommand() throws Exception {
		// With the default factory a login check passes.
		assertTrue(client.send("$get_ServerRealPath", null, "Login_Check", true).result);
		configure("DesignerCommandClassName", RefusingFactory.class.getName());
		try {
			Reply r = client.send("$get_ServerRealPath", null, "Login_Check", true);
			assertFalse(r.result);
			assertEquals("true", r.params.get("needrelogin"));
			// Once the refusing factory is in place, commands without Login_Check and unknown
			// commands are refused with needrelogin true, so the test expects the login check to
			// come before the command is looked up.
			assertFalse(client.send("$get_ServerRealPath", null).result);
			r = client.send("$no_such_command", null);
			assertFalse(r.result);
			assertEquals("true", r.params.get("needrelogin"));
		} finally {
			configure("DesignerCommandClassName", null);
		}
	}

	/** Sets (or with null removes) one attribute of the projects configuration and reloads it. */
	static void configure(String attribute, String value) throws Exception {
		setAttribute(attribute, value);
		// Reloads the shared configuration so the running server sees the edit at once.
		AppConstants.maxProjectsConfig.loadProjectsConfig();
	}

	static void setAttribute(String attribute, String value) throws Exception {
		// Edits the served copy of the configuration, not the source tree.
		File config = new File(client.web, "WEB-INF/maxprojectsconfig.xml");
		// Removes the first occurrence of the attribute, with its leading space, whatever its
		// value.
		String text = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8).replaceFirst(" " + attribute + "=\"[^\"]*\"", "");
		// Inserts after the opening ProjectsConfig tag, with or without a namespace prefix:
		// <p:ProjectsConfig a="1"> becomes <p:ProjectsConfig X="v" a="1">; the tag needs a space
		// after its name, and quoteReplacement keeps $ or \ in the value literal.
		if (value != null)
			text = text.replaceFirst("<(\\w+:)?ProjectsConfig ", "$0" + Matcher.quoteReplacement(attribute + "=\"" + value + "\" "));
		Files.write(config.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void olapCubeBuildsAndDownloads() throws Exception {
		// A cube name not built yet and an unknown OLAP both fail.
		Reply r = client.send("$getolap_cub", null, "ProjectName", PROJECT, "OLAPName", OLAP, "CubName", "notbuilt");
		assertFalse(r.result);
		assertFalse(client.send("$getolap_cub", null, "ProjectName", PROJECT, "OLAPName", "nosuch").result);

		MaxOLAPInfoFace olap = ProjectManager.getInstance().getProject(PROJECT).getOLAPInfoList().findOLAPInfo(OLAP);
		// Changing the cube name changes the file name, here olaps/built.cub under the project's
		// folder, on the shared OLAP info object that later tests also see.
		olap.setCubName("built");
		File cub = new File(olap.getCubFileName());
		assertEquals(new File(ProjectManager.getInstance().getProject(PROJECT).getRealPath(), "olaps/built.cub"), cub);
		// Builds the cube in this process so the download below has a file.
		CubeEngine engine = new CubeEngine(olap);
		engine.setSelfCreate(true);
		engine.CreateCube(null);
		assertEquals(6, loadCube(cub.getPath(), "check").getCube().getCubeLength()); // regions x products

		r = client.send("$getolap_cub", null, "ProjectName", PROJECT, "OLAPName", OLAP, "CubName", "built");
		// Once built, the same download succeeds.
		assertTrue(r.message, r.result);
		// The download is a zip whose first entry, cubdata.data, holds the cube file's exact
		// bytes.
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(r.files.get("cubdata")))) {
			assertEquals("cubdata.data", in.getNextEntry().getName());
			assertArrayEquals(Files.readAllBytes(cub.toPath()), in.readAllBytes());
		}
	}

	@Test
	public void reportRunWithTitleKeepsHistory() throws Exception {
		MaxReportInfoFace report = ProjectManager.getInstance().getProject(PROJECT).getReportInfoList().findReportInfo(REPORT);
		report.setrunType(1); // a grid report's history keeps the run's result, as $run_GridReport runs it
		ReportEngine engine = new ReportEngine(report);
		engine.caller = engine;
		// Runs the report with the two strings given, returning the history entry it recorded.
		MaxHistoryFace history = engine.execReportEngine("Month end", "kept");
		String id = history.getHistoryID();
		File file = new File(AppConstants.maxProjectsConfig.getReportHistoryConfig().getRealPath(), history.getFileName());
		assertTrue(file.length() > 0);

		MaxHistoryManagerFace manager = ReportHistoryManager.getInstance();
		// Reloading from disk shows the entry was saved, not just held in memory.
		manager.loadHistorysConfig();
		MaxHistoryFace[] list = manager.getHistoryArray(PROJECT, REPORT);
		assertTrue(Arrays.stream(list).anyMatch(h -> h.getHistoryID().equals(id)));
		assertEquals(history.getFileName(), manager.getHistory(id).getFileName());
		// The history's instance fails this lookup at loop 1 and reports lastiloop 2.
		Reply r = client.send("$getdatasource_thread_history", null, "InstanceID", id, "iLoop", 1);
		assertFalse(r.result);
		assertEquals("2", r.params.get("lastiloop"));
		assertFalse(client.send("$getdatasource_thread_history", null, "InstanceID", "nosuch", "iLoop", 1).result);

		// Removal deletes the history file and lasts through saving and reloading.
		manager.removeHistory(PROJECT, REPORT, id);
		manager.saveHistorysConfig();
		assertNull(manager.getHistory(id));
		assertFalse(file.exists());
		manager.loadHistorysConfig();
		assertNull(manager.getHistory(id));
	}

	/** The TaskFeedBackClassName plug-in: notes each task's end, and whether its report ran without error. */
	public static class Feedback extends MaxTaskControl {
		/**
		 * A copy-on-write list because timer threads add to it while tests read and iterate it.
		 */
		static final List<String> ends = new CopyOnWriteArrayList<>();

		public void beginTask() {
		}

		public void endTask(boolean ok, String errorMessage) {
			// A null report task means an OLAP task ended, noted by its id and outcome alone.
			if (taskInfo == null) {
				ends.add(olaptaskInfo.getTaskID() + " " + ok);
				return;
			}
			// The proxy session keeps the value of the last setAttribute call; a report task
			// counts as true only if it succeeded and that value is the engine's instance id.
			Object[] published = new Object[1];
			reportEngine.publishSession((HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpSession.class},
					(proxy, method, args) -> published[0] = method.getName().equals("setAttribute") ? args[1] : published[0]));
			ends.add(taskInfo.getTaskID() + " " + (ok && reportEngine.getReportInfo().getInstanceID().equals(published[0])));
		}
	}

	@Test
	public void timerRunsDueAndUnfinishedTasks() throws Exception {
		UnfinishedTaskManager unfinished = UnfinishedTaskManager.getInstance();
		// rt2 is disabled in the schedule; marking it unfinished is what the timer must pick up.
		unfinished.addUnfinishedTask("rt2");
		unfinished.saveUnfinishedTaskList();
		MaxHistoryManagerFace manager = ReportHistoryManager.getInstance();
		// Polls up to 60 times at 500 ms, about 30 seconds, until three ends are noted and the
		// unfinished list is empty.
		for (int i = 0; i < 60 && (Feedback.ends.size() < 3 || unfinished.getUnfinishedTaskArray().length > 0); i++)
			Thread.sleep(500);
		// containsAll tolerates extra ends, such as lost false from another test.
		assertTrue(Feedback.ends.toString(), Feedback.ends.containsAll(Arrays.asList("rt1 true", "rt2 true", "ot1 true")));
		// Histories are filtered by task id; the due task's first history file must hold data.
		MaxHistoryFace[] due = manager.getHistoryArray(PROJECT, GRID, "rt1");
		assertTrue(new File(AppConstants.maxProjectsConfig.getReportHistoryConfig().getRealPath(), due[0].getFileName()).length() > 0);
		assertTrue(manager.getHistoryArray(PROJECT, GRID, "rt2").length > 0);
		assertEquals(0, unfinished.getUnfinishedTaskArray().length);
		// The ot1 task must have written the cube file.
		assertTrue(new File(ProjectManager.getInstance().getProject(PROJECT).getOLAPInfoList().findOLAPInfo(OLAP).getCubFileName()).length() > 0);
	}

	static String unzipText(byte[] zip, String prefix) throws Exception {
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			// Reads only the first entry, after checking that its name starts with the prefix.
			ZipEntry e = in.getNextEntry();
			assertTrue(e.getName(), e.getName().startsWith(prefix));
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void databaseAndDataSourceCommands() throws Exception {
		Reply r = client.send("$getdatabase_info", null, "DataBaseName", DB);
		assertTrue(r.result);
		assertEquals(AppConstants.maxProjectsConfig.getDBConnectionConfig(DB).getURL(), r.params.get("url"));
		assertFalse(client.send("$getdatabase_info", null, "DataBaseName", "nosuch").result);
		// Saves a new connection named spare; MaxConn travels as an Integer and comes back as the
		// text 2, and the projects configuration file then holds its URL.
		r = client.send("$updatedatabase_info", null, "DataBaseName", "spare", "Driver", "org.hsqldb.jdbcDriver", "URL", "jdbc:hsqldb:mem:spare",
				"User", "SA", "Password", "", "MaxConn", 2, "MinConn", 0, "ClassName", "", "ResultsetEncoding", "", "QueryTimeOut", 5, "SQLEncoding", "");
		assertTrue(r.result);
		assertEquals("2", client.send("$getdatabase_info", null, "DataBaseName", "spare").params.get("maxconn"));
		assertTrue(new String(Files.readAllBytes(new File(client.web, "WEB-INF/maxprojectsconfig.xml").toPath())).contains("jdbc:hsqldb:mem:spare"));
		// Updating with only the name fails.
		assertFalse(client.send("$updatedatabase_info", null, "DataBaseName", "spare").result);

		r = client.send("$rundatasource_atserver", null, "runSQL_dataBaseName", DB, "runSQL_SQL", "select REGION, AMOUNT from SALES where ID = 1");
		assertTrue(r.message, r.result);
		// maxquery_sql is Base64 text of a CREATE TABLE statement.
		assertTrue(new String(Base64.getMimeDecoder().decode(r.params.get("maxquery_sql"))).toUpperCase().contains("CREATE TABLE"));
		String rows = unzipText(r.files.get("maxquery_data"), r.params.get("maxquery_tablename"));
		// Row values are stored Base64-encoded, so the test searches for the encoding of East
		// rather than the word.
		assertTrue(rows, rows.contains(Base64.getEncoder().encodeToString("East".getBytes())));

		r = client.send("$check_DataSourceParams", null, "refesh_DataSourceName", DATASOURCE, "refesh_ProjectName", PROJECT);
		assertTrue(r.result);
		// The data source declares parameters, and refesh_data carries their view-parameter XML.
		assertEquals("true", r.params.get("paramsboolean"));
		assertTrue(new String(r.files.get("refesh_data"), StandardCharsets.UTF_8).contains("TmaxViewParams"));
		// Without parameters the refresh returns unfiltered rows, West among them.
		r = client.send("$refesh_DataSource", null, "refesh_DataSourceName", DATASOURCE, "refesh_ProjectName", PROJECT, "refesh_NeedParams", false);
		assertTrue(r.result);
		assertTrue(unzipText(r.files.get("refesh_data"), DATASOURCE).contains(Base64.getEncoder().encodeToString("West".getBytes())));
		assertFalse(client.send("$refesh_DataSource", null, "refesh_DataSourceName", "nosuch", "refesh_ProjectName", PROJECT, "refesh_NeedParams", false).result);
		assertFalse(client.send("$check_DataSourceParams", null, "refesh_DataSourceName", "nosuch", "refesh_ProjectName", PROJECT).result);

		// An unknown instance fails and reports lastiloop 1.
		r = client.send("$getdatasource_thread", null, "datasourceName", DATASOURCE, "InstanceID", "nosuch", "iLoop", 1);
		assertFalse(r.result);
		assertEquals("1", r.params.get("lastiloop"));
		r = client.send("$checkviewupdate_data", null);
		assertTrue(r.result);
		assertEquals("0", r.params.get("version"));
	}

	@Test
	public void reportCommands() throws Exception {
		// This command's message is the fixed text run Success, and its result file must not be
		// empty.
		Reply r = client.send("$Run_MaxLic", null, "projectName", PROJECT, "reportName", REPORT);
		assertEquals("run Success", r.message);
		assertTrue(r.files.get("resultdata").length > 0);
		// Link data is requested with one report_control_ parameter.
		r = client.send("$get_ReportLinkData", null, "linkreport_ProjectName", PROJECT, "linkreport_ReportName", REPORT, "report_control_x", "1");
		assertTrue(r.result);
		assertTrue(r.files.get("linkreport_result").length > 0);
		r = client.send("$get_ReportLinkData", null, "linkreport_ProjectName", PROJECT, "linkreport_ReportName", "nosuch");
		assertFalse(r.result);
		assertTrue(r.message, r.message.contains("nosuch"));

		r = client.send("$run_GridReport", null, "projectName", PROJECT, "reportName", GRID);
		assertTrue(r.message, r.result);
		assertTrue(r.files.get("gridreport_result").length > 0);
		// The instance id of the run names the result the export works on.
		String id = r.params.get("instanceid");
		r = client.send("$export_GridReport", null, "id", id, "cls", ExportHtmlAction.class.getName());
		assertTrue(r.message, r.result);
		String html = new String(r.files.get("export_result"), StandardCharsets.UTF_8);
		// The exported HTML must show the East region and the value 1170.
		assertTrue(html, html.contains("East") && html.contains("1170"));
		assertFalse(client.send("$export_GridReport", null, "id", "nosuch", "cls", ExportHtmlAction.class.getName()).result);
		// An unknown id and a class that is not an export action both fail.
		assertFalse(client.send("$export_GridReport", null, "id", id, "cls", "java.lang.String").result);

		// licence data that does not load leaves the unlicensed mode in force
		assertTrue(client.send("$Update_MaxLic", Collections.singletonMap("lic_data", "<x/>".getBytes()), "toFile", false).result);
		// Without lic_data the update fails, and afterwards runServer reports false.
		assertFalse(client.send("$Update_MaxLic", null, "toFile", false).result);
		assertFalse(ControlConfig.getInstance().runServer());
	}

	/** The example over HTTP: its grid report's values come back, its data source runs with a parameter. */
	@Test
	public void exampleRunsOverHttp() throws Exception {
		Reply r = client.send("$run_GridReport", null, "projectName", PROJECT, "reportName", GRID);
		assertTrue(r.message, r.result);
		// The block's bytes are themselves Base64 text, decoded here and passed through
		// StringHelper2.EncryptData before being read as a zip.
		byte[] zip = Base64.getMimeDecoder().decode(r.files.get("gridreport_result"));
		String grid = "";
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(StringHelper2.EncryptData(zip, zip.length)))) {
			// Only .grid entries contribute text; others add an empty string.
			for (ZipEntry e; (e = in.getNextEntry()) != null;)
				grid += e.getName().endsWith(".grid") ? new String(in.readAllBytes(), StandardCharsets.UTF_8) : "";
		}
		// The grid XML shows values as DispValue attributes, the number with a decimal part.
		assertTrue(grid, grid.contains("DispValue=\"West\"") && grid.contains("DispValue=\"1170.0\""));

		byte[] params = "<v:TmaxViewParams xmlns:v=\"http://Maxcontrol.com/Maxviewparam\"><TMaxViewParam Name=\"region\" Value=\"East\"/></v:TmaxViewParams>"
				.getBytes(StandardCharsets.UTF_8);
		// The view parameter region=East filters the refreshed rows.
		r = client.send("$refesh_DataSource", Collections.singletonMap("ParamsData", params), "refesh_DataSourceName", DATASOURCE,
				"refesh_ProjectName", PROJECT, "refesh_NeedParams", true);
		assertTrue(r.message, r.result);
		String rows = unzipText(r.files.get("refesh_data"), DATASOURCE);
		assertTrue(rows, rows.contains(Base64.getEncoder().encodeToString("East".getBytes())));
		// West must be absent, showing the filter applied.
		assertFalse(rows, rows.contains(Base64.getEncoder().encodeToString("West".getBytes())));
	}

	@Test
	public void malformedCommandIsAnsweredAndServerGoesOn() throws Exception {
		// A body that is not Base64 command XML still gets a failed reply with a message, and the
		// next command succeeds.
		Reply r = client.post("not a command".getBytes(StandardCharsets.US_ASCII));
		assertFalse(r.result);
		assertTrue(r.message, r.message.length() > 0);
		assertTrue(client.send("$get_ServerVersioin", null).result);
	}

	/** A refusing sign-in service also refuses commands that carry no Login_Check: no password, no SQL run. */
	@Test
	public void commandsWithoutLoginCheckAreRefusedToo() throws Exception {
		configure("DesignerCommandClassName", RefusingFactory.class.getName());
		try {
			Reply r = client.send("$getdatabase_info", null, "DataBaseName", DB);
			assertFalse(r.result);
			// No password parameter and no query data may come back when login is refused.
			assertNull(r.params.get("password"));
			r = client.send("$rundatasource_atserver", null, "runSQL_dataBaseName", DB, "runSQL_SQL", "select REGION from SALES");
			assertFalse(r.result);
			assertNull(r.files.get("maxquery_data"));
		} finally {
			configure("DesignerCommandClassName", null);
		}
	}

	/** The example exported and renamed to a project of the given name, as a client deploys it. */
	static byte[] projectZip(String name) throws Exception {
		ByteArrayOutputStream copy = new ByteArrayOutputStream();
		byte[] zip = client.send("$Export_Project", null, "ProjectName", PROJECT).files.get(PROJECT);
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip)); ZipOutputStream out = new ZipOutputStream(copy)) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				out.putNextEntry(new ZipEntry(e.getName().replace("example.xml", name + ".xml")));
				out.write(in.readAllBytes());
			}
		}
		return copy.toByteArray();
	}

	@Test
	public void deployUnpacksOnlyInsideTheWebFolder() throws Exception {
		File away = Files.createTempDirectory("away").toFile();
		try {
			// PathType 0 with an absolute folder outside the served one must fail, leave that
			// folder empty and register no project.
			Reply r = client.send("$Deploy_Project", Collections.singletonMap("away", projectZip("away")), "ProjectName", "away",
					"PathType", 0, "WebPath", away.getPath(), "LocalProject", true);
			assertFalse(r.result);
			assertEquals(0, away.list().length);
			assertFalse(client.send("$get_ProjectInfo", null, "ProjectName", "away").result);
		} finally {
			// away.delete removes the folder only while it is empty, as the assertions expect.
			away.delete();
		}
	}

	@Test
	public void failedUnpackOrZipIsReportedAsFailed() throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("broken.xml"));
			out.write(Files.readAllBytes(new File(client.web, "projects/example/example.xml").toPath()));
		}
		// the archive cut off in the middle of its entry
		Reply r = client.send("$Deploy_Project", Collections.singletonMap("broken", Arrays.copyOf(zip.toByteArray(), zip.size() / 2)),
				"ProjectName", "broken", "PathType", 1, "WebPath", "broken", "LocalProject", true);
		// The cut archive fails to unpack, and the projects configuration gains no broken entry.
		assertFalse(r.result);
		assertFalse(new String(Files.readAllBytes(new File(client.web, "WEB-INF/maxprojectsconfig.xml").toPath())).contains("\"broken\""));

		r = client.send("$Deploy_Project", Collections.singletonMap("gone", projectZip("gone")), "ProjectName", "gone",
				"PathType", 1, "WebPath", "gone", "LocalProject", true);
		assertTrue(r.message, r.result);
		// Deleting the deployed folder leaves the project registered but its files gone, so the
		// export below has nothing to zip.
		try (Stream<Path> s = Files.walk(new File(client.web, "gone").toPath())) {
			s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
		r = client.send("$Export_Project", null, "ProjectName", "gone");
		assertFalse(r.result);
		assertNull(r.files.get("gone"));
		// Deleting the registration still succeeds without the folder.
		assertTrue(client.send("$delete_Project", null, "ProjectName", "gone").result);
	}

	/** Not an export class: the export command must not create it. */
	public static class NotAnExport {
		/**
		 * Counts constructor calls; the test expects none, so the class must be checked before an
		 * instance is made.
		 */
		static int made;

		public NotAnExport() {
			made++;
		}
	}

	@Test
	public void exportCreatesOnlyExportClasses() throws Exception {
		assertFalse(client.send("$export_GridReport", null, "id", "nosuch", "cls", NotAnExport.class.getName()).result);
		assertEquals(0, NotAnExport.made);
	}

	@Test
	public void parameterOfAnotherTypeKeepsItsName() throws Exception {
		MaxCommandData data = new MaxCommandData();
		data.createCommandData();
		// A Double is neither Integer nor Boolean, yet its value reads back under its name as 1.5.
		data.setCommandParamValue("rate", Double.valueOf(1.5));
		data.setCommandParamValue("name", "x");
		assertEquals("1.5", data.getCommandParamValue("rate"));
		assertEquals("x", data.getCommandParamValue("name"));
	}

	/**
	 * The timeout stops the test if replacing an empty part loops; the text must come back
	 * unchanged.
	 */
	@Test(timeout = 10000)
	public void replacingAnEmptyPartEnds() {
		assertEquals("a.b", StringHelper2.replaceString("a.b", "", "x"));
	}

	@Test
	public void messageExceptionKeepsItsText() {
		assertEquals("no data", new ReportMessageException("no data").getMessage());
	}

	/** A collection whose element is a string tagged 20, which the reader does not read: an error, not a null. */
	@Test
	public void unreadStringTagIsAnError() throws Exception {
		try {
			// The hex text is the serialized collection the reader parses.
			new HexStreamReader("016E0101140000000141000000").readCollection();
			fail();
		} catch (Exception e) {
			assertEquals("read data Error!", e.getMessage());
		}
	}

	/** A cube built in extended mode loads back with its cells. */
	@Test
	public void extendedModeCubeLoadsItsCells() throws Exception {
		File file = new File(client.web, "extended.cub");
		MaxDBConnectionConfigFace db = AppConstants.maxProjectsConfig.getDBConnectionConfig(DB);
		CubeStore store = new CubeStore("extended", "1");
		// The store is opened before use and closed in finally, also when building fails.
		store.initialization();
		try (Connection c = DriverManager.getConnection(db.getURL(), db.getUser(), db.getPassword())) {
			OlapCube cube = new OlapCube();
			cube.setOlapDatabase(store);
			cube.setExtendedMode(true);
			// Facts come straight from a live result set over the example's SALES table.
			ResultSetDataSource facts = new ResultSetDataSource(c.createStatement().executeQuery("SELECT REGION, AMOUNT FROM SALES"), DATASOURCE);
			cube.setFactTableDataSet(facts);
			CubeField region = cube.getDimensions().Add();
			region.setFieldName("REGION");
			region.setAliasName("REGION");
			region.setDataSet(facts);
			FieldConfig amount = cube.getMeasures().Add();
			amount.setFieldName("AMOUNT");
			amount.setAliasName("AMOUNT");
			amount.setDataType(6);
			cube.Build();
			// Saved inside the served folder, which stop deletes.
			cube.save(file.getPath(), null);
		} finally {
			store.finalization();
		}
		// Loaded into a second store, so the check reads the file rather than the building store.
		OlapCube cube = loadCube(file.getPath(), "extended2");
		assertTrue(cube.isExtendedMode());
		assertEquals(2, cube.getCube().getCubeLength()); // East, West
	}

	/** A cube that is not saved fails its builder, the engine's self-create and task builds, and a task thread with no feedback. */
	@Test
	public void failedCubeBuildReachesItsCaller() throws Exception {
		MaxOLAPInfoFace olap = ProjectManager.getInstance().getProject(PROJECT).getOLAPInfoList().findOLAPInfo(OLAP);
		olap.setCubName("nosuchfolder/cube"); // the file cannot be written
		// A proxy task answering getTaskOlap with the OLAP and getTaskID with lost, and null
		// otherwise.
		MaxOLAPTaskInfoFace task = (MaxOLAPTaskInfoFace) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MaxOLAPTaskInfoFace.class},
				(proxy, method, args) -> method.getName().equals("getTaskOlap") ? olap : method.getName().equals("getTaskID") ? "lost" : null);
		try {
			// The builder, the engine's self-create and its task build each throw an error naming
			// the cube file.
			new CubeBuilder(olap).createCube(new ReportParams());
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("cube.cub"));
		}
		CubeEngine engine = new CubeEngine(olap);
		engine.setSelfCreate(true);
		try {
			engine.CreateCube(null);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("cube.cub"));
		}
		try {
			engine.CreateTaskCube(task);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("cube.cub"));
		}

		for (int i = 0; i < 60 && !Feedback.ends.contains("ot1 true"); i++)
			Thread.sleep(500); // the timer's own tasks have read the feedback class
		// With feedback configured, the thread reports the failure as lost false instead of
		// throwing.
		new CubeBuildThread(task).run();
		assertTrue(Feedback.ends.toString(), Feedback.ends.contains("lost false"));
		configure("TaskFeedBackClassName", null);
		try {
			// Without feedback the same failure escapes as a RuntimeException.
			new CubeBuildThread(task).run();
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("cube.cub"));
		} finally {
			configure("TaskFeedBackClassName", Feedback.class.getName());
		}
	}

	/** An OLAP's dimension parameters load once its file is there, after a first try without it. */
	@Test
	public void dimensionParamsLoadOnceTheOlapFileIsThere() throws Exception {
		// An OLAP info made in memory for the example project, whose file does not exist yet.
		TmaxOLAPInfo info = TmaxOLAPInfo.Factory.newInstance();
		info.setName("later");
		info.setOLAPName("later");
		OlapInfoComponent olap = new OlapInfoComponent(info, (Project) ProjectManager.getInstance().getProject(PROJECT));
		try {
			// The first call fails; the second below must read the file written in between rather
			// than keep the failure.
			olap.getDimParamArray();
			fail();
		} catch (Exception e) {
		}
		File file = new File(olap.getOLAPFileName());
		// One dimension whose view filter uses the :region parameter, the key expected back.
		Files.write(file.toPath(), ("<o:TmaxOLAP xmlns:o=\"http://Maxcontrol.com/Maxolap\"><TmaxDimensionList>"
				+ "<TmaxDimension FieldName=\"REGION\" ViewFilterAction=\"true\" ViewFilter=\"REGION = ':region'\"/></TmaxDimensionList></o:TmaxOLAP>")
				.getBytes(StandardCharsets.UTF_8));
		try {
			assertEquals(Collections.singleton("REGION"), olap.getDimParamArray().keySet());
		} finally {
			file.delete();
		}
	}

	/** Two measures expand one dimension data set, which a dimension then reads as well. */
	@Test
	public void measuresAndDimensionShareADataSet() throws Exception {
		File projectFile = new File(client.web, "projects/example/example.xml");
		// The shipped project file is kept to be written back in finally.
		byte[] shipped = Files.readAllBytes(projectFile.toPath());
		// Adds a query source regions and an OLAP regioncube that names it among its dimension
		// data sources.
		Files.write(projectFile.toPath(), new String(shipped, StandardCharsets.UTF_8)
				.replace("</TmaxDataSourceList>", "<TmaxQuerySource Name=\"regions\" DataBase=\"" + DB + "\" SQL=\"SELECT DISTINCT REGION FROM SALES\"/></TmaxDataSourceList>")
				.replace("</TmaxOLAPInfoList>", "<TmaxOLAPInfo Name=\"regioncube\" OLAPName=\"regioncube\" OlapData=\"" + DATASOURCE + "\" OtherProp=\""
						+ DataSourceJobsTest.coll("DimDataSources", "DataSource=regions") + "\"/></TmaxOLAPInfoList>")
				.getBytes(StandardCharsets.UTF_8));
		File olapFile = new File(projectFile.getParentFile(), "olaps/regioncube.xml");
		// Both measures and the dimension read the regions data set.
		Files.write(olapFile.toPath(), ("<o:TmaxOLAP xmlns:o=\"http://Maxcontrol.com/Maxolap\"><TmaxDimensionList>"
				+ "<TmaxDimension FieldName=\"REGION\" DataSetName=\"regions\" KeyField=\"REGION\" LookupField=\"REGION\"/></TmaxDimensionList><TmaxMeasureList>"
				+ "<TmaxMeasure FieldName=\"AMOUNT\" CalcType=\"ctSumma\" DimDataName=\"regions\" DimKeyField=\"REGION\" DimLookupField=\"REGION\" MeaLinkField=\"REGION\"/>"
				+ "<TmaxMeasure FieldName=\"SALEYEAR\" CalcType=\"ctSumma\" DimDataName=\"regions\" DimKeyField=\"REGION\" DimLookupField=\"REGION\" MeaLinkField=\"REGION\"/>"
				+ "</TmaxMeasureList></o:TmaxOLAP>").getBytes(StandardCharsets.UTF_8));
		// Reloading makes the server pick up the edited files.
		assertTrue(client.send("$reload_Project", null, "ProjectName", PROJECT).result);
		try {
			MaxOLAPInfoFace olap = ProjectManager.getInstance().getProject(PROJECT).getOLAPInfoList().findOLAPInfo("regioncube");
			new CubeBuilder(olap).createCube(new ReportParams());
			// The cube file is read as UTF-16LE text so the measure names in it can be searched.
			String cub = new String(Files.readAllBytes(new File(olap.getCubFileName()).toPath()), StandardCharsets.UTF_16LE);
			// Names such as AMOUNT.MAX_West show both measures were expanded over the shared
			// regions rows.
			assertTrue(cub.contains("AMOUNT.MAX_West") && cub.contains("SALEYEAR.MAX_West"));
			assertEquals(2, loadCube(olap.getCubFileName(), "regions").getCube().getCubeLength()); // East, West
		} finally {
			Files.write(projectFile.toPath(), shipped);
			olapFile.delete();
			// Restored and reloaded even on failure, so later tests see the shipped project.
			assertTrue(client.send("$reload_Project", null, "ProjectName", PROJECT).result);
		}
	}

	/** The cube file loaded into a store of its own, which is gone again. */
	static OlapCube loadCube(String file, String storeName) throws Exception {
		OlapCube cube = new OlapCube();
		CubeStore store = new CubeStore(storeName, "1");
		store.initialization();
		try {
			cube.setOlapDatabase(store);
			cube.load(file);
			return cube;
		} finally {
			store.finalization();
		}
	}

	@Test
	public void historyLoadsFromAMissingFileOfItsOwn() throws Exception {
		File own = new File(client.web, "maxconfig/own-history.xml");
		// A separate manager reading its own missing file creates it and has no histories for the
		// report.
		ReportHistoryManager manager = new ReportHistoryManager();
		manager.loadHistorysConfig(own.getPath());
		assertTrue(own.isFile());
		assertNull(manager.getHistoryArray(PROJECT, REPORT));
	}

	@Test
	public void cachedHistoryWithoutItsFileFails() throws Exception {
		TmaxHistory entry = TmaxHistory.Factory.newInstance();
		entry.setHistoryID("nofile1");
		entry.setFileName("nosuch.his");
		entry.setHisType(1);
		try {
			new ReportHistoryWrapper(entry, PROJECT, REPORT).execHistoryEngine();
			fail();
		} catch (Exception expected) {
		}
		// The failed run must leave no cache entry under its id.
		assertFalse(ReportCache.getReports().containsKey("nofile1"));
	}

	@Test
	public void everyControlParamIsKept() throws Exception {
		ReportEngine engine = new ReportEngine(ProjectManager.getInstance().getProject(PROJECT).getReportInfoList().findReportInfo(REPORT));
		engine.addControlParam("report_control_hidden_cols", "B");
		// A second control parameter must not replace the first.
		engine.addControlParam("report_control_show_cols", "C");
		assertEquals("B", engine.getParamValue("report_control_hidden_cols", true));
		assertEquals("C", engine.getParamValue("report_control_show_cols", true));
	}

	@Test
	public void failedTaskWithoutFeedbackIsReported() throws Exception {
		// A proxy report whose getDataSourceArray throws and whose other methods return broken.
		MaxReportInfoFace report = (MaxReportInfoFace) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MaxReportInfoFace.class},
				(proxy, method, args) -> {
					if (method.getName().equals("getDataSourceArray"))
						throw new IllegalStateException("data sources gone");
					return "broken";
				});
		MaxReportTaskInfoFace task = (MaxReportTaskInfoFace) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MaxReportTaskInfoFace.class},
				(proxy, method, args) -> method.getName().equals("getTaskReport") ? report : "broken");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Feedback is removed and System.out captured, both restored in finally, so the failure is
		// reported by printing.
		configure("TaskFeedBackClassName", null);
		try {
			System.setOut(new PrintStream(printed, true));
			// Runs the task thread synchronously on this thread.
			new ReportTaskThread(task, false).run();
		} finally {
			System.setOut(out);
			configure("TaskFeedBackClassName", Feedback.class.getName());
		}
		// The printed line names the report and the thrown message.
		assertTrue(printed.toString(), printed.toString().contains("Automatic run of broken failed: data sources gone"));
	}
}
