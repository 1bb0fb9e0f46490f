/*
 * Loads a grid report stored as an XML file into a SheetModel that the caller passes in through
 * the reader's keyed properties. readReport takes the file name and target model, parseDocument
 * parses the file and keeps its grid in fields, and fillGrid copies page settings and creates one
 * GridCell per source cell. fillCell maps each cell's attributes onto numbered properties, splits
 * '@'-separated strings into several properties and, for chart cells, parses the chart expression
 * into many chart properties. Parsing must come before filling, because fillGrid reads the grid
 * field that parseDocument sets.
 */
package com.report.reader;

import com.garlevik.ColorTool;
import com.garlevik.VariableTool;
import com.maxcontrol.maxgrid.TmaxCells;
import com.maxcontrol.maxgrid.TmaxXmlCell;
import com.maxcontrol.maxgrid.TmaxXmlGridDocument;
import com.calvevio.grid.MaxCellConstant;
import com.calvevio.grid.MaxTextReportLine;
import com.calvevio.reader.ReaderFactory;
import com.report.builder.SheetModel;
import com.report.builder.GridCell;

import java.io.File;

/**
 * TmaxXmlGrid文档读取
 *
 */
public class TmaxReportReader extends ReaderFactory {
	/**
	 * Parsed document root, set by parseDocument. Each call replaces it.
	 */
	private TmaxXmlGridDocument document;
	/**
	 * Grid read from the document, set by parseDocument and read by fillGrid. It is null until a
	 * parse succeeds, so fillGrid depends on that order.
	 */
	private TmaxXmlGridDocument.TmaxXmlGrid grid;
	/**
	 * Single parser reused for every chart cell this reader handles. Each chart cell parses its
	 * own expression into it and then reads keys from it, so the reads only make sense right after
	 * that cell's Parse call.
	 */
	private MaxTextReportLine textLine = new MaxTextReportLine();

	/**
	 * Builds the reader and sets the base class's rebuild flag to true.
	 */
	public TmaxReportReader() {
		super();
		this.setReBuild(true);
	}

	/**
	 * 文档转换
	 * 
	 * @param fileName
	 */
	private void parseDocument(String fileName) throws RuntimeException {
		// The file name is wrapped as a File as given, with no existence check. Any parse failure
		// surfaces as the exception rethrown below.
		File xmlFile = new File(fileName);
		try {
			document = TmaxXmlGridDocument.Factory.parse(xmlFile);
			grid = document.getTmaxXmlGrid();
		} catch (Exception e) {
			// Any exception from parsing becomes an unchecked RuntimeException whose message
			// embeds the original exception's string form.
			throw new RuntimeException("无法读取报表文件:" + e);
		}
	}

