/*
 * Builds a one-project web folder in a class-wide temporary folder, serves it from an embedded
 * Jetty server with ReportServer and the JSP servlet, and runs the grid report once through the
 * $run_GridReport command to get an instance id. The folder holds a projects config, a project
 * definition, a client data packet, a red PNG and a grid definition of six rows by three columns.
 * Every test works on that one cached instance: it exports it by command and by GET, sends unknown
 * ids and classes, fetches picture cell bytes, and renders the report tag inside a JSP page. The
 * static server, url, id and dot are set only in start and shared by all tests. stop shuts the
 * server down and removes the report cache files.
 */
package com.calvevio.grid.export;

import static org.junit.Assert.*;

import com.allemex.command.MaxCommandData;
import com.app.database.ReportCache;
import com.app.database.ReportServlet;
import com.calvevio.grid.MaxCells;
import com.calvevio.reader.ExcelReaderFactory;
import com.elriLix.export.DataSourceJobsTest;
import com.report.builder.ReportBuilder2;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import javax.imageio.ImageIO;
import java.net.URLClassLoader;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.jsp.JettyJspServlet;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFPictureData;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A grid report of a project made by the test runs through $run_GridReport in the web app (embedded
 * Jetty), then goes out through the export actions, the picture action and the report tag.
 */
public class ExportActionTest {
	/**
	 * A class rule, so the folder lives as long as the static server and the report instance built
	 * from it.
	 */
	@ClassRule
	public static TemporaryFolder web = new TemporaryFolder();
	private static Server server;
	private static String url;
	private static String id;
	/**
	 * PNG bytes of the red image, compared byte for byte with what the exports and the picture
	 * action return.
	 */
	private static byte[] dot;
	private static final String PKG = "com.calvevio.grid.export.";
	/**
	 * Fully qualified class names, sent as the cls command parameter or the action query
	 * parameter; index 2 is the image action, which the content-type check relies on.
	 */
	private static final String[] ACTIONS = {PKG + "excel.ExportExcelAction", PKG + "html.ExportHtmlAction", PKG + "img.ExportImgAction"};

