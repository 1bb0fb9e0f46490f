package com;

import com.garlevik.Base64;
import com.garlevik.DataTypes;
import com.garlevik.GB2312Comparator;
import com.garlevik.MD5;
import com.garlevik.MaxRuntimeException;
import com.garlevik.OperatorTool;
import com.garlevik.VariableTool;
import com.maxdata.MaxDataPacket;
import com.maxdata.MaxXmlField;
import com.maxdata.MaxXmlRecord;
import com.maxolap.MaxOLAPEngine;
import com.maxolap.info.MaxAnalyModel;
import com.maxolap.info.MaxOLAPInfo;
import com.maxolap.info.MaxOLAPInfoDirectory;
import com.maxolap.info.MaxOLAPInfoList;
import com.calvevio.MaxBaseComponent;
import com.calvevio.MaxProject;
import com.calvevio.MaxProjectsManager;
import com.calvevio.MaxReportCachedPool;
import com.calvevio.MaxReportEngineManager;
import com.calvevio.config.MaxDBConnectionConfig;
import com.calvevio.config.MaxDBConnectionConfigFace;
import com.calvevio.config.MaxDataOptionsConfig;
import com.calvevio.config.MaxDebugConfig;
import com.calvevio.config.MaxProjectConfig;
import com.calvevio.config.MaxProjectsConfig;
import com.calvevio.config.MaxReportHistoryConfig;
import com.calvevio.config.MaxReportServer;
import com.calvevio.config.MaxReportToolsConfig;
import com.calvevio.database.MaxDBConnectionManage;
import com.calvevio.database.MaxDBDirectory;
import com.calvevio.database.MaxDataBaseInfo;
import com.calvevio.database.MaxDataBaseList;
import com.calvevio.database.MaxUserConnFactory;
import com.calvevio.datasource.MaxClientSource;
import com.calvevio.datasource.MaxDataMetaData;
import com.calvevio.datasource.MaxDataSourceDirectory;
import com.calvevio.datasource.MaxDataSourceEngine;
import com.calvevio.datasource.MaxDataSourceField;
import com.calvevio.datasource.MaxDataSourceList;
import com.calvevio.datasource.MaxDataSourceRecord;
import com.calvevio.datasource.MaxDataSourceRecordFace;
import com.calvevio.datasource.MaxProcedureSource;
import com.calvevio.datasource.MaxQuerySource;
import com.calvevio.datasource.MaxRecordUserExpand;
import com.calvevio.datasource.MaxTableSource;
import com.calvevio.datasource.MaxUserClientSource;
import com.calvevio.datasource.MaxVirQuerySource;
import com.calvevio.debug.MaxPrintMessage;
import com.calvevio.designer.MaxCommandParam;
import com.calvevio.designer.MaxDesignerCommand;
import com.calvevio.designer.MaxDesignerFactory;
import com.calvevio.grid.CellsIOStream;
import com.calvevio.grid.CellsTextWriter;
import com.calvevio.grid.FunctionManager;
import com.calvevio.grid.MSCell;
import com.calvevio.grid.MaxCellConstant;
import com.calvevio.grid.MaxMatrix;
import com.calvevio.grid.ReportBuilder;
import com.calvevio.grid.VariableTable;
import com.calvevio.grid.chart.AreaChart;
import com.calvevio.grid.chart.BarChart;
import com.calvevio.grid.chart.ChartColor;
import com.calvevio.grid.chart.ChartManager;
import com.calvevio.grid.chart.ChartWaring;
import com.calvevio.grid.chart.ChartWarings;
import com.calvevio.grid.chart.CustomBarRenderer;
import com.calvevio.grid.chart.CustomBarRenderer3D;
import com.calvevio.grid.chart.CustomCylinderRenderer;
import com.calvevio.grid.chart.CustomGanttRenderer;
import com.calvevio.grid.chart.CustomLineRenderer;
import com.calvevio.grid.chart.CustomLineRenderer3D;
import com.calvevio.grid.chart.CylinderChart;
import com.calvevio.grid.chart.GanttChart;
import com.calvevio.grid.chart.LineChart;
import com.calvevio.grid.chart.PieChart;
import com.calvevio.grid.chart.SpiderWebChart;
import com.calvevio.grid.definefun.ColsMap;
import com.calvevio.grid.definefun.Dict;
import com.calvevio.grid.definefun.FusionCharts;
import com.calvevio.grid.definefun.IIF;
import com.calvevio.grid.definefun.List;
import com.calvevio.grid.definefun.Loop;
import com.calvevio.grid.definefun.Max;
import com.calvevio.grid.definefun.Min;
import com.calvevio.grid.definefun.ToExcel;
import com.calvevio.grid.definefun.ToField;
import com.calvevio.grid.definefun.UninonStr;
import com.calvevio.grid.evaluator.ParseException;
import com.calvevio.grid.export.excel.ExcelCell;
import com.calvevio.grid.export.excel.ExcelNearestColor;
import com.calvevio.grid.export.excel.ExcelReport;
import com.calvevio.grid.export.excel.ExportExcelAction;
import com.calvevio.grid.export.html.ExportHtmlAction;
import com.calvevio.grid.export.html.MhtReport;
import com.calvevio.grid.export.img.ExportImgAction;
import com.calvevio.grid.export.img.ImgReport;
import com.calvevio.grid.export.pdf.PDFReport;
import com.calvevio.grid.importer.ImportExcel;
import com.calvevio.grid.importer.ImportSheet;
import com.calvevio.grid.sysfun.Cell;
import com.calvevio.grid.sysfun.Cell2;
import com.calvevio.grid.sysfun.Cells;
import com.calvevio.grid.sysfun.Chart;
import com.calvevio.grid.sysfun.ClickSort;
import com.calvevio.grid.sysfun.Count;
import com.calvevio.grid.sysfun.Ele;
import com.calvevio.grid.sysfun.Group;
import com.calvevio.grid.sysfun.Num;
import com.calvevio.grid.sysfun.Num2;
import com.calvevio.grid.sysfun.OrderNo;
import com.calvevio.grid.sysfun.Picture;
import com.calvevio.grid.sysfun.PictureAction;
import com.calvevio.grid.sysfun.PreCell;
import com.calvevio.grid.sysfun.Range;
import com.calvevio.grid.sysfun.Row;
import com.calvevio.grid.sysfun.Select;
import com.calvevio.grid.sysfun.SubReport;
import com.calvevio.grid.sysfun.Sum;
import com.calvevio.grid.sysfun.Tree;
import com.calvevio.history.MaxHistory;
import com.calvevio.history.MaxHistoryManager;
import com.calvevio.param.MaxAnytypeParam;
import com.calvevio.param.MaxArrayParam;
import com.calvevio.param.MaxDateTimeParam;
import com.calvevio.param.MaxDefParam;
import com.calvevio.param.MaxNumberParam;
import com.calvevio.param.MaxParamDirectory;
import com.calvevio.param.MaxParamEngine;
import com.calvevio.param.MaxParamList;
import com.calvevio.param.MaxStringParam;
import com.calvevio.reader.ExcelReaderFactory;
import com.calvevio.report.MaxReportDirectory;
import com.calvevio.report.MaxReportEngine;
import com.calvevio.report.MaxReportInfo;
import com.calvevio.report.MaxReportInfoList;
import com.calvevio.submitdata.MaxSubmitDataControl;
import com.calvevio.submitdata.MaxSubmitDataManager;
import com.calvevio.submitdata.MaxSubmitValue;
import com.calvevio.taglib.MaxReportShowTag;
import com.calvevio.taglib.MaxReportTagParams;
import com.calvevio.taskmanager.MaxOLAPTaskControl;
import com.calvevio.taskmanager.MaxOLAPTaskInfo;
import com.calvevio.taskmanager.MaxReportTaskInfo;
import com.calvevio.taskmanager.MaxTaskManager;
import com.calvevio.user.ReportLink;
import com.calvevio.util.MaxLinkedHashMap;
import com.calvevio.util.MaxReportsConstantsl;
import com.calvevio.util.MaxReportsEncodeUtil;
import com.calvevio.util.PropertyMessageResources;
import com.report.builder.SheetModel;
import com.report.builder.ReportBuilder2;
import com.report.builder.GridCell;
import com.report.exception.FormulaException;
import com.app.grid.functions.SubReportFunction;
import com.app.grid.functions.CellSelectFunction;
import com.app.grid.functions.CellLookupFunction;
import com.app.grid.functions.CellSortFunction;
import com.app.grid.functions.PictureFunction;
import com.app.grid.functions.SingleRowFunction;
import com.app.grid.functions.CountFunction;
import com.app.grid.functions.SumFunction;
import com.app.grid.functions.TreeFunction;
import com.app.grid.functions.CellFunction;
import com.app.grid.functions.SelectFunction;
import com.app.grid.functions.ColsMapFunction;
import com.app.grid.functions.CellJoinFunction;
import com.app.grid.functions.RangeFunction;
import com.app.grid.functions.GroupFunction;
import com.app.grid.functions.RankFunction;
import com.app.grid.functions.ChartFunction;
import com.app.grid.functions.EvalFunction;
import com.app.grid.functions.CellNumFunction;
import com.app.grid.functions.PreCellFunction;
import com.app.grid.functions.CellSearchFunction;
import com.app.grid.functions.ChartHtmlFunction;
import com.app.grid.functions.ExcelExportFunction;
import com.app.grid.functions.CellHeadFunction;
import com.app.grid.functions.PreCellFunction2;
import com.galvitor.symbol.VariableFactory;
import com.galvitor.values.GridVariableFactory;
import com.app.database.CachedReport;
import com.pribebex.engine.SortMode;
import com.pribebex.engine.PeriodType;
import com.pribebex.engine.ItemMarkMode;
import com.pribebex.engine.EntryList;
import com.pribebex.engine.ForecastType;
import com.pribebex.engine.CellFormat;
import com.pribebex.engine.ValueTransformType;
import com.pribebex.engine.CalculationType;
import com.pribebex.engine.ForecastKind;
import com.pribebex.engine.MeasureType;
import com.pribebex.engine.OptionLevel;
import com.pribebex.engine.FieldMode;
import com.pribebex.engine.DrillItemMode;
import com.pribebex.engine.ValueOperation;
import com.allemex.command.RemoteCommandClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;

