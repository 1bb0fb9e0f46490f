/*
 * Builds an in-memory HSQLDB database and a project folder once per class, loads them through a
 * projects config and ProjectManager, and shares the project and its data source list across the
 * tests. run and rows drive a source as the designer does and flatten its records into text, so
 * most checks compare strings such as 1,East;3,East;. The sources cover a query with named and
 * optional parameters, a table, a table function called as a procedure, and client data packets.
 * Broken sources point at a missing database, a missing data file or a missing name. The last
 * tests cover the cache cleaner thread and how export and archive failures are handled. clean
 * shuts the database down and deletes the folder.
 */
package com.elriLix.export;

import static org.junit.Assert.*;

import com.app.database.CacheCleaner;
import com.app.database.ReportCache;
import com.app.database.ReportParams;
import com.calvevio.MaxProjectFace;
import com.calvevio.datasource.MaxCustomParamsSourceFace;
import com.calvevio.datasource.MaxDataSourceListFace;
import com.calvevio.history.impl.ReportHistoryManager;
import com.calvevio.param.MaxParamBaseFace;
import com.calvevio.report.MaxReportInfoFace;
import com.galvitor.values.DataTable;
import com.prilafen.HistoryConfigWrapper;
import com.prilafen.ProjectsConfigManagerTest;
import com.report.engine.ReportEngine;
import com.torvemex.util.AppConfig;
import com.torvemex.util.AppConstants;
import com.welvoLio.components.ProjectManager;

import java.io.File;
import java.lang.ref.SoftReference;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Data sources, parameters and report definitions of a project loaded by ProjectManager from its
 * projects config, run on an HSQLDB database made here, as the designer handler and ReportEngine run them.
 */
public class DataSourceJobsTest {
	/**
	 * The pool jobsdb in the projects config uses this same URL, so tables made here through
	 * DriverManager are what the pool's connections see.
	 */
	static final String DB = "jdbc:hsqldb:mem:dsjobs";
	static File web;
	static MaxProjectFace project;
	static MaxDataSourceListFace sources;

	/** One OtherProp collection, as HexStreamReader reads it: name, then tagged strings. */
	public static String coll(String name, String... items) {
		// Hex of the name's length in two digits, then each UTF-8 byte as two hex digits, then 01.
		// Each item adds 0106, its length, its bytes and 00, and a final 00 closes the collection.
		// For example, coll("X", "Y") gives 015801010601590000.
		StringBuilder b = new StringBuilder(String.format("%02X", name.length()));
		for (byte c : name.getBytes(StandardCharsets.UTF_8))
			b.append(String.format("%02X", c));
		b.append("01");
		for (String s : items) {
			b.append("0106").append(String.format("%02X", s.length()));
			for (byte c : s.getBytes(StandardCharsets.UTF_8))
				b.append(String.format("%02X", c));
			b.append("00");
		}
		return b.append("00").toString();
	}