	@BeforeClass
	public static void start() throws Exception {
		File root = web.getRoot();
		// The projects config names a single enabled project, demo, whose definitions sit in the
		// projects folder under the web root.
		write(root, "WEB-INF/maxprojectsconfig.xml", "<ProjectsConfig xmlns=\"http://Maxcontrol.com/Maxprojectsconfig\" AccessIPs=\"127.0.0.1\">"
				+ "<ProjectConfig xmlns=\"\" Name=\"demo\" Path=\"projects\" Pathtype=\"1\" Enable=\"true\"/></ProjectsConfig>");
		// Report grid uses data source pics through an OtherProp collection built by
		// DataSourceJobsTest.coll; pics reads datas/pics.xml beside the project file.
		write(root, "projects/demo.xml", "<p:TmaxProject xmlns:p=\"http://Maxcontrol.com/Maxproject\" Name=\"demo\"><TmaxReportInfoList Name=\"Reports\">"
				+ "<TmaxReportInfo Name=\"grid\" ReportName=\"grid\" IsGridReport=\"true\" OtherProp=\""
				+ DataSourceJobsTest.coll("UseDataSources", "DataSource=pics") + "\"/></TmaxReportInfoList><TmaxDataSourceList Name=\"DataSources\">"
				+ "<TmaxClientSource Name=\"pics\" DataFileName=\"pics.xml\"/></TmaxDataSourceList><TmaxParamList Name=\"Params\"/></p:TmaxProject>");
		// a file picture beside its row's name: the row names a red PNG under the web folder
		write(root, "projects/datas/pics.xml", "<d:TmaxDataPacket xmlns:d=\"http://Maxcontrol.com/Maxxmldata\"><TmaxFieldData>"
				+ "<TmaxField FieldName=\"NAME\" Fieldtype=\"string\" FieldWidth=\"9\"/><TmaxField FieldName=\"FILE\" Fieldtype=\"string\" FieldWidth=\"40\"/>"
				+ "</TmaxFieldData><TmaxRecordData><TmaxRecord NAME=\"dot\" FILE=\"pics/dot.png\"/></TmaxRecordData></d:TmaxDataPacket>");
		// k % 4 is the column and k / 4 the row, so k from 0 to 15 sets each pixel of the 4x4
		// image once.
		BufferedImage red = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		for (int k = 0; k < 16; k++)
			red.setRGB(k % 4, k / 4, 0xff0000);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(red, "png", png);
		dot = png.toByteArray();
		// The picture must exist at pics/dot.png under the web root, the relative path stored in
		// the record's FILE field.
		new File(root, "pics").mkdirs();
		Files.write(new File(root, "pics/dot.png").toPath(), dot);
		StringBuilder grid = new StringBuilder("<g:TmaxXmlGrid xmlns:g=\"http://Maxcontrol.com/Maxgrid\" RowCount=\"6\" ColCount=\"3\"><TmaxCells>");
		// Header cells: row 0 carries column widths of 80, and rows 1 to 5 of column 0 carry
		// heights of 20, or 100 for row 4. Two data columns give a width of 80+80 = 160, and the
		// rows give 20+20+20+100+20 = 180, the size checked for the image export.
		for (int i = 0; i < 6; i++)
			for (int j = 0; j < 3; j++)
				if (i == 0 || j == 0)
					grid.append(cell(i, j, "", (i == 0 ? "Width=\"80\"" : "Height=\"" + (i == 4 ? 100 : 20) + "\" Typ=\"0\"") + " ColCount=\"1\""));
		// Each entry is row, column, expression: =2*21 puts 42 at row 2 column 2, and =B2+8 puts
		// 50 below it. The XML escape makes the text apples < pears, and row 5 takes NAME and the
		// FILE picture from pics.
		String[][] cells = {{"1", "1", "Item"}, {"1", "2", "Qty"}, {"2", "1", "apples &lt; pears"}, {"2", "2", "=2*21"}, {"3", "1", "Total"}, {"3", "2", "=B2+8"}, {"5", "1", "=select(pics,NAME)"}, {"5", "2", "=Picture(pics,FILE,true)"}};
		for (String[] c : cells)
			grid.append(cell(Integer.parseInt(c[0]), Integer.parseInt(c[1]), c[2], "ColCount=\"1\""));
		// CellType 1 with ColCount 2 gives the one merged cell, spanning columns 1 and 2 of row 4,
		// and the first picture the exports hold; its expression text is kept as written.
		grid.append(cell(4, 1, "11000=1&#10;11080=A3/&quot;Qty&quot;,B3", "CellType=\"1\" ColCount=\"2\"")).append("</TmaxCells></g:TmaxXmlGrid>");
		write(root, "projects/reports/grid.xml", grid.toString());

		// Port 0 lets the system pick a free port; url is built from the connector's real port
		// once the server has started.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setResourceBase(root.getPath());
		ServletHolder holder = context.addServlet(ReportServlet.class, "/ReportServer");
		// Init parameters as name, value pairs, set two at a time by the loop below.
		String[] params = {"maxprojectsconfig", "/WEB-INF/maxprojectsconfig.xml", "maxprojectshistory", "maxprojectshistory.xml",
				"maxconfighome", "maxconfig", "serverIP", "127.0.0.1", "serverContextName", "/", "serverPort", "8080", "autorunservice", "false"};
		for (int i = 0; i < params.length; i += 2)
			holder.setInitParameter(params[i], params[i + 1]);
		// A positive init order makes the servlet start with the context rather than on its first
		// request.
		holder.setInitOrder(1);
		// the report tag in a JSP page, compiled by the JSP engine with the shipped tag descriptor
		write(root, "WEB-INF/maxreport.tld", new String(Files.readAllBytes(new File("src/main/webapp/WEB-INF/maxreport.tld").toPath()), StandardCharsets.UTF_8));
		// The page prints the tag's output, then '|' and the request attribute the tag leaves,
		// which reportTagRunsReportIntoPage splits off after the last '|'.
		write(root, "page.jsp", "<%@ taglib uri=\"/WEB-INF/maxreport.tld\" prefix=\"max\" %><max:show project=\"demo\" report=\"${param.report}\">"
				+ "<max:param name=\"unused\" value=\"1\"/></max:show>|<%= request.getAttribute(\"max2005.reportrun.resultdata\") %>");
		// Setup the Jasper JSP engine needs: a scratch folder for compiled pages, an instance
		// manager, the Jasper initializer and a context class loader that delegates to the test's
		// own.
		context.setAttribute("javax.servlet.context.tempdir", web.newFolder("jsp"));
		context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
		context.addBean(new ServletContextHandler.Initializer(context, new JettyJasperInitializer()));
		context.setClassLoader(new URLClassLoader(new URL[0], ExportActionTest.class.getClassLoader()));
		context.addServlet(JettyJspServlet.class, "*.jsp");
		server.setHandler(context);
		server.start();
		url = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		// The only run of the report; its InstanceID is the id every test uses.
		MaxCommandData reply = command("$run_GridReport", "projectName", "demo", "reportName", "grid");
		assertTrue(reply.getCommandMessage(), reply.getCommandResult());
		id = (String) reply.getCommandParamValue("InstanceID");
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
		// The report cache is static, so its files stay after the server stops unless they are
		// removed here.
		ReportCache.removecacheFiles();
	}

