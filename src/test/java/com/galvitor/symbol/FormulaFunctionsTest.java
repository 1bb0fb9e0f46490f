/*
 * Tests the formula language end to end. Most cases write expressions into a small grid layout,
 * compute it through GridReportTest.report over three fixed data sets, and read back cell values.
 * A few cases drive ExpressionParser, ExpressionEvaluator, FunctionRegistry or the value helpers
 * directly. The shared registry is loaded once before any test, since building a report resolves
 * function names through it. Expanding expressions such as group and select push later layout rows
 * down, so expected row numbers are counted after expansion.
 */
package com.galvitor.symbol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvevio.grid.MaxCellConstant;
import com.calvevio.grid.MaxCells;
import com.calvevio.grid.VariableTable;
import com.garlevik.OperatorTool;
import com.garlevik.VariableTool;
import com.calvevio.grid.evaluator.Node;
import com.galvitor.operators.AddCommand;
import com.galvitor.operators.LikeFunction;
import com.galvitor.values.DataSetColumnVariable;
import com.galvitor.values.DataSetRow;
import com.galvitor.values.DataTable;
import com.galvitor.values.GridVariableFactory;
import com.report.builder.GridReportTest;
import com.report.builder.SheetModel;
import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Formulas computed in grid reports as ReportEngine runs them (ReportBuilder2 with the default
 * reader over a report file), reaching the functions of fun.xml by their names.
 */
public class FormulaFunctionsTest {

	/**
	 * Runs once before every test in the class; each report built here looks names such as group,
	 * sum or tree up in this shared registry instance.
	 */
	@BeforeClass
	public static void load() throws Exception {
		FunctionRegistry.getInstance().loadFunConfig();
	}

	/**
	 * Column names are taken from the comma-separated list in order and are not trimmed, so "name,
	 * region" would name a column " region".
	 */
	private static DataTable table(String columns, Object[][] rows) {
		DataTable t = new DataTable();
		for (String c : columns.split(","))
			t.addColumn(c);
		for (Object[] r : rows) {
			DataSetRow row = t.addRow();
			// Data columns are numbered from 1, so element 0 of each row array lands in the first
			// named column; a short row array leaves the remaining columns without a setData call.
			for (int i = 0; i < r.length; i++)
				row.setData(i + 1, r[i]);
		}
		return t;
	}

	private static String attr(String s) {
		// Ampersands are replaced first; if replaced later, the & of &quot; or &lt; would be
		// escaped again, turning "<" into "&amp;lt;".
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Cells are {row, col, expression[, display]}; every other position gets an empty cell. */
	private static MaxCells build(int rows, int cols, String[][] cells) throws Exception {
		// Holds attribute text indexed [row][col] in the same 0-based frame as the XML Row and Col
		// attributes; null means a plain empty cell.
		String[][] grid = new String[rows][cols];
		// The optional fourth entry becomes DispValue, which the data-set test uses to map region
		// codes to shown names; a later entry for the same position overwrites an earlier one.
		for (String[] c : cells)
			grid[Integer.parseInt(c[0])][Integer.parseInt(c[1])] = "Expression=\"" + attr(c[2]) + "\""
					+ (c.length > 3 ? " DispValue=\"" + attr(c[3]) + "\"" : "");
		// RowCount and ColCount include row 0 and column 0, so build(3, 9, ...) leaves rows 1-2
		// and columns 1-8 for formulas.
		StringBuilder xml = new StringBuilder("<g:TmaxXmlGrid xmlns:g=\"http://Maxcontrol.com/Maxgrid\" RowCount=\"" + rows
				+ "\" ColCount=\"" + cols + "\"><TmaxCells>");
		// Every position gets its own one-by-one cell element, so nothing in these layouts is
		// merged.
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < cols; j++)
				xml.append("<TmaxXmlCell Row=\"" + i + "\" Col=\"" + j + "\" RowCount=\"1\" ColCount=\"1\" AccessType=\"1\" Visible=\"true\" "
						+ (grid[i][j] == null ? "" : grid[i][j]) + "/>");
		xml.append("</TmaxCells></g:TmaxXmlGrid>");
		// All three data sets are attached to every sheet whether used or not: ds has region N (a
		// 10, c 30) and region S (b 20, d 5), tree has roots 1 and 4, and img holds one three-byte
		// picture.
		return GridReportTest.report(xml.toString(),
				"ds", table("name,region,amount", new Object[][] {{"a", "N", 10}, {"c", "N", 30}, {"b", "S", 20}, {"d", "S", 5}}),
				"tree", table("id,pid", new Object[][] {{1, 0}, {2, 1}, {3, 1}, {4, 0}, {5, 4}}),
				"img", table("name,data", new Object[][] {{"p", new byte[] {1, 2, 3}}}));
	}