	@BeforeClass
	public static void load() throws Exception {
		// A new temporary folder for each run; clean deletes it.
		web = Files.createTempDirectory("dsjobs").toFile();
		try (Connection c = DriverManager.getConnection(DB, "SA", "")) {
			// SALES has five rows: East 100 and 300, West 200, North 50 and South 80. SALES_OF
			// returns ID and AMOUNT for one region, ordered by ID.
			c.createStatement().execute("CREATE TABLE SALES(ID INT, REGION VARCHAR(10), AMOUNT DECIMAL(8,2))");
			c.createStatement().execute("INSERT INTO SALES VALUES (1,'East',100),(2,'West',200),(3,'East',300),(4,'North',50),(5,'South',80)");
			c.createStatement().execute("CREATE FUNCTION SALES_OF(R VARCHAR(10)) RETURNS TABLE(ID INT, AMOUNT DECIMAL(8,2)) READS SQL DATA"
					+ " RETURN TABLE(SELECT ID, AMOUNT FROM SALES WHERE REGION = R ORDER BY ID)");
		}
		File dir = new File(web, "projects/jobs");
		new File(dir, "datas").mkdirs();
		Files.write(new File(dir, "datas/targets.xml").toPath(), ("<d:TmaxDataPacket xmlns:d=\"http://Maxcontrol.com/Maxxmldata\"><TmaxFieldData>"
				+ "<TmaxField FieldName=\"REGION\" Fieldtype=\"string\" FieldWidth=\"20\"/><TmaxField FieldName=\"TARGET\" Fieldtype=\"float\" FieldWidth=\"12\"/>"
				+ "</TmaxFieldData><TmaxRecordData><TmaxRecord REGION=\"East\" TARGET=\"500\"/><TmaxRecord REGION=\"West\" TARGET=\"800\"/>"
				+ "</TmaxRecordData></d:TmaxDataPacket>").getBytes(StandardCharsets.UTF_8));
		// Report rep lists sources bysales, nosuch and targets and params region, nosuch and
		// minimum. The bysales query uses :minimum, the quoted ':fixed' and an optional [@ @]
		// block with :region, and keeps its own stored values and SortIndex per parameter. Source
		// lost names database nodb, which has no pool, and gone names a data file that does not
		// exist.
		Files.write(new File(dir, "jobs.xml").toPath(), ("<p:TmaxProject xmlns:p=\"http://Maxcontrol.com/Maxproject\" Name=\"jobs\">"
				+ "<TmaxReportInfoList Name=\"Reports\"><TmaxReportInfo Name=\"rep\" ReportName=\"repfile\" IsGridReport=\"true\" OtherProp=\""
				+ coll("UseDataSources", "DataSource=bysales", "DataSource=nosuch", "DataSource=targets")
				+ coll("UseParams", "Param=region SortIndex=5", "Param=nosuch", "Param=minimum SortIndex=1") + "\"/></TmaxReportInfoList>"
				+ "<TmaxDataSourceList Name=\"DataSources\">"
				+ "<TmaxQuerySource Name=\"bysales\" DataBase=\"jobsdb\" SQL=\"SELECT ID, REGION, AMOUNT FROM SALES WHERE AMOUNT &gt;= :minimum"
				+ " AND REGION &lt;&gt; ':fixed' [@ AND REGION = ':region' @] ORDER BY ID\" OtherProp=\""
				+ coll("UseParams", "Param=fixed Value=East SortIndex=9", "Param=region SortIndex=1", "Param=minimum Value=60 SortIndex=2") + "\"/>"
				+ "<TmaxTableSource Name=\"all\" DataBase=\"jobsdb\" TableName=\"SALES\"/>"
				+ "<TmaxProcedureSource Name=\"proc\" DataBase=\"jobsdb\" ProcedureName=\"SALES_OF\" OtherProp=\"" + coll("UseParams", "Param=region DescInfo=1_1") + "\"/>"
				+ "<TmaxQuerySource Name=\"lost\" DataBase=\"nodb\" SQL=\"SELECT 1 FROM SALES\"/>"
				+ "<TmaxClientSource Name=\"targets\" DataFileName=\"targets.xml\"/><TmaxClientSource Name=\"gone\" DataFileName=\"gone.xml\"/>"
				+ "</TmaxDataSourceList><TmaxParamList Name=\"Params\"><TmaxStringParam Name=\"region\"/>"
				+ "<TmaxNumberParam Name=\"minimum\" Value=\"0\" UseDefValue=\"true\"/>"
				+ "<TmaxStringParam Name=\"fixed\" Value=\"West\" NotEdit=\"true\" UseDefValue=\"true\"/></TmaxParamList></p:TmaxProject>")
				.getBytes(StandardCharsets.UTF_8));
		// The config gives project jobs its folder and defines pool jobsdb with at least 1 and at
		// most 2 connections.
		ProjectsConfigManagerTest.load(web, "<c:ProjectsConfig xmlns:c=\"http://Maxcontrol.com/Maxprojectsconfig\">"
				+ "<ProjectConfig Name=\"jobs\" Path=\"projects/jobs/\" Pathtype=\"1\" Enable=\"true\"/>"
				+ "<DBConnection PoolName=\"jobsdb\" Driver=\"org.hsqldb.jdbcDriver\" URL=\"" + DB + "\" User=\"SA\" Password=\"\" MinConn=\"1\" MaxConn=\"2\"/>"
				+ "</c:ProjectsConfig>");
		// Projects are read from the config loaded just above, so it must be loaded first.
		ProjectManager.getInstance().loadProjects();
		project = ProjectManager.getInstance().getProject("jobs");
		sources = project.getDataSourceList();
	}