	/**
	 * Creates any missing parent folders first, then writes the text as UTF-8, replacing an
	 * existing file.
	 */
	private static void write(File root, String name, String text) throws IOException {
		File file = new File(root, name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The expression is inserted as it stands, so callers pass it already XML-escaped, as with
	 * &lt; and &quot; above.
	 */
	private static String cell(int row, int col, String expression, String more) {
		return "<TmaxXmlCell Row=\"" + row + "\" Col=\"" + col + "\" RowCount=\"1\" AccessType=\"1\" Visible=\"true\" Color=\"16777215\" Expression=\""
				+ expression + "\" " + more + "/>";
	}

	/**
	 * The parameters are name, value pairs. The command data is posted as the request body and the
	 * reply is parsed from the response body; an error status makes getInputStream throw rather
	 * than return a reply.
	 */
	private static MaxCommandData command(String name, String... params) throws Exception {
		MaxCommandData data = new MaxCommandData();
		data.createCommandData();
		data.setCommand(name);
		for (int i = 0; i < params.length; i += 2)
			data.setCommandParamValue(params[i], params[i + 1]);
		HttpURLConnection c = (HttpURLConnection) new URL(url + "/ReportServer").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			data.resultCommandData(out);
		}
		MaxCommandData reply = new MaxCommandData();
		try (InputStream in = c.getInputStream()) {
			reply.loadCommandData(in);
		}
		return reply;
	}

	/** The status, the content type and the body of a GET. */
	private static Object[] get(String query) throws Exception {
		// getInputStream throws on an error status, so statuses of 400 and above are read from the
		// error stream, which may be null when there is no body; that case gives an empty array.
		HttpURLConnection c = (HttpURLConnection) new URL(url + query).openConnection();
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		byte[] body = in == null ? new byte[0] : in.readAllBytes();
		return new Object[] {c.getResponseCode(), c.getContentType(), body};
	}

	/** Each format holds the computed values: 42 and 50 under Qty, the chart and the file's picture. */
	private static void assertExport(String action, byte[] data) throws Exception {
		// Chosen by the suffix of the class name; any other action falls to the image branch.
		if (action.endsWith("ExportExcelAction")) {
			try (HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream(data))) {
				HSSFSheet sheet = wb.getSheetAt(0);
				// The header row and column are not exported, so grid cell (r, c) lands at sheet
				// row r-1, cell c-1: apples at grid (2,1) is sheet (1,0), and 42 at grid (2,2) is
				// sheet (1,1).
				assertEquals("apples < pears", sheet.getRow(1).getCell(0).getStringCellValue());
				assertEquals(42.0, sheet.getRow(1).getCell(1).getNumericCellValue(), 0);
				assertEquals(50.0, sheet.getRow(2).getCell(1).getNumericCellValue(), 0);
				assertEquals(1, sheet.getMergedRegions().size());
				// Two pictures: the chart first, then the file picture, whose bytes equal dot.
				assertEquals(2, wb.getAllPictures().size());
				assertArrayEquals(dot, ((HSSFPictureData) wb.getAllPictures().get(1)).getData());
			}
			// the workbook reads back as a report's cells through the Excel reader
			File xls = web.newFile();
			Files.write(xls.toPath(), data);
			// The reader factory gets the saved file's path through property 30009. After build,
			// 42 is back at (2,2) and the merge covers (4,2), the same places as in the grid
			// definition.
			ReportBuilder2 builder = new ReportBuilder2();
			builder.setReaderFactory(new ExcelReaderFactory());
			builder.getReaderFactory().setProperty((short) 30009, xls.getPath());
			builder.build();
			assertEquals(42.0, builder.getCells().getCell(2, 2).getValue());
			assertTrue(builder.getCells().isMerged(4, 2));
		} else if (action.endsWith("ExportHtmlAction")) {
			// The HTML export is a MIME document: the cell text stays HTML-escaped, and the file
			// picture is embedded as a base64 image/png part, not linked by its path.
			String mht = new String(data, StandardCharsets.UTF_8);
			assertTrue(mht, mht.startsWith("MIME-Version: 1.0"));
			assertTrue(mht, mht.contains(">apples &lt; pears</td>") && mht.contains(">42</td>") && mht.contains(">50</td>"));
			assertTrue(mht, mht.contains("colspan=\"2\"") && mht.contains("Content-Type: image/png"));
			assertTrue(mht, mht.contains(Base64.getMimeEncoder().encodeToString(dot)) && !mht.contains("pics/dot.png"));
		} else {
			// Pixel (120,170) lies in column 2 (x from 80 to 160) and row 5 (y from 160 to 180),
			// the cell holding the red file picture.
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
			assertEquals(160, image.getWidth());
			assertEquals(180, image.getHeight());
			assertEquals(0xff0000, image.getRGB(120, 170) & 0xffffff);
		}
	}

