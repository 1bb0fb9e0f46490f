/*
 * Constructs, or reaches through a static accessor, a long run of report, data source, parameter,
 * OLAP, chart, export and grid-function classes, so that one call loads each of them and runs its
 * static initializers and constructor. All the work is in the instance method Empty, which runs
 * its steps one after another inside a single try block; the first Exception raised ends the run
 * and is discarded, so the classes after it are not touched in that call. Three small inner
 * subclasses give concrete, do-nothing versions of connection, record and submit hooks so they can
 * be instantiated here. main has an empty body and never calls Empty.
 */
package com;

import com.garlevik.Base64;
import com.garlevik.DataTypes;
import com.garlevik.GB2312Comparator;
import com.garlevik.MD5;
import com.garlevik.MaxRuntimeException;
import com.garlevik.OperatorTool;
import com.garlevik.VariableTool;
import com.teldetor.xml.XmlDataPacket;
import com.teldetor.xml.XmlFieldAdapter;
import com.teldetor.xml.XmlRecordAdapter;
import com.elriLix.events.CubeEngine;
import com.pelnovia.olapinfo.OlapAnalyModel;
import com.pelnovia.olapinfo.OlapInfoComponent;
import com.pelnovia.olapinfo.OlapInfoDirectory;
import com.pelnovia.olapinfo.OlapInfoListComponent;
import com.welvoLio.components.ProjectComponent;
import com.welvoLio.components.Project;
import com.welvoLio.components.ProjectManager;
import com.app.database.ReportCache;
import com.report.engine.ReportEngineManager;
import com.prilafen.DBConnectionConfigAdapter;
import com.calvevio.config.MaxDBConnectionConfigFace;
import com.prilafen.DataOptionsConfigAdapter;
import com.prilafen.DebugConfigAdapter;
import com.prilafen.ProjectConfigAdapter;
import com.prilafen.ProjectsConfigManager;
import com.prilafen.HistoryConfigWrapper;
import com.prilafen.ReportServerWrapper;
import com.prilafen.ReportToolsConfigAdapter;
import com.calvevio.database.MaxDBConnectionManage;
import com.report.database.DatabaseDirectory;
import com.report.database.DatabaseInfo;
import com.report.database.DatabaseList;
import com.calvevio.database.MaxUserConnFactory;
import com.welvoLio.datasource.UserClientSource2;
import com.elriLix.export.CubeSourceMetaData;
import com.welvoLio.datasource.DataSourceDirectory;
import com.elriLix.export.DataSourceEngine;
import com.elriLix.export.DataField;
import com.welvoLio.datasource.DataSourceList;
import com.elriLix.export.FieldMapRecord;
import com.calvevio.datasource.MaxDataSourceRecordFace;
import com.welvoLio.datasource.ProcedureSource;
import com.welvoLio.datasource.QuerySource;
import com.calvevio.datasource.MaxRecordUserExpand;
import com.welvoLio.datasource.TableSource;
import com.welvoLio.datasource.UserClientSource;
import com.welvoLio.datasource.VirQuerySource;
import com.calvevio.debug.MaxPrintMessage;
import com.app.command.CommandParamWrapper;
import com.allemex.command.MaxCommandData;
import com.calvevio.designer.MaxDesignerFactory;
import com.calvevio.grid.CellsIOStream;
import com.calvevio.grid.CellsTextWriter;
import com.galvitor.symbol.FunctionRegistry;
import com.calvevio.grid.MSCell;
import com.calvevio.grid.MaxCellConstant;
import com.calvevio.grid.MaxMatrix;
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
import com.calvevio.grid.definefun.IIF;
import com.calvevio.grid.definefun.List;
import com.calvevio.grid.definefun.Loop;
import com.app.grid.functions.MaxFunction;
import com.app.grid.functions.MinFunction;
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
import com.calvevio.grid.sysfun.PictureAction;
import com.calvevio.history.impl.ReportHistoryWrapper;
import com.calvevio.history.impl.ReportHistoryManager;
import com.welvoLio.params.AnytypeParamImpl;
import com.welvoLio.params.ArrayParamImpl;
import com.welvoLio.params.ReportDateTimeParam;
import com.welvoLio.params.DefParamImpl;
import com.welvoLio.params.NumberParamImpl;
import com.welvoLio.params.ReportParamDirectory;
import com.telnetro.param.ParamEngine;
import com.welvoLio.params.ParamListImpl;
import com.welvoLio.params.ReportStringParam;
import com.calvevio.reader.ExcelReaderFactory;
import com.report.info.ReportDirectory;
import com.report.engine.ReportEngine;
import com.report.info.ReportInfoComponent;
import com.report.info.ReportInfoList;
import com.calvevio.submitdata.MaxSubmitDataControl;
import com.app.submit.SubmitDataLoader;
import com.app.submit.SubmitValueWrapper;
import com.calvevio.taglib.MaxReportShowTag;
import com.calvevio.taglib.MaxReportTagParams;
import com.calvevio.taskmanager.MaxOLAPTaskControl;
import com.quasania.autorun.OlapTaskInfoWrapper;
import com.quasania.autorun.ReportTaskInfoWrapper;
import com.quasania.autorun.TaskManagerImpl;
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