	@AfterClass
	public static void clean() throws Exception {
		// SHUTDOWN drops the in-memory database, so the next class that uses this URL starts
		// empty.
		try (Connection c = DriverManager.getConnection(DB, "SA", "")) {
			c.createStatement().execute("SHUTDOWN");
		}
		try (Stream<Path> s = Files.walk(web.toPath())) {
			// Reverse order visits each file before its folder, so every folder is empty when it
			// is deleted.
			s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}

	/** Runs a source as the designer's $refesh_DataSource does; params: name, value pairs. */
	static DataSourceEngine run(String source, String... params) throws Exception {
		// Parameters are set before execDataSourceEngine; a source that is not found makes the
		// constructor throw DataSource is null.
		DataSourceEngine engine = new DataSourceEngine(sources.findDataSource(source));
		for (int i = 0; i < params.length; i += 2)
			engine.setParamValue(params[i], params[i + 1]);
		engine.execDataSourceEngine();
		return engine;
	}

	/** The records as "v1,v2;" lines of the given fields. */
	static String rows(DataSourceEngine engine, String... fields) {
		// Fields are joined with commas and each record ends with ';'. For fields id and region, a
		// record gives 1,East;.
		StringBuilder b = new StringBuilder();
		for (Object r : engine.maxdataMetaData.records.values()) {
			for (String f : fields)
				b.append(((FieldMapRecord) r).getFieldValue(f)).append(f.equals(fields[fields.length - 1]) ? ";" : ",");
		}
		return b.toString();
	}

	@Test
	public void querySourceWithParamsTableAndProcedureRun() throws Exception {
		// region is empty: its [@ @] block goes; minimum takes the source's stored value 60
		DataSourceEngine engine = run("bysales");
		assertEquals("1,East,100.00;3,East,300.00;5,South,80.00;", rows(engine, "id", "region", "amount"));
		String table = new String(engine.getCreateTable(), StandardCharsets.UTF_8);
		// Field names come back in lower case: INT becomes INTEGER, VARCHAR(10) becomes
		// WIDESTRING(10) and DECIMAL becomes FLOAT.
		assertTrue(table, table.contains("id INTEGER,\nregion WIDESTRING(10),\namount FLOAT,"));
		// Region East and minimum 150 leave only row 3, with amount 300.
		assertEquals("3,East;", rows(run("bysales", "region", "East", "minimum", "150"), "id", "region"));

		assertEquals("1,East;2,West;3,East;4,North;5,South;", rows(run("all"), "id", "region"));
		// the procedure source calls {call SALES_OF (?) } with its UseParams argument; HSQLDB answers a
		// DYNAMIC RESULT SETS procedure's execute() with false, so a table function stands for it here
		assertEquals("1,100.00;3,300.00;", rows(run("proc", "region", "East"), "id", "amount"));
		assertEquals("2,200.00;", rows(run("proc", "region", "West"), "id", "amount"));
		try {
			run("lost");
			fail();
		} catch (Exception e) {
			// The message names both the project and the database that has no pool.
			assertEquals("Project jobs: no connection to database nodb.", e.getMessage());
		}
	}

	@Test
	public void notEditableParamKeepsItsValue() throws Exception {
		MaxCustomParamsSourceFace source = (MaxCustomParamsSourceFace) sources.findDataSource("bysales");
		MaxParamBaseFace[] params = source.getParamArray();
		// sorted by the source's SortIndex; fixed is not editable and keeps 0, not its stored 9 (nor East)
		assertEquals("fixed region minimum", params[0].getName() + " " + params[1].getName() + " " + params[2].getName());
		assertEquals("West", params[0].getValue(false, null));

		// fixed is not editable: East is dropped and West stays out of the rows
		DataSourceEngine engine = run("bysales", "fixed", "East", "minimum", "0");
		// Minimum 0 keeps every amount, fixed stays West so row 2 is left out, and an empty region
		// drops the optional block.
		assertEquals("1,East;3,East;4,North;5,South;", rows(engine, "id", "region"));
		assertEquals("West", engine.getParamValue("fixed", false));
		assertEquals("0", engine.getParamValue("minimum", false));
		assertNull(engine.getParamValue("nosuch", false));

		assertNull(sources.findDataSource("nosuch"));
		try {
			new DataSourceEngine(sources.findDataSource("nosuch"));
			fail();
		} catch (Exception e) {
			assertEquals("DataSource is null.", e.getMessage());
		}
	}

	@Test
	public void reportListsItsSourcesAndParamsAndRuns() throws Exception {
		ReportEngine engine = new ReportEngine("jobs", "rep");
		MaxReportInfoFace report = engine.getReportInfo();
		// The report file is reports/ plus ReportName plus .xml under the project folder.
		assertEquals(new File(web, "projects/jobs/reports/repfile.xml").getCanonicalPath(), new File(report.getReportFileName()).getCanonicalPath());
		// unknown names in the report's lists are skipped; params sort by the report's SortIndex
		assertEquals(2, report.getDataSourceArray().length);
		// With nosuch dropped, targets moves up to index 1.
		assertEquals("targets", report.getDataSourceArray()[1].getName());
		MaxParamBaseFace[] params = report.getParamArray();
		// Minimum has SortIndex 1 and region 5, so minimum comes first.
		assertEquals("minimum region", params[0].getName() + " " + params[1].getName());

		// a grid report's query source fills a DataTable with the report's parameter
		engine.setParamValue("region", "East");
		engine.getDataSourceEngine("bysales").execDataSourceEngine();
		DataTable table = (DataTable) engine.getDataSourceEngine("bysales").getResultData();
		// Region East leaves rows 1 and 3, since both amounts are above either minimum.
		assertEquals(2, table.getRowCount());
		// The DataTable keeps the SQL's upper-case column names, unlike the lower-case field names
		// in run's records.
		assertEquals("REGION", table.getColumnName(2));
		try {
			new ReportEngine("jobs", "nosuch");
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("nosuch"));
		}
	}