/**
 * Touches each listed report, data, OLAP, pivot and grid class by constructing it or calling one
 * static member, so they are all loaded and initialised in one place. Nothing is checked and no
 * result is kept.
 */
public class ReportClassSmokeTest {

	/**
	 * Steps run in the order written and stop at the first one that throws an Exception. That
	 * exception is swallowed, so every later class in the list is left untouched and the caller
	 * still sees a normal return. Errors such as a failed class load are not Exceptions and still
	 * escape this method. A class that must be reached even when an earlier one fails has to sit
	 * before it in the list.
	 */
	public void Empty() {
		try {
			new MaxBaseComponent();
			new MaxProject();
			new MaxProjectsManager();
			new MaxReportEngineManager();
			new MaxDataOptionsConfig();
			new MaxDBConnectionConfig();
			new MaxProjectConfig();
			new MaxProjectsConfig();
			new MaxReportServer();
			new MaxClientSource();
			new MaxDataSourceDirectory();
			// Some constructors receive null, empty strings or -1 here. Whether a class accepts
			// such values is up to that class. Any Exception it raises ends the run as described
			// above.
			new MaxDataSourceEngine(null);
			new MaxDataSourceField("", "", -1, "");
			new MaxDataSourceList();
			new MaxDataSourceRecord();
			new MaxQuerySource();
			new MaxTableSource();
			new MaxUserClientSource();
			new MaxVirQuerySource();
			new MaxProcedureSource();
			new MaxCommandParam();
			new MaxDesignerCommand();
			new MaxDesignerFactory();
			new MaxHistory();
			new MaxHistoryManager();
			new MaxStringParam();
			new MaxNumberParam();
			new MaxDateTimeParam();
			new MaxArrayParam();
			new MaxAnytypeParam();
			new MaxParamDirectory();
			new MaxParamEngine(null);
			new MaxParamList();
			new MaxReportDirectory();
			new MaxReportEngine();
			new MaxReportInfo();
			new MaxReportInfoList();
			new MaxDataBaseInfo();
			new MaxDBDirectory();
			// Singletons are reached through getInstance rather than constructed, which forces
			// their static setup.
			MaxDBConnectionManage.getInstance();
			new PropertyMessageResources("");
			// Reading the static maxMessage field makes MaxReportsConstantsl initialise before the
			// lookup runs.
			MaxReportsConstantsl.maxMessage.getMessage("");
			MaxReportsEncodeUtil.EmptyMethod();
			new MaxReportToolsConfig();
			new MaxDebugConfig();
			(new MaxPrintMessage()).EmptyMethod();
			new MaxReportTaskInfo(null);
			MaxTaskManager.getInstance();
			new MaxLinkedHashMap();
			new MaxDataBaseList();
			new MaxReportHistoryConfig();
			new MaxReportShowTag();
			new MaxSubmitDataManager();
			new MaxSubmitValue();
			(new MaxSubmitDataControlDemo())
					.DoReportSubmitData();
			(new MaxRecordUserExpandDemo()).recordChang(null);
			new MaxOLAPInfoDirectory();
			new MaxOLAPInfo();
			new MaxOLAPInfoList();
			new MaxOLAPEngine(null);
			new MaxAnalyModel();
			// The decoder is called only to load and run it; the decoded result is discarded.
			Base64.decode("debug");
 
			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			// Both stream wrappers sit over in-memory buffers and are never written or read, so
			// only their construction is exercised.
			OutputStream os = new Base64.OutputStream( baos, 1);

			ByteArrayInputStream bais=new ByteArrayInputStream("debug".getBytes());
			InputStream is= new Base64.InputStream( bais );
			
			new MaxDataMetaData();
			new RemoteCommandClient();
			new MaxDefParam();
			new MaxDefParam();
			 new MaxDataPacket();
			 new MaxXmlField();
			 new MaxXmlRecord();
			 new MaxOLAPTaskInfo(null);
			 new CalculationType();
			 new ItemMarkMode();
			 new CellFormat();
			new SortMode();
			new ForecastType();
			new DrillItemMode();
			new FieldMode();
			new ForecastKind();
			new EntryList();
			new MeasureType();
			new ValueOperation();
			new ValueTransformType();
			new OptionLevel();
			new DataTypes();
			new MaxReportTagParams();
			new SheetModel();
			new GridCell();
			new CellSelectFunction();
			new CellFunction();
			new CellHeadFunction();
			new CountFunction();
			new GroupFunction(); 
			new RankFunction();
			new SingleRowFunction(); 
			new SelectFunction(); 
			new SumFunction();
			new MaxCellConstant();
			new ReportBuilder2();
			new VariableTool();
			new OperatorTool();
			new GB2312Comparator();
			new MD5();
			new PeriodType();
			new Cells();
			new Cell();
			new Count();
			new Ele();
			new Group();
			new OrderNo();
			new Row();
			new Select();
			new Sum();
			new FunctionManager();
			new ReportBuilder();
			new ExcelReport(null);
			new PDFReport(null);
			new Chart();
			new Picture();
			new PictureFunction();
			new ParseException();
			new ChartFunction();
			new CellsTextWriter(null);
			new MaxMatrix();
			new ExportExcelAction();
			new ExcelCell();
			new ExcelNearestColor();
			new PictureAction();
			new MaxReportCachedPool();
			new CachedReport();
			new CellsIOStream();
			new CellLookupFunction(); 
			new Dict();
			new BarChart();
			new ChartManager();
			new PieChart();
			new RangeFunction();
			new Range();
			new AreaChart();
			new LineChart();
			new VariableTable();
			new MaxRuntimeException();
			new GanttChart();
			new VariableFactory();
			new GridVariableFactory();
			new List();
			new Loop();
			new ChartColor();
			new CustomBarRenderer3D(null);
			new CustomBarRenderer(null);
			new CustomCylinderRenderer(null);
			new CustomGanttRenderer(null);
			new CustomLineRenderer(null);
			new CustomLineRenderer3D(null);
			new CylinderChart();
			new SpiderWebChart();
			new IIF();
			new ImportExcel();
			new ImportSheet();
			new ExcelReaderFactory();
			new ChartWarings();
			new ChartWaring("",false);
			new PreCell();
			new PreCellFunction2();
			new Num();
			new CellNumFunction(); 
			new MSCell();
			new ReportLink();
			new SubReportFunction(); 
			new SubReport();
			new Tree();
			new TreeFunction();
			new CellSortFunction(); 
			new ClickSort();
			new PreCellFunction();
			new Num2();
			new MaxOLAPTaskControl();
			new ExportHtmlAction();
			new MhtReport(null);
			new ExportImgAction();
			new ImgReport(null);
			 new Max();
			new Min();
			new EvalFunction();
			new ToField();
			new ColsMapFunction();
			new ColsMap();
			// MaxUserConnFactory is reached through the concrete subclass declared below, held as
			// the base type.
			MaxUserConnFactory userConnFactory=new MaxUserConnFactory2();
			new CellJoinFunction();
			new UninonStr();
			new ChartHtmlFunction();
			 new FusionCharts();
			 new FormulaException();
			 new CellSearchFunction();
			 new Cell2();
			new ToExcel();
			new ExcelExportFunction();
		} catch (Exception e) {
		}
	}