	/** A null expected value is not checked. */
	private static void assertRow(MaxCells cells, int row, Object... values) {
		// Column 0 is never checked: values[0] is compared with column 1, so callers list values
		// starting at the first formula column.
		for (int j = 0; j < values.length; j++)
			if (values[j] != null)
				assertEquals("row " + row + " col " + (j + 1), values[j], cells.getCell(row, j + 1).getValue());
	}

	@Test
	public void operatorsFollowPrecedence() throws Exception {
		// Row 1 covers precedence and logic; row 2 covers iif, list, string literals and loop.
		// Worked: 17 % 5 * 2 - -1 is 2 * 2 + 1 = 5, and -2 + 10/4 is 0.5, so the division here
		// does not truncate.
		MaxCells cells = build(3, 9, new String[][] {
				{"1", "1", "=1+2*3"}, {"1", "2", "=(1+2)*3"}, {"1", "3", "=-2+10/4"}, {"1", "4", "=17 % 5 * 2 - -1"},
				{"1", "5", "=1 < 2 and 2 > 3 or not false"}, {"1", "6", "=A1 = 7 && B1 != 9 || !(C1 <= 0.5)"},
				{"1", "7", "=\"abc\" like 'a_c' and 'abc' like \"%d\" == false"}, {"1", "8", "=A1 in list(1, 7, 9) and 3 >= 4 == false"},
				{"2", "1", "=iif(A1 > 6, \"big\", 1/0)"}, {"2", "2", "=iif(A1 > 7, 1)"}, {"2", "3", "=list(1,,'x')"},
				{"2", "4", "=\"It\\'s \" + 'a \"b\"'"}, {"2", "5", "=iif(@0 = null and $A1 = null, 7, 0)"},
				{"2", "6", "=loop(1 + 1, 'x')"}});
		// Column 6 is false because A1 = 7 holds but B1 is 9, and C1 is 0.5, so !(C1 <= 0.5) is
		// false as well.
		assertRow(cells, 1, 7, 9, 0.5, 5, true, false, true, true);
		// iif picks "big" because A1 is 7, so the 1/0 in the branch not taken does not spoil the
		// cell; column 2 has a false test and no else value, and the next line checks it for null.
		assertRow(cells, 2, "big", null, null, "It's a \"b\"", null);
		assertNull(cells.getCell(2, 2).getValue());
		// An empty argument between commas becomes a null element rather than a parse error.
		assertEquals("[1, null, x]", String.valueOf(cells.getCell(2, 3).getValue()));
		assertEquals(7, cells.getCell(2, 5).getValue());
		// The test expects as many copies of the second argument as 1 + 1 gives, two x values.
		assertEquals("[x, x]", String.valueOf(cells.getCell(2, 6).getValue()));
	}