public class ReportClassSmokeTest {

	/**
	 * Runs on the calling thread and returns normally whether or not a step failed; only Exception
	 * and its subclasses are caught, so an Error such as one raised while linking a class
	 * propagates to the caller.
	 */
	public void Empty() {
		// Order matters only for how far a run gets: if a step throws, every step below it is
		// skipped in that call.
		try {
			new ProjectComponent();
			new Project();
			new ProjectManager();
			new ReportEngineManager();
			new DataOptionsConfigAdapter();
			new DBConnectionConfigAdapter();
			new ProjectConfigAdapter();
			new ProjectsConfigManager();
			new ReportServerWrapper();
			new UserClientSource2();
			new DataSourceDirectory();
			// Null is passed as the constructor argument; how the class handles it is decided
			// inside that class, and an Exception here ends the remaining steps.
			new DataSourceEngine(null);
			// The empty strings and -1 only select the four-argument constructor; the object is
			// not kept.
			new DataField("", "", -1, "");
			new DataSourceList();
			new FieldMapRecord();
			new QuerySource();
			new TableSource();
			new UserClientSource();
			new VirQuerySource();
			new ProcedureSource();
			new CommandParamWrapper();
			new MaxCommandData();
			new MaxDesignerFactory();
			new ReportHistoryWrapper();
			new ReportHistoryManager();
			new ReportStringParam();
			new NumberParamImpl();
			new ReportDateTimeParam();
			new ArrayParamImpl();
			new AnytypeParamImpl();
			new ReportParamDirectory();
			new ParamEngine(null);
			new ParamListImpl();
			new ReportDirectory();
			new ReportEngine();
			new ReportInfoComponent();
			new ReportInfoList();
			new DatabaseInfo();
			new DatabaseDirectory();
			// A static accessor instead of a constructor, so the class is initialized through its
			// shared instance; the returned value is discarded.
			MaxDBConnectionManage.getInstance();
			new PropertyMessageResources("");
			// Reads the static maxMessage field and looks up an empty key, which both initializes
			// MaxReportsConstantsl and dereferences that field; if the field were null the
			// resulting exception would stop the sequence here.
			MaxReportsConstantsl.maxMessage.getMessage("");
			// A static call, so MaxReportsEncodeUtil is initialized without an instance being
			// created.
			MaxReportsEncodeUtil.EmptyMethod();
			new ReportToolsConfigAdapter();
			new DebugConfigAdapter();
			(new MaxPrintMessage()).EmptyMethod();
			// Built with a null argument; the wrapper is not kept or used further.
			new ReportTaskInfoWrapper(null);
			TaskManagerImpl.getInstance();
			new MaxLinkedHashMap();
			new DatabaseList();
			new HistoryConfigWrapper();
			new MaxReportShowTag();
			new SubmitDataLoader();
			// The next statements instantiate the inner demo subclasses declared below and call
			// their empty overrides, so the base classes load through a concrete type; recordChang
			// gets null, which its empty body never reads.
			new SubmitValueWrapper();
			(new MaxSubmitDataControlDemo())
					.DoReportSubmitData();
			(new MaxRecordUserExpandDemo()).recordChang(null);
			new OlapInfoDirectory();
			new OlapInfoComponent();
			new OlapInfoListComponent();
			// Takes null like the other engine constructors in this list.
			new CubeEngine(null);
			new OlapAnalyModel();
			// Decodes a fixed literal through the static Base64 method; the result is discarded,
			// so the step matters only if decoding throws.
			Base64.decode("debug");
 
			// Wraps an in-memory byte sink in the encoding stream; nothing is written or flushed,
			// so only construction happens.
			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			OutputStream os = new Base64.OutputStream( baos, Base64.ENCODE);

			// The source bytes come from getBytes() with the platform default charset; the
			// decoding stream is built on top but no byte is read from it.
			ByteArrayInputStream bais=new ByteArrayInputStream("debug".getBytes());
			InputStream is= new Base64.InputStream( bais );
			
			new CubeSourceMetaData();
			new RemoteCommandClient();
			new DefParamImpl();
			// A second construction of the same class makes a fresh, unused object; the later
			// repeated lines in this list work the same way.
			new DefParamImpl();
			 new XmlDataPacket();
			 new XmlFieldAdapter();
			 new XmlRecordAdapter();
			 new OlapTaskInfoWrapper(null);
			 // The engine option classes from here down to OptionLevel are built through their
			 // no-argument constructors only.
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
			// The same function classes are built again; by now their classes are already
			// initialized, so only their constructors run a second time.
			new CellSelectFunction();
			new CellFunction();
			new CountFunction();
			new CellHeadFunction();
			new GroupFunction();
			new RankFunction();
			new SingleRowFunction();
			new SelectFunction();
			new SumFunction();
			new FunctionRegistry();
			new ReportBuilder2();
			// The Excel and PDF writers, like the HTML and image writers further down, receive
			// null as their argument and are discarded.
			new ExcelReport(null);
			new PDFReport(null);
			new ChartFunction();
			new PictureFunction();
			new PictureFunction();
			new ParseException();
			new ChartFunction();
			// The text writer is given null and nothing is written through it.
			new CellsTextWriter(null);
			new MaxMatrix();
			new ExportExcelAction();
			new ExcelCell();
			new ExcelNearestColor();
			new PictureAction();
			new ReportCache();
			new CachedReport();
			new CellsIOStream();
			new CellLookupFunction(); 
			new CellLookupFunction();
			new BarChart();
			new ChartManager();
			new PieChart();
			new RangeFunction();
			new RangeFunction();
			new AreaChart();
			new LineChart();
			new VariableTable();
			new MaxRuntimeException();
			new GanttChart();
			new VariableFactory();
			new GridVariableFactory();
			// List here is the imported definefun List class, not java.util.List, which this file
			// does not import.
			new List();
			new Loop();
			new ChartColor();
			// Every chart renderer in this group is built with a null argument.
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
			// An empty string and false satisfy the two-argument constructor; the object is
			// discarded.
			new ChartWaring("",false);
			new PreCellFunction2();
			new PreCellFunction2();
			new CellNumFunction();
			new CellNumFunction(); 
			new MSCell();
			new ReportLink();
			new SubReportFunction(); 
			new SubReportFunction();
			new TreeFunction();
			new TreeFunction();
			new CellSortFunction(); 
			new CellSortFunction();
			new PreCellFunction();
			new PreCellFunction();
			new MaxOLAPTaskControl();
			new ExportHtmlAction();
			new MhtReport(null);
			new ExportImgAction();
			new ImgReport(null);
			 new MaxFunction();
			new MinFunction();
			new EvalFunction();
			new EvalFunction();
			new ColsMapFunction();
			new ColsMapFunction();
			// The factory is held in a local typed as the base class, but none of its methods are
			// called here, so its null-returning overrides are not reached in this method.
			MaxUserConnFactory userConnFactory=new MaxUserConnFactory2();
			new CellJoinFunction();
			new CellJoinFunction();
			new ChartHtmlFunction();
			 new ChartHtmlFunction();
			 // Creating the exception object does not throw it; only a failing constructor would
			 // reach the catch below.
			 new FormulaException();
			 new CellSearchFunction();
			 new CellSearchFunction();
			new ExcelExportFunction();
			new ExcelExportFunction();
		} catch (Exception e) {
		}
	}