	/**
	 * Minimal concrete MaxUserConnFactory. Being an inner, non-static class, it can only be
	 * created from an instance of ReportClassSmokeTest, as Empty does.
	 */
	class MaxUserConnFactory2 extends MaxUserConnFactory{
		/**
		 * Always returns null, so anything handed this factory gets no Connection from either
		 * overload.
		 */
		public Connection getConnection(String paramString,
				MaxDBConnectionConfigFace paramMaxDBConnectionConfigFace)throws Exception {
			return null;
		}

		/**
		 * Same as the overload above: always null, whatever names are passed.
		 */
		public Connection getConnection(String paramString1,
				String paramString2) throws Exception {
			return null;
		}

		/**
		 * Releases nothing; the name, config and connection arguments, null included, are ignored.
		 */
		public void freeConnection(String paramString1,
				MaxDBConnectionConfigFace paramMaxDBConnectionConfigFace,
				Connection paramConnection) throws Exception {
		}

		/**
		 * Also does nothing with its arguments, so a null connection from getConnection can be
		 * passed back without effect.
		 */
		public void freeConnection(String paramString1,
				String paramString2, Connection paramConnection)
				throws Exception {
		}
		
	}
	
	/**
	 * Subclass whose recordChang does nothing, so the call with null in Empty cannot fail inside
	 * it.
	 */
	class MaxRecordUserExpandDemo extends MaxRecordUserExpand {
		public void recordChang(MaxDataSourceRecordFace dataSourceConfig) {
		}
	}

	/**
	 * Subclass whose submit hook does nothing. It keeps the declared throws Exception, so the call
	 * in Empty must stay inside the try.
	 */
	class MaxSubmitDataControlDemo extends MaxSubmitDataControl {
		@Override
		public void DoReportSubmitData() throws Exception {
		}
	}

	public static void main(String[] args) {

	}
}
