/*
 * Builds one grid report in @BeforeClass from a layout of header, group, summary, error, chart and
 * range cells over two in-memory tables, and shares the resulting MaxCells with most tests; other
 * tests build small grids of their own. Layout text is assembled as XML by cell, grid and
 * buildGrid. report writes it to a temporary file, registers the tables by name and computes it
 * through ReportBuilder2. Expanding cells push later layout rows down, so expected sheet rows are
 * counted after expansion.
 */
package com.report.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calvevio.grid.CellsTextWriter;
import com.calvevio.grid.MaxCells;
import com.galvitor.symbol.FunctionRegistry;
import com.galvitor.values.DataSetRow;
import com.galvitor.values.DataTable;
import com.maxcontrol.maxgrid.TmaxXmlCell;
import com.maxcontrol.maxgrid.TmaxXmlGridDocument;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * One grid report file, computed over a data set as ReportEngine does (ReportBuilder2 with the
 * default reader); the tests read the cells that come out.
 */
public class GridReportTest {
	/**
	 * Entries are {row, col, expression[, script]}; the fourth entry becomes the cell's
	 * ScriptText, and row 4 column 2's script sets the shown text to "v" plus the value.
	 */
	private static final String[][] CELLS = {
			{"1", "1", "Dept"}, {"1", "2", "Amount"}, {"1", "3", "Count"},
			{"2", "1", "=group(ds,dept,dept)"}, {"2", "2", "=sum(ds,amount)"}, {"2", "3", "=count(ds)"},
			{"3", "1", "Total"}, {"3", "2", "=sum(,B2)"}, {"3", "3", "=max(B2)"}, {"3", "4", "=min(B2)"},
			{"4", "1", "=B3 > 100"}, {"4", "2", "=(1+2)*3", "maxCell.setShowValue(\"v\" + maxCell.getValue());"}, {"4", "3", "=count(B2)"}, {"4", "4", "=B4 == 9"},
			{"5", "1", "=nosuch(1)"}, {"5", "2", "=1+"}, {"5", "3", "=B4*2"},
			{"6", "1", "=select(ds,amount)"}, {"6", "2", "=orderno(ds,amount)"}, {"6", "3", "=num()"},
			{"8", "1", "=Range(items,QTY,List(3,7))"}, {"8", "2", "=count(items)"}, {"8", "3", "=sum(items,QTY)"},
			{"9", "1", "=Range(items,QTY,List(3,7),false)"}, {"9", "2", "=count(items)"}, {"9", "3", "=sum(items,QTY)"}};
	/**
	 * Chart definition for the cell at layout row 7; its newlines reach the attribute as &#10;
	 * through escape.
	 */
	private static final String CHART = "11000=1\n11084=\"Sales\"\n11080=A2/\"Sum\",B2\n11081=\"limit\",45";
	private static MaxCells cells;

	@BeforeClass
	public static void build() throws Exception {
		// Function names in the expressions resolve through this shared registry, so it must be
		// loaded before the report is built.
		FunctionRegistry.getInstance().loadFunConfig();
		StringBuilder xml = new StringBuilder("<g:TmaxXmlGrid xmlns:g=\"http://Maxcontrol.com/Maxgrid\" RowCount=\"10\" ColCount=\"5\"><TmaxCells>");
		// Row 0 and column 0 carry only sizes: every column is 80 wide and every row 20 high,
		// except row 7, which is 150 high for the chart.
		for (int i = 0; i < 10; i++)
			for (int j = 0; j < 5; j++)
				if (i == 0 || j == 0)
					xml.append(cell(i, j, "", (i == 0 ? "Width=\"80\"" : "Height=\"" + (i == 7 ? 150 : 20) + "\" Typ=\"0\"") + " ColCount=\"1\""));
		for (String[] c : CELLS)
			xml.append(cell(Integer.parseInt(c[0]), Integer.parseInt(c[1]), c[2], "ColCount=\"1\"" + (c.length > 3 ? " ScriptText=\"" + escape(c[3]) + "\"" : "")));
		// The chart cell spans two columns, 1 and 2.
		xml.append(cell(7, 1, CHART, "CellType=\"1\" ColCount=\"2\"")).append("</TmaxCells></g:TmaxXmlGrid>");
		// ds groups into A (10 + 30), B (50) and C (20); items holds QTY 10, 3, 5, 2, 7 in that
		// order.
		DataTable ds = table("dept", "amount", new Object[][] {{"A", 10}, {"B", 50}, {"A", 30}, {"C", 20}});
		DataTable items = new DataTable();
		items.addColumn("QTY");
		for (int qty : new int[] {10, 3, 5, 2, 7})
			items.addRow().setData(1, qty);
		cells = report(xml.toString(), "ds", ds, "items", items);
	}