	/**
	 * Concrete MaxUserConnFactory whose connection methods never open anything: both getConnection
	 * overloads return null and both freeConnection overloads ignore their arguments. As a
	 * non-static inner class it can only be created from an instance of ReportClassSmokeTest, as
	 * Empty does.
	 */
	class MaxUserConnFactory2 extends MaxUserConnFactory{
		/**
		 * Returns null for any project and config, so a caller using the result gets no
		 * connection.
		 */
		public Connection getConnection(String project,
				MaxDBConnectionConfigFace config)throws Exception {
			return null;
		}

		/**
		 * Keyed by database name instead of a config object, and likewise returns null for every
		 * input.
		 */
		public Connection getConnection(String project,
				String dbName) throws Exception {
			return null;
		}

		/**
		 * Leaves the passed connection untouched; nothing is closed or handed back.
		 */
		public void freeConnection(String project,
				MaxDBConnectionConfigFace config,
				Connection conn) throws Exception {
		}

		/**
		 * Same as the config overload: the name and connection are ignored.
		 */
		public void freeConnection(String project,
				String dbName, Connection conn)
				throws Exception {
		}
		
	}
	
	/**
	 * Gives MaxRecordUserExpand a concrete recordChang that ignores the record it receives, so
	 * passing null, as Empty does, raises nothing.
	 */
	class MaxRecordUserExpandDemo extends MaxRecordUserExpand {
		public void recordChang(MaxDataSourceRecordFace dataSourceConfig) {
		}
	}

	/**
	 * Concrete MaxSubmitDataControl whose DoReportSubmitData override does nothing and declares
	 * Exception without ever throwing it.
	 */
	class MaxSubmitDataControlDemo extends MaxSubmitDataControl {
		@Override
		public void DoReportSubmitData() throws Exception {
		}
	}

	/**
	 * Running the class as a program creates no instance and never calls Empty, so none of the
	 * listed classes are touched that way.
	 */
	public static void main(String[] args) {

	}
}