	@Test
	public void dataSetAndCellFunctionsByName() throws Exception {
		// Layout row 1 expands into four sheet rows, one per ds record, grouped by region in the
		// order a, c, b, d; layout rows 2, 3 and 4 therefore end up as sheet rows 5, 6 and 7.
		MaxCells cells = build(5, 10, new String[][] {
				{"1", "1", "=group(ds,region)", "=dict(list(\"N\",\"S\"),list(\"North\",\"South\"))"},
				{"1", "2", "=Sum(ds,amount)"}, {"1", "3", "=COUNT(ds, amount > 5)"}, {"1", "4", "=select(ds,name)"},
				{"1", "5", "=orderno(ds,amount)"}, {"1", "6", "=num()"}, {"1", "7", "=toField(\"ds.name\") + eval(\"region\")"},
				{"1", "8", "=num2()"}, {"1", "9", "=precell()"},
				{"2", "1", "=B1(A1)"}, {"2", "2", "=sum(,B1)"}, {"2", "3", "=count(D1, D1 != \"x\")"}, {"2", "4", "=uninonstr(D1,\"-\")"},
				{"2", "5", "=max(B1)"}, {"2", "6", "=min(B1, B1 > 30)"}, {"2", "7", "=cell(D1,2)"}, {"2", "8", "=cell2(B1,true,1)"},
				{"3", "1", "=row(ds,name,amount > 25)"}, {"3", "2", "=count(range(ds,amount,list(15,25)))"},
				{"3", "3", "=cells(A1,,B1)"}, {"3", "4", "=ele(B1,1)"}, {"3", "5", "=clicksort(5)"},
				{"3", "6", "=colsmap(list(\"a\"),list(\"b\"))"}, {"3", "7", "=toexcel(0,\"head\")"},
				{"3", "8", "=fusionchart(\"Pie.swf\",\"<xml/>\",\"c1\",\"l\",\"t\")"},
				{"3", "9", "=subreport(\"none\",\"none\",list(\"a\"),list(1))"},
				{"4", "1", "=select(img,name)"}, {"4", "2", "=picture(img,data)"}, {"4", "3", "=fusioncharts(\"a\",\"b\",\"c\",\"d\",\"e\")"}});
		assertEquals("North", cells.getCell(1, 1).getText());
		// Traced for group N: Sum is 10 + 30 = 40.0, COUNT with amount > 5 is 2, and orderno ranks
		// a (10) second after c (30); num restarts in each group, while num2 and precell count 1
		// to 4 across all rows.
		assertRow(cells, 1, "N", 40.0, 2, "a", 2, 1, "aN", 1, 1);
		assertRow(cells, 2, "N", 40.0, 2, "c", 1, 2, "cN", 2, 2);
		assertRow(cells, 3, "S", 25.0, 1, "b", 1, 1, "bS", 3, 3);
		assertRow(cells, 4, "S", 25.0, 1, "d", 2, 2, "dS", 4, 4);
		assertEquals("South", cells.getCell(4, 1).getText());
		// Summaries over the expanded cells: sum(,B1) is 40.0 + 25.0 = 65.0, count over D1 is 4,
		// and min(B1, B1 > 30) only sees the N group's 40.0.
		assertRow(cells, 5, 40.0, 65.0, 4, "a-c-b-d", 40.0, 40.0, "b", 25.0);
		// row(ds,name,amount > 25) picks c, the only record above 25, while clicksort and toexcel
		// are expected to give back their arguments 5 and "head".
		assertRow(cells, 6, "c", 3, 40.0, null, 5, null, "head", null, null);
		assertNull(cells.getCell(6, 4).getValue());
		assertNull(cells.getCell(6, 6).getValue());
		assertNull(cells.getCell(6, 8).getValue());
		// fusionchart leaves the value null and puts its output into a cell property; the test
		// checks that this text holds a FusionCharts call naming Pie.swf.
		assertTrue(String.valueOf(cells.getCell(6, 8).getProperty((short) 11110)).contains("FusionCharts(\"_HTTP_SERVER_Pie.swf\""));
		assertNull(cells.getCell(6, 9).getValue());
		// picture stores the three raw bytes of the img row's data column and sets the cell's type
		// property to the byte-picture constant.
		assertEquals(3, ((byte[]) cells.getCell(7, 2).getValue()).length);
		assertEquals(MaxCellConstant.CELL_TYPE_BYTEPICTURE.intValue(), cells.getCell(7, 2).getIntProperty((short) 4));
		assertNull(cells.getCell(7, 3).getValue());
	}

	@Test
	public void treeRewritesTheSheetBeforeItComputes() throws Exception {
		MaxCells cells = build(3, 3, new String[][] {{"1", "1", "=tree(tree,id,pid,0)"}, {"2", "1", "end"}});
		// Roots 1 and 4 give the paths 1→2, 1→3 and 4→5, one sheet row each, which pushes the
		// "end" row from layout row 2 down to sheet row 4.
		int[][] ids = {{1, 2}, {1, 3}, {4, 5}};
		for (int i = 0; i < ids.length; i++)
			assertRow(cells, i + 1, ids[i][0], ids[i][1]);
		assertEquals("end", cells.getCell(4, 1).getValue());
	}