	@Test
	public void gridIsExportedByCommandAndByGet() throws Exception {
		// Each action is run twice, once through the command channel and once by GET, and the two
		// outputs must pass the same checks.
		for (String action : ACTIONS) {
			MaxCommandData reply = command("$export_GridReport", "id", id, "cls", action);
			assertTrue(reply.getCommandMessage(), reply.getCommandResult());
			assertExport(action, reply.getFileData("export_Result").toByteArray());
			Object[] got = get("/ReportServer?action=" + action + "&id=" + id);
			assertEquals(200, got[0]);
			assertExport(action, (byte[]) got[2]);
		}
		// The content type is only checked for the image export.
		assertEquals("image/png", get("/ReportServer?action=" + ACTIONS[2] + "&id=" + id)[1]);
	}

	@Test
	public void unknownIdOrClassIsAnsweredWithoutCrash() throws Exception {
		// An unknown id fails the command, and the id appears in the message.
		MaxCommandData reply = command("$export_GridReport", "id", "nosuchid", "cls", ACTIONS[0]);
		assertFalse(reply.getCommandResult());
		assertTrue(reply.getCommandMessage(), reply.getCommandMessage().contains("nosuchid"));
		// A class that is not an export action, and a class that does not exist, are both refused
		// without a result.
		assertFalse(command("$export_GridReport", "id", id, "cls", "java.lang.String").getCommandResult());
		assertFalse(command("$export_GridReport", "id", id, "cls", "no.such.Action").getCommandResult());
		// By GET, an unknown id gives 404 and a non-action class gives an empty body; a valid
		// request afterwards still gets 200.
		assertEquals(404, get("/ReportServer?action=" + ACTIONS[0] + "&id=nosuchid")[0]);
		assertEquals(0, ((byte[]) get("/ReportServer?action=java.lang.String&id=" + id)[2]).length);
		assertEquals(200, get("/ReportServer?action=" + ACTIONS[1] + "&id=" + id)[0]);
	}

	@Test
	public void pictureCellBytesComeBackByGet() throws Exception {
		// The chart bytes are read straight from the cached cells of the instance, the same object
		// the picture action serves.
		byte[] chart = (byte[]) ((MaxCells) ReportCache.get(id)).getCell(4, 1).getValue();
		Object[] got = get("/ReportServer?action=com.calvevio.grid.sysfun.PictureAction&id=" + id + "&row=4&col=1");
		assertEquals("image/png", got[1]);
		assertArrayEquals(chart, (byte[]) got[2]);
		assertArrayEquals(dot, (byte[]) get("/ReportServer?action=com.calvevio.grid.sysfun.PictureAction&id=" + id + "&row=5&col=2")[2]);
		// Row 2 column 2 holds the number 42 and no picture, so the picture action answers 404.
		assertEquals(404, get("/ReportServer?action=com.calvevio.grid.sysfun.PictureAction&id=" + id + "&row=2&col=2")[0]);
	}

	@Test
	public void reportTagRunsReportIntoPage() throws Exception {
		// Inside the page the report becomes an HTML table, and its pictures are inlined as data
		// URIs.
		Object[] got = get("/page.jsp?report=grid");
		String page = new String((byte[]) got[2], StandardCharsets.UTF_8);
		assertTrue(page, page.startsWith("<table") && page.contains(">42</td>") && page.contains("<img src=\"data:image/png;base64,"));
		// The text after the last '|' is the instance id the tag stored in the request, and it
		// must name a MaxCells in the cache.
		String instance = page.substring(page.lastIndexOf('|') + 1);
		assertTrue(ReportCache.get(instance) instanceof MaxCells);
	}
}