	@Test
	public void clientSourceReadsItsDataPacket() throws Exception {
		DataSourceEngine engine = run("targets");
		// Values come out as the packet's text, so 500 rather than 500.0, while the field keeps
		// its float type.
		assertEquals("East,500;West,800;", rows(engine, "region", "target"));
		assertEquals("float", engine.maxdataMetaData.getField("target").getFieldtype());
		try {
			run("gone");
			fail();
		} catch (Exception e) {
			// A missing data file fails at run time, with a message starting Data file and naming
			// the file.
			assertTrue(e.getMessage(), e.getMessage().startsWith("Data file ") && e.getMessage().contains("gone.xml"));
		}
	}

	@Test
	public void quoteInAParamValueIsData() throws Exception {
		// the value is bound, not written into the SQL: a quote gives no syntax error
		assertEquals("", rows(run("bysales", "region", "O'Brien"), "id"));
	}

	@Test
	public void procedureParamsCopyToAMap() throws Exception {
		ReportParams params = new ReportParams();
		// The value is put before initParams reads the procedure's parameters; only region reaches
		// the map, under its upper-case name.
		params.putParam("region", "East");
		params.initParams(sources.findDataSource("proc"));
		Map<Object, Object> map = new HashMap<>();
		// the procedure's UseParams strings are stored as a String[] and are left out
		params.copyToMap(map);
		assertEquals("{REGION=East}", map.toString());
	}

	@Test
	public void givenResultSetConvertsWithoutTheExecutorsOwn() throws Exception {
		DataSourceEngine engine = new DataSourceEngine(sources.findDataSource("all"));
		try (Connection c = DriverManager.getConnection(DB, "SA", "")) {
			// The records are built from a result set the caller supplies, and they remain in the
			// engine after the connection closes.
			new DataSourceExecutor(engine).ChageResultToXml(c.createStatement().executeQuery("SELECT ID, REGION FROM SALES WHERE ID < 3 ORDER BY ID"));
		}
		assertEquals("1,East;2,West;", rows(engine, "id", "region"));
	}