	@Test
	public void parseErrorsAreReported() throws Exception {
		SheetModel sheet = new SheetModel();
		// Parsed outside any report: the parser gets a fresh sheet's variable table, with the
		// sheet itself bound as currCells.
		ExpressionParser parser = new ExpressionParser(new GridVariableFactory(), sheet.getVarTable());
		parser.addVariable("currCells", sheet);
		String[] bad = {"=1 +", "(1", "'abc", "1 & 2", "nosuch(1)", "list(1 2)", "1)"};
		for (String s : bad) {
			// One parser is reused for every input, so each parse must reset hasError and the
			// value; the well-formed input further down relies on that too.
			parser.parseExpression(s);
			assertTrue(s, parser.hasError());
			assertNull(s, parser.getValue());
		}
		// The error info reflects only the last input parsed, "1)", whose extra closing
		// parenthesis is expected to be reported with this fixed text.
		assertTrue(parser.getErrorInfo().contains("多余"));
		parser.parseExpression("nosuch(1)");
		assertTrue(parser.getErrorInfo().contains("nosuch"));
		// A leading = is accepted: 2 * (3 + 4) must give the Integer 14, because assertEquals
		// would not match a Double.
		parser.parseExpression("=2 * (3 + 4)");
		assertFalse(parser.hasError());
		assertEquals(14, parser.getValue());
		// An empty expression yields an empty node rather than an error.
		assertTrue(parser.parse("").isEmptyNode());
	}

	@Test
	public void evalRunsACommandOnItsChildrensValues() throws Exception {
		SheetModel sheet = new SheetModel();
		ExpressionParser parser = new ExpressionParser(new GridVariableFactory(), sheet.getVarTable());
		parser.addVariable("currCells", sheet);
		// The two nodes evaluate to 2 and 12; eval passes their values to AddCommand, which gives
		// 14.
		Node[] nodes = {parser.parse("2"), parser.parse("3 * 4")};
		assertEquals(14, new ExpressionEvaluator().eval(new AddCommand(), nodes));
	}

	@Test
	public void columnByNameIsLookedUpInEachTable() throws Exception {
		VariableTable vt = new SheetModel().getVarTable();
		DataSetColumnVariable amount = new DataSetColumnVariable("amount");
		// amount is column 2 in the first table and column 1 in the second, and the same variable
		// object is parsed against each table in turn.
		for (DataTable t : new DataTable[] {table("name,amount", new Object[][] {{"a", 1}}), table("amount,name", new Object[][] {{2, "b"}})}) {
			t.setCurrentRow(new DataSetRow(t, 1));
			vt.putObject("currDataSet", t);
			amount.parse(vt);
		}
		// The value 2 comes from the second table, so each parse finds the column by name in the
		// data set that is current at that call.
		assertEquals(2, amount.getValue(false));
	}

	@Test
	public void valuesOfDifferingKindsAreNotEqual() throws Exception {
		MaxCells cells = build(2, 5, new String[][] {
				{"1", "1", "=\"abc\" = 5"}, {"1", "2", "=\"abc\" != 5"}, {"1", "3", "=true in list(1, 2)"}, {"1", "4", "=2 = 2.0"}});
		// A string never equals a number, so = gives false and != gives true; true is not found
		// among 1 and 2, but integer 2 equals 2.0 because numbers compare by value.
		assertRow(cells, 1, false, true, false, true);
	}

	@Test
	public void datesParseAndFormatOnThreadsAtOnce() throws Exception {
		String[] texts = {"2010-01-10 10:20:30", "2011-02-11 11:21:31", "2012-03-12 12:22:32", "2013-04-13 13:23:33"};
		ExecutorService pool = Executors.newFixedThreadPool(texts.length);
		try {
			List<Future<String>> results = new ArrayList<>();
			for (String text : texts)
				results.add(pool.submit(() -> {
					String back = text;
					for (int i = 0; i < 3000 && back.equals(text); i++)
						back = VariableTool.toString(VariableTool.parse(text));
					return back;
				}));
			// Futures are read in submission order, so results.get(t) belongs to texts[t]; get
			// rethrows any exception thrown inside a task.
			for (int t = 0; t < texts.length; t++)
				assertEquals(texts[t], results.get(t).get());
		} finally {
			// shutdownNow sits in finally so the pool's threads are stopped even when an assertion
			// fails.
			pool.shutdownNow();
		}
	}