	/**
	 * Copies one source cell onto gridCell as numbered properties, in this order: plain
	 * attributes, then the '@'-packed strings (highlight, multi-sheet, split page, Excel info),
	 * then chart settings when the cell type is a chart. Later blocks may overwrite keys that
	 * earlier blocks set.
	 */
	private void fillCell(GridCell gridCell, TmaxXmlCell srcCell)
			throws RuntimeException {
		// Marks the cell as coming from the source file rather than being created during layout or
		// merging.
		gridCell.setIsSource(true);
		gridCell.setIntProperty((short) 3, srcCell
				.getAccessType());// 访问类型
		gridCell.setIntProperty((short) 4, srcCell
				.getCellType());// 单元类型
		gridCell.setBoolProperty((short) 7, srcCell.getVisible());// 显示
		gridCell
				.setIntProperty((short) 8, srcCell.getColCount());// 列数
		gridCell
				.setIntProperty((short) 9, srcCell.getRowCount());// 行数
		gridCell.setProperty((short) 10, srcCell.getDispValue());// 当前显示值
		gridCell.setProperty((short) 11, srcCell.getExpression());// 计算表达式
		// Every design-time color in this method goes through ColorTool.designColorToJava before
		// it is stored, so the stored properties hold the converted value.
		gridCell.setIntProperty((short) 12, ColorTool
				.designColorToJava(srcCell.getFontColor()));// 字符颜色
		// The absolute value is stored, so a font height of -12 in the file becomes 12.
		gridCell.setIntProperty((short) 13, Math.abs(srcCell
				.getFontHeight()));// 字体大小
		gridCell.setIntProperty((short) 14,
				srcCell.getFontStyle());// 字号格式
		gridCell.setProperty((short) 15, srcCell
				.getFontCharset());// 字体集
		gridCell.setProperty((short) 16, srcCell.getFontName());// 字体名称
		gridCell.setProperty((short) 17, srcCell.getFormat());// 格式
		gridCell.setIntProperty((short) 18, srcCell.getTyp());
		gridCell.setIntProperty((short) 19, srcCell.getHeight());// 高度
		gridCell.setIntProperty((short) 20, srcCell.getWidth());// 宽度
		gridCell.setIntProperty((short) 21, ColorTool
				.designColorToJava(srcCell.getColor()));// 背景色
		gridCell.setIntProperty((short) 22,
				srcCell.getHorzAlign());// 水平对齐
		gridCell.setIntProperty((short) 23,
				srcCell.getVertAlign());// 垂直对齐
		gridCell.setProperty((short) 24, srcCell.getLeftCell());// 左邻字段
		gridCell.setProperty((short) 25, srcCell.getTopCell());// 顶部邻字段
		gridCell.setBoolProperty((short) 26, srcCell.getSidePaint());
		gridCell.setIntProperty((short) 27, ColorTool.designColorToJava(srcCell.getSideColor()));
		gridCell.setIntProperty((short) 28, srcCell.getSideLine());
		gridCell.setIntProperty((short) 29, srcCell.getSides());
		gridCell.setBoolProperty((short) 30, srcCell.getRightFixure());
		gridCell.setIntProperty((short) 32, srcCell.getIndent());
		gridCell.setBoolProperty((short) 34, srcCell.getMutiLine());
		gridCell.setBoolProperty((short) 35, srcCell.getFixTitle());
		gridCell.setBoolProperty((short) 36,srcCell.getShowNewPage());
		gridCell.setProperty((short) 46, srcCell.getScriptText());

		gridCell.setBoolProperty((short) 78, srcCell.getAutoWidth());
		// The highlight string holds up to seven '@'-separated parts. Index 0 is stored as text
		// under 50, indexes 1–3 as booleans under 51–53, index 4 under 55 and index 5 under 54, so
		// the key order differs from the part order. Index 6 is a color stored under 56. Parts
		// beyond the array length are skipped, which leaves those properties untouched.
		String str = srcCell.getHighlight();
		if (str != null && str.length() > 0) {
			// String.split keeps leading empty parts and drops trailing ones. For example,
			// "@True@False" gives ["", "True", "False"], so arr[0] is the empty string and only
			// keys 50–52 are set.
			String[] arr = str.split("@");
			if (arr != null) {
				if (arr.length > 0)
					gridCell
							.setProperty((short) 50, arr[0]);
				if (arr.length > 1)
					gridCell.setBoolProperty((short) 51,
							VariableTool.booleanValue(arr[1], false));
				if (arr.length > 2)
					gridCell.setBoolProperty((short) 52,
							VariableTool.booleanValue(arr[2], false));
				if (arr.length > 3)
					gridCell.setBoolProperty((short) 53,
							VariableTool.booleanValue(arr[3], false));
				if (arr.length > 4)
					gridCell.setBoolProperty((short) 55,
							VariableTool.booleanValue(arr[4], false));
				// Colors that are missing or unparsable fall back to the default given here before
				// conversion.
				if (arr.length > 5)
					gridCell.setIntProperty((short) 54,
							ColorTool.designColorToJava(VariableTool
							.intValue(arr[5], 0x1FFFFFFF)));
				if (arr.length > 6)
					gridCell.setIntProperty((short) 56,
							ColorTool.designColorToJava(VariableTool
							.intValue(arr[6], 0x1FFFFFFF)));
			}
		}
		
		// Key 57 is always reset to false for every source cell, whatever the file holds.
		gridCell.setBoolProperty((short) 57, false);
		
		// Multi-sheet info is packed as int@bool@bool and goes to keys 62–64. The Excel block
		// below can overwrite these keys.
		str = srcCell.getMulSheet();
		if (str != null && str.length() > 0) {
			String[] arr = str.split("@");
			if (arr != null) {
				if (arr.length > 0)
					gridCell.setIntProperty((short) 62,
							VariableTool.intValue(arr[0], 0));
				if (arr.length > 1)
					gridCell.setBoolProperty((short) 63,
							VariableTool.booleanValue(arr[1], false));
				if (arr.length > 2)
					gridCell.setBoolProperty((short) 64,
							VariableTool.booleanValue(arr[2], false));

			}
		}
		// Split-page info is packed as two ints and goes to keys 60 and 61.
		str = srcCell.getSplitPage();
		if (str != null && str.length() > 0) {
			String[] arr = str.split("@");
			// 分页设置
			if (arr != null) {
				if (arr.length > 0)
					gridCell.setIntProperty((short) 60,
							VariableTool.intValue(arr[0], 0));
				if (arr.length > 1)
					gridCell.setIntProperty((short) 61,
							VariableTool.intValue(arr[1], 0));
			}
		}
		// Excel print info runs after the split-page and multi-sheet blocks, so any part present
		// here overwrites keys 60–64 set there. Parts 5 and 6 are stored through getCells(), not
		// on the cell itself.
		str = srcCell.getExcelInfo();
		if (str != null && str.length() > 0) {
			String[] arr = str.split("@");
			// excel打印信息
			if (arr != null) {
				if (arr.length > 0)
					gridCell.setIntProperty((short) 60,
							VariableTool.intValue(arr[0], 0));
				if (arr.length > 1)
					gridCell.setIntProperty((short) 61,
							VariableTool.intValue(arr[1], 0));

				if (arr.length > 2)
					gridCell.setIntProperty((short) 62,
							VariableTool.intValue(arr[2], 0));
				if (arr.length > 3)
					gridCell.setBoolProperty((short) 63,
							VariableTool.booleanValue(arr[3], false));
				if (arr.length > 4)
					gridCell.setBoolProperty((short) 64,
							VariableTool.booleanValue(arr[4], false));

				if (arr.length > 5)
					gridCell.getCells().setProperty((short) 65, arr[5]);
				if (arr.length > 6)
					gridCell.getCells().setProperty((short) 66, arr[6]);

			}
		}
		// 图表的属性----------------------------------------------------------------------------
		if (MaxCellConstant.CELL_TYPE_CHART.equals(gridCell
				.getProperty((short) 4))) {

			// The chart is driven by the expression copied into key 11 above. A chart cell with an
			// empty expression keeps its plain properties only.
			String expression = (String) gridCell
					.getProperty((short) 11);
			if (expression != null && expression.length() > 0) {

				// From here on, chart keys are looked up in the parsed expression by the decimal
				// string of the property number, and each value is stored under that same number.
				this.textLine.Parse(expression);
				int chartType = this.textLine.getInteger(String.valueOf(11000));

				gridCell.setBoolProperty((short) 11034,
						this.textLine.getBoolean(String.valueOf(11034)));
				gridCell.setIntProperty((short) 11030,
						this.textLine.getInteger(String.valueOf(11030)));// 宽度
				gridCell.setIntProperty((short) 11031,
						this.textLine.getInteger(String.valueOf(11031)));// 高度

				gridCell.setIntProperty((short) 11021,
						ColorTool.designColorToJava(this.textLine
						.getInteger(String.valueOf(11021))));// 默认线条颜色
				gridCell.setIntProperty((short) 11035,
						ColorTool.designColorToJava(this.textLine
						.getInteger(String.valueOf(11035))));// 墙背景颜色
				gridCell.setIntProperty((short) 11022,
						ColorTool.designColorToJava(this.textLine
						.getInteger(String.valueOf(11022))));// 图片背景颜色

				gridCell.setProperty((short) 11005,
						this.textLine.getString2(String.valueOf(11005)));// 字体名称
				gridCell.setProperty((short) 11006,
						this.textLine.getString2(String.valueOf(11006)));// 字体大小
				gridCell.setProperty((short) 11007,
						this.textLine.getString2(String.valueOf(11007)));// 字体格式

				gridCell.setIntProperty((short) 11024,
						ColorTool.designColorToJava(this.textLine
						.getInteger(String.valueOf(11024), 15198183))); // 0x00E7E7E7

				gridCell.setBoolProperty((short) 11025,
						this.textLine.getBoolean(String.valueOf(11025)));// 图框
				gridCell.setProperty((short) 11084,
						this.textLine.getString(String.valueOf(11084)));

				gridCell.setIntProperty((short) 11027,
						ColorTool.designColorToJava(this.textLine
						.getInteger(String.valueOf(11027), 15198183)));// 渐变颜色
				gridCell.setIntProperty((short) 11028,
						ColorTool.designColorToJava(this.textLine
						.getInteger(String.valueOf(11028), 15198183)));// 渐变颜色
				// X axis: when key 11040 is set, the value is built as 11040 + ",False," + 11042 +
				// 11043, with no separator between the last two. For example, "A", "B" and "C"
				// give "A,False,BC". Otherwise the stored 11052 value is kept.
				String xaxis_str = this.textLine.getString(String
						.valueOf(11040));
				if (xaxis_str != null && xaxis_str.length() > 0)
					xaxis_str = xaxis_str.concat(",False,").concat(
							this.textLine.getString(String.valueOf(11042)))
							.concat(this.textLine.getString(String
							.valueOf(11043)));
				else
					xaxis_str = this.textLine
							.getString2(String.valueOf(11052));
				gridCell.setProperty((short) 11052, xaxis_str); // x轴
				// The Y axis (11044, 11046, 11047, falling back to 11053) follows the same pattern
				// as the X axis. The variable is reused for every axis string below.
				xaxis_str = this.textLine.getString(String.valueOf(11044));
				if (xaxis_str != null && xaxis_str.length() > 0)
					xaxis_str = xaxis_str.concat(",False,").concat(
							this.textLine.getString(String.valueOf(11046)))
							.concat(this.textLine.getString(String
							.valueOf(11047)));
				else
					xaxis_str = this.textLine
							.getString2(String.valueOf(11053));
				gridCell.setProperty((short) 11053, xaxis_str); // y轴
				xaxis_str = this.textLine.getString2(String.valueOf(11055));
				gridCell.setProperty((short) 11055, xaxis_str); // y轴
				xaxis_str = this.textLine.getString2(String.valueOf(11045));
				gridCell.setProperty((short) 11045, xaxis_str); // z1
				// z2 is built the same way from 11048, 11050 and 11051, falling back to 11054.
				xaxis_str = this.textLine.getString(String.valueOf(11048));
				if (xaxis_str != null && xaxis_str.length() > 0)
					xaxis_str = xaxis_str.concat(",False,").concat(
							this.textLine.getString(String.valueOf(11050)))
							.concat(this.textLine.getString(String
							.valueOf(11051)));
				else
					xaxis_str = this.textLine
							.getString2(String.valueOf(11054));
				gridCell.setProperty((short) 11054, xaxis_str); // z2
				xaxis_str = this.textLine.getString2(String.valueOf(11056));
				gridCell.setProperty((short) 11056, xaxis_str); // z3

				gridCell.setBoolProperty((short) 11036,
						this.textLine.getBoolean(String.valueOf(11036)));// 显示X轴
				gridCell.setBoolProperty((short) 11038,
						this.textLine.getBoolean(String.valueOf(11038)));// 显示Y轴

				xaxis_str = this.textLine.getString2(String.valueOf(11057));
				gridCell.setProperty((short) 11057, xaxis_str); // 网格
				gridCell
						.setProperty(
						(short) 11066,
						this.textLine.getString2(String.valueOf(11066))); // X轴偏移
				gridCell.setIntProperty((short) 11067,
						this.textLine.getInteger(String.valueOf(11067))); // X轴刻度长度
				gridCell
						.setProperty(
						(short) 11065,
						this.textLine.getString2(String.valueOf(11065))); // 显示图例
				gridCell.setProperty((short) 11081,
						this.textLine.getString2(String.valueOf(11081))); // X轴坐标格式设置
				gridCell.setProperty((short) 11082,
						this.textLine.getString2(String.valueOf(11082))); // Y轴坐标格式设置
				gridCell.setProperty((short) 11083,
						this.textLine.getString2(String.valueOf(11083))); // IsNull时坐标格式设置
				gridCell.setIntProperty((short) 11059,
						ColorTool.designColorToJava(this.textLine
						.getInteger(String.valueOf(11059), 10878714)));// X-Y轴颜色
				gridCell.setIntProperty((short) 11060,
						ColorTool.designColorToJava(this.textLine
						.getInteger(String.valueOf(11060), 0)));// X-Y轴刻度颜色
				gridCell.setIntProperty((short) 11061,
						ColorTool.designColorToJava(this.textLine.getInteger(
						String.valueOf(11061), 0x00FFFFF1)));
				gridCell
						.setIntProperty(
						(short) 11062,
						ColorTool.designColorToJava(this.textLine
								.getInteger(String.valueOf(11062), 0)));
				gridCell.setProperty((short) 11063,
						this.textLine.getString(String.valueOf(11063))); // 格式
				gridCell.setBoolProperty(
						(short) 11064,
						this.textLine.getBoolean(String.valueOf(11064))); // 顺方向
				gridCell.setBoolProperty((short) 11085,
						this.textLine.getBoolean(String.valueOf(11085)));
				gridCell.setIntProperty((short) 11008,
						this.textLine.getInteger(String.valueOf(11008), 0)); // 线色
				gridCell.setIntProperty((short) 11009,
						this.textLine.getInteger(String.valueOf(11009), 0)); // 线宽
				gridCell.setIntProperty((short) 11086,
						this.textLine.getInteger(String.valueOf(11086), -1)); // 显示提示
				gridCell.setProperty((short) 11087,
						this.textLine.getString2(String.valueOf(11087))); // 提示文本
				gridCell.setProperty((short) 11088,
						this.textLine.getString(String.valueOf(11088))); // 位置x
				gridCell.setProperty((short) 11089,
						this.textLine.getString(String.valueOf(11089))); // 位置y
				gridCell.setProperty((short) 11090,
						this.textLine.getString(String.valueOf(11090))); // 宽度
				gridCell.setProperty((short) 11091,
						this.textLine.getString(String.valueOf(11091))); // 高度

				// 坐标设置: 未指定时按图表类型拼接
				xaxis_str = this.textLine.getString(String.valueOf(11080));
				// When no coordinate setting (11080) is given, one is assembled from the chart
				// type. Non-type-4 charts use "11003/11001,11004" and type 4 uses
				// "11003,11037/,11004". For example, a type-4 chart with values X, Y and Z gives
				// "X,Y/,Z".
				if (xaxis_str == null || xaxis_str.length() <= 0) {
					if( chartType!=4 ){
						xaxis_str = this.textLine.getString(String.valueOf(11003))
								.concat("/").concat(this.textLine.getString(String.valueOf(11001))).concat(",").concat(this.textLine.getString(String.valueOf(11004)));
					}else{
						xaxis_str = this.textLine.getString(String.valueOf(11003))
								.concat(",").concat(this.textLine.getString(String.valueOf(11037)))
								.concat("/,").concat(this.textLine.getString(String.valueOf(11004)));					
					}
				}

				// Builds the replacement formula "=chart(type,source)". For example, chart type 2
				// with data source ds1 gives "=chart(2,ds1)".
				StringBuffer exp = new StringBuffer(100);
				exp.append("=chart(");
				exp.append(String.valueOf(chartType));
				exp.append(",");
				exp.append(this.textLine.getString(String.valueOf(11032)));// 数据源
				exp.append(")");
				// This overwrites the original expression in key 11. It is safe only because every
				// key has already been read into textLine. Moving this earlier would not change
				// the parse, but any later re-read of key 11 would see the formula instead.
				gridCell.setProperty((short) 11, exp.toString());// 计算表达式
				
				// The coordinate string is stored only after the formula has been built. Its value
				// comes from 11080 or from the type-based fallback above.
				gridCell.setProperty((short) 11023, xaxis_str);

				gridCell
						.setIntProperty(
						(short) 11096,
						ColorTool
								.designColorToJava(this.textLine
										.getInteger(String.valueOf(11096))));
				gridCell.setIntProperty((short) 11097, ColorTool
						.designColorToJava(this.textLine.getInteger(String
						.valueOf(11097))));
				gridCell
						.setIntProperty((short) 11098, this.textLine
						.getInteger(String.valueOf(11098)));
				gridCell
						.setProperty((short) 11095, this.textLine
						.getString2(String.valueOf(11095)));
				gridCell.setProperty((short) 11099, this.textLine
						.getString2(String.valueOf(11099)));
				gridCell.setProperty((short) 11100, this.textLine
						.getString2(String.valueOf(11100)));
				gridCell.setIntProperty((short) 11101, ColorTool
						.designColorToJava(this.textLine.getInteger(String
						.valueOf(11101))));
				gridCell.setProperty((short) 11102, this.textLine
						.getString2(String.valueOf(11102)));
				gridCell.setIntProperty((short) 11103, this.textLine
						.getInteger(String.valueOf(11103)));

				// Drops the local buffer reference once the formula string has been stored.
				exp = null;
			}
		}
	}