	private static String escape(String text) {
		// & is replaced first so entities added later are not escaped again; newlines become &#10;
		// because XML attribute normalisation would otherwise read them as spaces.
		return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "&#10;");
	}

	/**
	 * Only the expression is escaped; more is inserted as given, so callers escape their own
	 * attribute values, as the Highlight condition written with &gt; does.
	 */
	private static String cell(int row, int col, String expression, String more) {
		return "<TmaxXmlCell Row=\"" + row + "\" Col=\"" + col + "\" RowCount=\"1\" AccessType=\"1\" Visible=\"true\" Expression=\""
				+ escape(expression) + "\" " + more + "/>";
	}

	private static void assertRow(int row, Object... values) {
		// Every value is checked, null included, starting at column 1.
		for (int j = 0; j < values.length; j++)
			assertEquals("row " + row + " col " + (j + 1), values[j], cells.getCell(row, j + 1).getValue());
	}

	@Test
	public void expandsAndComputesCells() throws Exception {
		// 19 rows: row 0, row 1, group row 2 expanded to 3, rows 3-5 once each, row 6 expanded to
		// 4, the chart row, and two range rows of 3 groups each, so 1 + 1 + 3 + 3 + 4 + 1 + 3 + 3.
		assertEquals(19, cells.getRowCount());
		assertRow(1, "Dept", "Amount", "Count");
		assertRow(2, "A", 40.0, 2);
		assertRow(3, "B", 50.0, 1);
		assertRow(4, "C", 20.0, 1);
		// Layout row 3 is now sheet row 5: sum 40 + 50 + 20 = 110.0, max 50.0, min 20.0.
		assertRow(5, "Total", 110.0, 50.0, 20.0);
		// B3 > 100 refers to the layout cell B3, whose value is 110; count(B2) counts the three
		// expanded groups.
		assertRow(6, true, 9, 3, true);
		assertEquals("v9", cells.getCell(6, 2).getText());
		// Rows 8-11 hold the amounts in data order, their rank with the largest first (50 → 1, 10
		// → 4), and num counting 1 to 4.
		for (int i = 0; i < 4; i++)
			assertRow(8 + i, new Integer[] {10, 50, 30, 20}[i], new Integer[] {4, 1, 2, 3}[i], i + 1);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new CellsTextWriter(cells).write(out);
		String written = "";
		// The written text is parsed back as a grid document, and the display values of sheet row
		// 3 are joined, each followed by ';'; the test expects an empty display first, then B,
		// 50.0 and 1.
		for (TmaxXmlCell c : TmaxXmlGridDocument.Factory.parse(new ByteArrayInputStream(out.toByteArray()))
				.getTmaxXmlGrid().getTmaxCells().getTmaxXmlCellArray())
			written += c.getRow() == 3 ? c.getDispValue() + ";" : "";
		assertEquals(";B;50.0;1;", written);
	}

	@Test
	public void rangeSplitsRowsAtTheListValues() {
		// QTY 10, 3, 5, 2, 7 split at 3 and 7; each row: the group's index, count and sum
		for (int i = 0; i < 3; i++) {
			// The counts and sums fix the groups: without the flag they are {10, 7}, {2}, {3, 5},
			// and with false they are {3, 2}, {5, 7}, {10}.
			assertRow(13 + i, i, new Integer[] {2, 1, 2}[i], new Double[] {17.0, 2.0, 8.0}[i]);
			assertRow(16 + i, i, new Integer[] {2, 2, 1}[i], new Double[] {5.0, 12.0, 10.0}[i]);
		}
	}

	@Test
	public void chartCellIsPicture() throws Exception {
		// Layout row 7 lands at sheet row 12; its value must be image bytes that ImageIO can read,
		// 160 wide, which matches the two 80-wide columns the cell spans.
		Object png = cells.getCell(12, 1).getValue();
		assertTrue(png instanceof byte[]);
		assertEquals(160, ImageIO.read(new ByteArrayInputStream((byte[]) png)).getWidth());
		// Column 2 of that row is merged into the chart cell.
		assertTrue(cells.isMerged(12, 2));
	}

	@Test
	public void formulaErrorsStayOnTheirCells() {
		// An unknown function and an incomplete expression keep error text naming them as the cell
		// value, while B4*2 in the same row still gives 9 * 2 = 18.
		assertTrue(String.valueOf(cells.getCell(7, 1).getValue()).contains("nosuch"));
		assertTrue(String.valueOf(cells.getCell(7, 2).getValue()).contains("1+"));
		assertEquals(18, cells.getCell(7, 3).getValue());
	}

	/** Builds a 6-column grid of the given cells, with no data; every row's band is of type typ. */
	private static MaxCells buildGrid(int rows, String typ, String body) throws Exception {
		StringBuilder xml = new StringBuilder("<g:TmaxXmlGrid xmlns:g=\"http://Maxcontrol.com/Maxgrid\" RowCount=\"" + rows + "\" ColCount=\"6\"><TmaxCells>");
		// Column 0 of every row carries the height and band type; row 0 carries the widths of
		// columns 1-5.
		for (int i = 0; i < rows; i++)
			xml.append(cell(i, 0, "", "Height=\"20\" Typ=\"" + typ + "\" ColCount=\"1\""));
		for (int j = 1; j < 6; j++)
			xml.append(cell(0, j, "", "Width=\"80\" ColCount=\"1\""));
		return report(xml.append(body).append("</TmaxCells></g:TmaxXmlGrid>").toString());
	}

	/** Computes a report file's text over the data sets given as name, table pairs. */
	public static MaxCells report(String xml, Object... data) throws Exception {
		// The builder reads the layout from a file, so the text goes to a temporary file that
		// finally deletes only after build and getCells have returned.
		File file = File.createTempFile("grid", ".xml");
		try {
			Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
			ReportBuilder2 builder = new ReportBuilder2();
			// data must alternate name and DataTable; an odd count fails on data[i + 1], and a
			// wrong type fails the cast.
			for (int i = 0; i < data.length; i += 2)
				builder.addData((String) data[i], (DataTable) data[i + 1]);
			// Setting the factory to null and then reading it back yields the default reader
			// factory, which is handed the file path.
			builder.setReaderFactory(null);
			builder.getReaderFactory().setProperty((short) 30009, file.getPath());
			builder.build();
			return builder.getCells();
		} finally {
			file.delete();
		}
	}

	@Test
	public void formulaCellBuiltAgainShowsItsValue() throws Exception {
		// A1's check reads B1, which is not computed yet, so A1 is built again with its value set
		MaxCells grid = buildGrid(2, "0", cell(1, 1, "=1+1", "ColCount=\"1\" Highlight=\"B1 &gt; 0\"") + cell(1, 2, "=2*3", "ColCount=\"1\""));
		assertEquals("2", grid.getCell(1, 1).getText());
		assertEquals("6", grid.getCell(1, 2).getText());
	}

	@Test
	public void rightFixedRowMovesAWideMergedCellOnce() throws Exception {
		// in a row that cannot expand, a and m (three columns wide) move right by the one free column
		MaxCells grid = buildGrid(3, "2", cell(1, 5, "x", "ColCount=\"1\"") + cell(2, 1, "a", "ColCount=\"1\" RightFixure=\"true\"")
				+ cell(2, 2, "m", "ColCount=\"3\""));
		// a moves from column 1 to 2 and m from 2 to 3; as a three-wide cell, m now also covers
		// column 5.
		assertEquals("a", grid.getCell(2, 2).getValue());
		assertEquals("m", grid.getCell(2, 3).getValue());
		assertTrue(grid.isMerged(2, 5));
	}

	@Test
	public void equalPositionsFindEachOtherInAHashSet() {
		// B3 and (3, 2) both name row 3, column 2, so the set lookup only finds the position if
		// hashCode agrees with equals.
		assertTrue(new HashSet<>(Arrays.asList(new CellPosition("B3"))).contains(new CellPosition(3, 2)));
	}

	/** Cells are {row, col, expression[, ColCount[, more attributes]]}; every other place not covered gets an empty cell. */
	private static String grid(int rows, int cols, String[]... given) {
		StringBuilder xml = new StringBuilder("<g:TmaxXmlGrid xmlns:g=\"http://Maxcontrol.com/Maxgrid\" RowCount=\"" + rows + "\" ColCount=\"" + cols + "\"><TmaxCells>");
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < cols; j++) {
				// Default for a place that is not given: empty expression, one column wide, no
				// extra attributes.
				String[] c = {"", "", "", "1", ""};
				for (String[] g : given)
					if (Integer.parseInt(g[0]) == i && Integer.parseInt(g[1]) == j)
						c = Arrays.copyOf(g, 5);
				xml.append(cell(i, j, c[2], "ColCount=\"" + (c[3] == null ? "1" : c[3]) + "\" " + (c[4] == null ? "" : c[4])));
				// Skips the places a wide cell covers: a cell with ColCount 2 at column 1 makes
				// the loop continue at column 3.
				j += c[3] == null ? 0 : Integer.parseInt(c[3]) - 1;
			}
		return xml.append("</TmaxCells></g:TmaxXmlGrid>").toString();
	}

	private static DataTable table(String first, String second, Object[][] rows) {
		DataTable table = new DataTable();
		table.addColumn(first);
		table.addColumn(second);
		for (Object[] r : rows) {
			DataSetRow row = table.addRow();
			row.setData(1, r[0]);
			row.setData(2, r[1]);
		}
		return table;
	}

	private static List<Object> values(MaxCells sheet, int row, int cols) {
		List<Object> values = new ArrayList<Object>();
		for (int j = 1; j <= cols; j++)
			values.add(sheet.getCell(row, j).getValue());
		return values;
	}

	@Test
	public void chartSeriesWithoutAYIsRefused() throws Exception {
		// a plain chart with two series, the second without a y, and a time chart without a y
		for (String data : new String[] {"1\n11080=A1/\"Sum\",B1;\"Avg\"", "4\n11080=A1,B1/\"Sum\""})
			try {
				report(grid(3, 4, new String[] {"1", "1", "=select(tree,id)"}, new String[] {"1", "2", "=select(tree,pid)"},
						new String[] {"2", "1", "11000=" + data, "2", "CellType=\"1\""}), "tree", table("id", "pid", new Object[][] {{1, 0}, {2, 1}}));
				fail("built");
			} catch (RuntimeException e) {
				// The refusal comes as a RuntimeException whose message must contain the fixed
				// text checked here.
				assertTrue(e.getMessage(), e.getMessage().contains("Y轴不能为空"));
			}
	}

	@Test
	public void treeKeepsARowThatFollowsADescendantBeforeItsAncestor() throws Exception {
		// Id 2 is listed before its parent 1; the test expects the rows 1, 2, 2 and 3, 4, 5, then
		// "end" on row 3.
		MaxCells sheet = report(grid(3, 3, new String[] {"1", "1", "=tree(tree,id,pid,0)"}, new String[] {"2", "1", "end"}),
				"tree", table("id", "pid", new Object[][] {{2, 1}, {1, 0}, {3, 0}, {4, 3}, {5, 4}}));
		assertEquals(Arrays.asList(1, 2, 2), values(sheet, 1, 3));
		assertEquals(Arrays.asList(3, 4, 5), values(sheet, 2, 3));
		assertEquals("end", sheet.getCell(3, 1).getValue());
	}

	@Test
	public void treeWithTwoColumnLevelsSpansAndTotalsByLevel() throws Exception {
		DataTable tree = table("id", "pid", new Object[][] {{1, 0}, {2, 1}, {3, 1}, {4, 0}, {5, 4}});
		// With the tree cell two columns wide, the test expects sheet row 3 to read 4, 4, 5, 5 and
		// row 4 to hold "end" in each of its first three columns.
		MaxCells sheet = report(grid(3, 4, new String[] {"1", "1", "=tree(tree,id,pid,0)", "2"}, new String[] {"2", "1", "end"}), "tree", tree);
		assertEquals(Arrays.asList(4, 4, 5, 5), values(sheet, 3, 4));
		assertEquals(Arrays.asList("end", "end", "end"), values(sheet, 4, 3));
		// The values 14.0 and 7.0 expected below match the 7 in C1 taken twice for root 1's
		// children 2 and 3, and once for root 4's child 5.
		sheet = report(grid(3, 5, new String[] {"1", "1", "=tree(tree,id,pid,0,,,,,true)", "2"}, new String[] {"1", "3", "7"},
				new String[] {"2", "1", "end"}), "tree", tree);
		assertEquals(Arrays.asList(1, 1, "合计", "合计", 14.0), values(sheet, 3, 5));
		assertEquals(Arrays.asList(4, 4, "合计", "合计", 7.0), values(sheet, 5, 5));
		assertEquals("end", sheet.getCell(6, 1).getValue());
	}
}