	@Test
	public void operatorFoundAfterTheSameDefinitionAsFunction() throws Exception {
		FunctionRegistry registry = new FunctionRegistry();
		// Uses a registry of its own, loaded from one in-memory definition, so the shared instance
		// is untouched; the single like entry is flagged as an operator.
		registry.loadFunConfig(new ByteArrayInputStream(("<tns:TmaxFunctions xmlns:tns=\"http://Maxcontrol.com/Maxfunction\">"
				+ "<TmaxFunction Name=\"like\" ClassName=\"com.galvitor.operators.LikeFunction\" IsOperator=\"true\"/></tns:TmaxFunctions>")
				.getBytes(StandardCharsets.UTF_8)));
		assertTrue(registry.getFunction("like") instanceof LikeFunction);
		// Both lookups reach a LikeFunction from that one entry: getFunction returns it directly,
		// and the operator holds it as its command.
		assertTrue(registry.getOperator("like").getCommand() instanceof LikeFunction);
	}

	@Test
	public void eleStepsIntoTheNextGroup() throws Exception {
		MaxCells cells = build(2, 5, new String[][] {
				{"1", "1", "=group(ds,region)"}, {"1", "2", "=select(ds,name)"}, {"1", "3", "=ele(B1,1)"}, {"1", "4", "=ele(B1,-1)"}});
		// Expected per row: group, name, ele(B1,1) and ele(B1,-1). Names run a, c, b, d, so +1
		// from c reaches b in group S and -1 from b reaches c in group N; the two ends give null.
		String[][] rows = {{"N", "a", "c", null}, {"N", "c", "b", "a"}, {"S", "b", "d", "c"}, {"S", "d", null, "b"}};
		for (int i = 0; i < rows.length; i++)
			for (int j = 0; j < 4; j++)
				assertEquals("row " + (i + 1) + " col " + (j + 1), rows[i][j], cells.getCell(i + 1, j + 1).getValue());
	}

	@Test
	public void decimalsMeetDoublesAtTheirShownValue() {
		// BigDecimal.equals compares scale as well as value, so 150.00 times 1.1 must come back as
		// 165.000 with three decimals: two from the decimal and one from 1.1 as shown.
		assertEquals(new BigDecimal("165.000"), OperatorTool.multiply(new BigDecimal("150.00"), 1.1));
		// 0.10 matches the double 0.1 even though the decimal carries two places.
		assertTrue(VariableTool.equals(new BigDecimal("0.10"), 0.1));
		assertEquals(new BigDecimal("21.75"), OperatorTool.multiply(new BigDecimal("7.25"), 3));
	}

	@Test
	public void numCountsWhenTheBaseIsNoHeadOfTheCell() throws Exception {
		MaxCells cells = build(3, 5, new String[][] {{"1", "1", "=group(ds,region)"}, {"1", "2", "=select(ds,name)"},
				{"1", "3", "=num(false,A1)"}, {"1", "4", "=num(,A1)"}});
		// num(false,A1) is expected to be 1 on every row, while num(,A1) counts 1, 2 within each
		// region group: a 1, c 2, b 1, d 2.
		for (int i = 0; i < 4; i++)
			assertRow(cells, i + 1, null, null, 1, i % 2 + 1);
	}

	@Test
	public void rankCountsZeroAndMissingValuesAndTakesAListOfCells() throws Exception {
		MaxCells cells = build(3, 6, new String[][] {{"1", "1", "=select(ds,amount)"}, {"1", "2", "=iif(A1 > 25, null, A1 - 15)"},
				{"1", "3", "=orderno(,cells(,,B1))"}, {"1", "4", "=orderno(ds,amount - 5,true)"}, {"1", "5", "=orderno(,cells(,,true,A1))"}});
		// amounts 10, 30, 20, 5: B holds -5, missing (ranks as 0), 5, -10; the amounts less 5 rank 2, 4, 3, 1 upward
		Integer[][] ranks = {{3, 2, 3}, {2, 4, 1}, {1, 3, 2}, {4, 1, 4}};
		// Column 3 ranks B from the top: 5 → 1, the missing value (as 0) → 2, -5 → 3, -10 → 4,
		// where the second row is missing because 30 > 25; column 5 ranks the amounts 30, 20, 10,
		// 5 as 1 to 4.
		for (int i = 0; i < 4; i++)
			assertRow(cells, i + 1, null, null, ranks[i][0], ranks[i][1], ranks[i][2]);
	}
}