	/**
	 * 填充
	 * 
	 * @param sheetModel
	 * @throws RuntimeException
	 */
	private void fillGrid(SheetModel sheetModel) throws RuntimeException {
		// Fills sheetModel from the parsed grid: it sets the size, page layout, headers and
		// footers, then creates and populates each source cell and spreads merged cells over the
		// area they cover. It requires grid to be set by parseDocument.
		TmaxCells cells = grid.getTmaxCells();
		TmaxXmlCell[] srcCells = cells.getTmaxXmlCellArray();

		int cols = grid.getColCount();
		int rows = grid.getRowCount();

		// The size is set before any cell is created, so positions from the file are expected to
		// fall within rows × cols.
		sheetModel.setSize(rows, cols);
		// Keys 37–45 hold paper size, page dimensions, margins, orientation and page mode, copied
		// as-is.
		sheetModel.setIntProperty((short) 37, grid.getPaperSize());
		sheetModel.setIntProperty((short) 38,grid.getPageWidth());
		sheetModel.setIntProperty((short) 39, grid.getPageHeight());
		sheetModel.setIntProperty((short) 40,grid.getMarginTop());
		sheetModel.setIntProperty((short) 41,grid.getMarginLeft());
		sheetModel.setIntProperty((short) 42,grid.getMarginRight());
		sheetModel.setIntProperty( (short) 43,grid.getMarginBottom());
		
		sheetModel.setIntProperty((short) 44,grid.getOrientation());
		sheetModel.setIntProperty((short) 45,grid.getPageMode() );
		
		// Any exception while reading the two auto-size flags is swallowed, so keys 71 and 72 may
		// stay unset while loading continues.
		try{
			sheetModel.setBoolProperty((short) 72,grid.getAutoHeight());
			sheetModel.setBoolProperty((short) 71,grid.getAutoWidth());
		}catch(Exception ex){
		}
		
		// Header and footer text are packed as header@footer and go to keys 65 and 66. A missing
		// part leaves its key unset.
		String str = grid.getHeardFoot();
		if (str != null && str.length() > 0) {
			String[] arr = str.split("@");
			if (arr != null) {
				if (arr.length > 0)
					sheetModel.setProperty( (short) 65,arr[0]);
				if (arr.length > 1)
					sheetModel.setProperty( (short) 66,arr[1]);
			}
		}

		GridCell gridCell = null;
		for (int i = 0; i < srcCells.length; i++) {
			int col = srcCells[i].getCol();
			int row = srcCells[i].getRow();
			// Each source cell gets its own new GridCell at the row and column read from the file.
			gridCell = sheetModel.newCell(row, col);

			fillCell(gridCell, srcCells[i]);

			// The spans are read after fillCell because fillCell is what copies the row count into
			// key 9 and the column count into key 8.
			int rowSpan = gridCell.getIntProperty((short) 9);
			int colSpan = gridCell.getIntProperty((short) 8);
			// 合并单元格: 覆盖区域内的位置都指向同一单元
			if (rowSpan > 1 || colSpan > 1) {
				// The whole covered rectangle, origin included, points to the same GridCell. For
				// example, a cell at row 2, column 3 with 2 rows and 3 columns fills rows 2–3 by
				// columns 3–5, which is six positions. Spans of 0 or 1 in both directions skip
				// this step.
				for (int r = 0; r < rowSpan; r++) {
					for (int c = 0; c < colSpan; c++) {
						sheetModel.setCell(row + r, col + c, gridCell, false);
					}
				}
			}
		}
	}

	/**
	 * Entry point: reads the file name from key 30009 and the target model from key 30010, then
	 * parses and fills in that order. The result is delivered by changing the passed-in model,
	 * which is why null is returned.
	 */
	public Object readReport() {
		String fileName = (String) this.getProperty((short) 30009);
		SheetModel sheetModel = (SheetModel) this.getProperty((short) 30010);

		parseDocument(fileName);
		fillGrid(sheetModel);
		return null;
	}

	/**
	 * Console check for the helpers used above: prints one color conversion and shows how split
	 * handles a highlight-style string.
	 */
	public static void main(String[] args) {

		System.out.println(ColorTool.designColorToJava(0x1FFFFFFFL));

		// This string splits into seven entries: the first is empty because of the leading '@',
		// and the trailing empty part is dropped, matching how fillCell indexes the highlight
		// parts.
		String str = "@True@False@False@False@536870911@13097208@";
		String[] arr = str.split("@");
		for (int i = 0; i < arr.length; i++) {
			System.out.println("==>" + arr[i]);
		}
	}

}