	@Test
	public void cacheCleanerGoesOnAfterAnError() throws Exception {
		// A daemon thread cannot keep the JVM alive if the test leaves it running.
		CacheCleaner cleaner = new CacheCleaner();
		cleaner.setDaemon(true);
		ReportCache.getReports().put("dsjobs", new SoftReference<Object>(null));
		// A time entry that is not a Date makes the cleaner's pass fail, yet the thread must stay
		// alive afterwards.
		ReportCache.getTimes().put("dsjobs", "no date");
		try {
			cleaner.start();
			cleaner.interrupt();
			cleaner.join(2000);
			assertTrue(cleaner.isAlive());
			// the next pass removes the expired report
			ReportCache.getTimes().put("dsjobs", new Date(0));
			cleaner.interrupt();
			// Waits up to 100 times 50 ms for the expired entry to be removed.
			for (int i = 0; i < 100 && ReportCache.getReports().containsKey("dsjobs"); i++)
				Thread.sleep(50);
			assertFalse(ReportCache.getReports().containsKey("dsjobs"));
			// the tenth error ends it
			ReportCache.getReports().put("dsjobs", new SoftReference<Object>(null));
			ReportCache.getTimes().put("dsjobs", "no date");
			// Keeps interrupting, up to 200 times with 50 ms joins, until repeated failures end
			// the thread.
			for (int i = 0; i < 200 && cleaner.isAlive(); i++) {
				cleaner.interrupt();
				cleaner.join(50);
			}
			assertFalse(cleaner.isAlive());
		} finally {
			// The cache is static, so the entry is removed even when an assertion fails.
			ReportCache.remove("dsjobs");
		}
	}

	@Test
	public void failedWriteIsNoFinishedExport() throws Exception {
		// The temp home is static; it is set relative here and put back in finally so that other
		// tests see the old value.
		String temp = AppConfig.Max_TEMP_HOME;
		AppConfig.Max_TEMP_HOME = "temp/";
		try {
			DataSourceEngine engine = (DataSourceEngine) new ReportEngine("jobs", "rep").getDataSourceEngine("bysales");
			SqlExecutor query = new SqlExecutor(engine.getDataSourceInfo(), null);
			query.execDatabase();
			new DataSourceExecutor(engine).beginCreateMetaData(query.getResultSet());
			// The page files are named by the source name followed by its instance id, with
			// _1.data for page 1 under temp.
			String name = engine.getDataSourceInfo().getName() + engine.getDataSourceInfo().getInstanceID();
			new File(web, "temp").mkdirs();
			// the page file is the full device: writing to it fails as on a full disk
			Files.createSymbolicLink(new File(web, "temp/" + name + "_1.data").toPath(), Paths.get("/dev/full"));
			// A failed write gives no export result and leaves no entry under the lower-case name.
			assertNull(new RecordExportThread(engine, query).startThread());
			assertFalse(AppConstants.max_DATA_MAP.containsKey(name.toLowerCase()));
		} finally {
			AppConfig.Max_TEMP_HOME = temp;
		}
	}

	@Test
	public void failedArchiveKeepsThePageFiles() throws Exception {
		// Both settings are static and are put back in finally.
		String temp = AppConfig.Max_TEMP_HOME, historyFile = AppConfig.Max_HISTORY_CONFIG_FILENAME;
		AppConfig.Max_TEMP_HOME = "temp/";
		AppConfig.Max_HISTORY_CONFIG_FILENAME = new File(web, "history.xml").getPath();
		ReportHistoryManager manager = (ReportHistoryManager) ReportHistoryManager.getInstance();
		try {
			manager.loadHistorysConfig(AppConfig.Max_HISTORY_CONFIG_FILENAME);
			((HistoryConfigWrapper) AppConstants.maxProjectsConfig.getReportHistoryConfig()).setPath(web.getPath() + "/history/");
			String id = manager.addNewHistory("jobs", "rep").getHistoryID();
			ReportDataFiles files = new ReportDataFiles("bysales", id);
			files.setRunType(1);
			files.setProjectName("jobs");
			files.setReportName("rep");
			// page 2 is missing, so zipping fails and page 1 must stay
			files.setLastPageNO(2);
			File page = new File(web, "temp/bysales" + id + "_1.data");
			page.getParentFile().mkdirs();
			Files.write(page.toPath(), "1\n".getBytes(StandardCharsets.UTF_8));
			files.clearDataFile();
			assertTrue(page.exists());
		} finally {
			AppConfig.Max_TEMP_HOME = temp;
			AppConfig.Max_HISTORY_CONFIG_FILENAME = historyFile;
			// The saved history config is loaded again only if it was set and its file exists.
			if (historyFile != null && new File(historyFile).exists())
				manager.loadHistorysConfig(historyFile);
		}
	}
}
