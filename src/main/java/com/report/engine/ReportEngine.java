/*
 * Runs one report definition and packages its output for a client. setReport finds the report by
 * name, either in one named project or in the first project whose list holds it. It then gives the
 * report an instance ID and builds one DataSourceEngine per data source, each carrying that ID.
 * Parameter values from requests or setParamValue are spread over the report's own parameters (via
 * paramStore), every data source engine and a growing array of report_control_ parameters.
 * runEngine writes a zip of commands, report file and data, or a built grid, plus a language
 * entry, then encrypts and Base64-encodes it into resultBuffer. The publish methods and the
 * history variant of execReportEngine hand out that buffer or the cached instance ID.
 */
package com.report.engine;

import com.garlevik.Base64;
import com.calvevio.MaxProjectFace;
import com.calvevio.MaxProjectsManagerFace;
import com.calvevio.config.MaxProjectsConfigFace;
import com.calvevio.config.MaxReportHistoryConfigFace;
import com.calvevio.config.MaxReportServerFace;
import com.calvevio.datasource.MaxCustomParamsSourceFace;
import com.calvevio.datasource.MaxDataSourceEngineFace;
import com.calvevio.datasource.MaxRootDataSourceFace;
import com.welvoLio.datasource.VirQuerySource;
import com.calvevio.grid.CellsTextWriter;
import com.calvevio.grid.MaxCells;
import com.calvevio.history.MaxHistoryFace;
import com.calvevio.history.MaxHistoryManagerFace;
import com.welvoLio.params.AnytypeParamImpl;
import com.calvevio.param.MaxAnytypeParamFace;
import com.calvevio.param.MaxParamBaseFace;
import com.calvevio.report.MaxReportEngineFace;
import com.calvevio.report.MaxReportInfoFace;
import com.calvevio.report.MaxReportInfoListFace;
import com.calvevio.util.MaxMessageResources;
import com.report.builder.ReportBuilder2;
import com.app.database.ReportCache;
import com.torvemex.util.AppConstants;
import com.torvemex.util.StringHelper2;
import com.torvemex.util.AppConfig;
import com.elriLix.export.DataSourceEngine;
import com.app.database.ReportParams;
import com.welvoLio.components.ProjectManager;
import com.prilafen.ProjectsConfigManager;
import com.pelnovia.report.ReportException;
import com.pelnovia.report.ReportPrinter;
import com.bravidor.control.ControlConfig;
import com.calvevio.history.impl.ReportHistoryManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;


public class ReportEngine implements MaxReportEngineFace, Serializable {

	/**
	 * When null, isInEngine is always false and addToEngine does nothing, so every item is written
	 * on every run; when set, it records names already sent, and execReportEngine(zip) also leaves
	 * out the project XML.
	 */
	protected ReportEngineManager engineManager = null;
	private MaxReportInfoFace reportInfo = null;
	/**
	 * Built by loadDataSources in the order of the report's data source array; setParamValue,
	 * getParamValue and getParamType loop over it without a null check, so a report must be set
	 * first.
	 */
	private MaxDataSourceEngineFace[] dataSourceEngines = null;
	/**
	 * Control parameters made by addControlParam, grown by one slot per new name; null until the
	 * first one is added.
	 */
	private MaxParamBaseFace[] params = null;
	private MaxProjectsManagerFace projectsManager = ProjectManager.getInstance();
	/**
	 * Holds the final Base64 text of the encrypted zip, or a plain error message for in-memory
	 * grid runs; each exec path replaces it with a fresh buffer before writing.
	 */
	private ByteArrayOutputStream resultBuffer = new ByteArrayOutputStream();
	private MaxMessageResources messages = AppConstants.max_ResMessage;
	/**
	 * Read by checkAccessIP; outside server mode it must be an HttpServletRequest or another
	 * MaxReportEngineFace or the run fails.
	 */
	public Object caller = null;
	private ControlConfig controlConfig = ControlConfig.getInstance();
	/**
	 * execReportEngine() sets 0 and prepareRun raises anything below 1 to 1; this class sets it
	 * but never branches on it.
	 */
	public int runType = 0;
	/**
	 * Set to false when an exec path fails; publishRequest and publishSession use it to choose
	 * between the instance ID and the error text for in-memory grid results.
	 */
	private boolean resultOk = true;
	/**
	 * Handed to ReportBuilder2 for grid reports, so setReaderFactory must be called before the run
	 * to take effect.
	 */
	private Object readerFactory = null;
	/**
	 * Stores values for the report's own parameters by name, plus any name setParamValue could not
	 * place elsewhere.
	 */
	private ReportParams paramStore = new ReportParams();
	private static final long serialVersionUID = 2531410289790187494L;

	public ReportEngine() {

	}

	/**
	 * A null project name makes the search cover every project.
	 */
	public void setReport(String reportName) throws Exception {
		setReport(null, reportName);
	}

	/**
	 * Fails with a message when the name is null or empty, or when no matching report is found.
	 */
	public void setReport(String projectName, String reportName) throws Exception {
		if (reportName == null || reportName.length() <= 0)
			throw new Exception(messages.getMessage("project.reportname.is.null"));
		MaxReportInfoFace report = null;
		// An empty project name is treated like null, so "" also searches every project.
		if (projectName != null && projectName.length() <= 0)
			projectName = null;
		MaxProjectFace project = null;
		if (projectName == null) {
			// Projects are tried in the order getProjectArray returns them and the loop stops at
			// the first hit, so a report name present in two projects resolves to the earlier one.
			MaxProjectFace[] projects = projectsManager.getProjectArray();
			for (int i = 0; i < projects.length; i++) {
				project = projects[i];
				report = this.findReport(project, reportName);
				if (report != null)
					break;
			}
		}
		else {
			// With a project name only that project is searched; its report list answers the
			// lookup.
			project = projectsManager.getProject(projectName);
			report = this.findReport(project, reportName);
		}
		if (report == null)
			throw new Exception(messages.getMessage("project.cannot.find.report", projectName, reportName));
		// From here the shared path gives the report an instance ID and data source engines.
		this.setReport(report);
	}

	/**
	 * 根据已有的报表信息设置报表，并创建数据源引擎
	 * @param report MaxReportInfoFace
	 */
	public void setReport(MaxReportInfoFace report) throws Exception {
		// The field is assigned before the null check, so a failed call leaves reportInfo null.
		this.reportInfo = report;
		if (this.reportInfo == null)
			throw new Exception(messages.getMessage("project.reportname.is.null"));
		// The ID must exist before loadDataSources, because every data source engine copies it.
		this.ensureInstanceID();
		this.loadDataSources();
	}

	public ReportEngine(String reportName) throws Exception {
		this(null, reportName);
	}

	public ReportEngine(MaxReportInfoFace report) throws Exception {
		this.setReport(report);
	}

	public ReportEngine(String projectName, String reportName) throws Exception {
		this.setReport(projectName, reportName);
	}

	/**
	 * Returns whatever the project's report list finds; setReport treats a null result as not
	 * found.
	 */
	private MaxReportInfoFace findReport(MaxProjectFace project, String reportName) throws Exception {
		MaxReportInfoListFace reportInfoList = project.getReportInfoList();
		return reportInfoList.findReportInfo(reportName);
	}

	/**
	 * 确保报表有实例ID：以当前毫秒数加三位随机数生成，已有的足够长的ID保持不变
	 */
	private void ensureInstanceID() {
		// The three characters after "0." of the random double are appended; a 13-digit
		// millisecond count plus 3 digits gives a 16-character ID.
		String instanceId = new StringBuffer().append(new Long(System.currentTimeMillis()).toString()).
				append(new Double(Math.random()).toString().substring(2, 5)).toString();
		String currentId = this.reportInfo.getInstanceID();
		// An existing ID of 16 or more characters is kept, so a report set up twice keeps its
		// first ID.
		if (currentId == null || currentId.length() < instanceId.length()) {
			this.reportInfo.setInstanceID(instanceId);
		}
	}

	/**
	 * 以小写的“项目名称_报表名称”作为引擎ID
	 * @return String
	 */
	public String getEngineID() {
		// For project "Sales" and report "Monthly" this gives "Sales_Monthly", lowered to
		// "sales_monthly".
		String engineId = new StringBuffer().append(this.reportInfo.getProject().getName()).append("_").
				append(this.reportInfo.getName()).toString();
		engineId = engineId.toLowerCase();
		return engineId;
	}

	/**
	 * Each engine gets the report's instance ID and a back-reference to this engine before being
	 * stored.
	 */
	private void loadDataSources() throws Exception {
		MaxRootDataSourceFace[] dataSourceInfos = this.reportInfo.getDataSourceArray();
		List dataSourceList = new ArrayList();
		this.dataSourceEngines = new MaxDataSourceEngineFace[dataSourceList.size()];
		for (int i = 0; i < dataSourceInfos.length; i++) {
			DataSourceEngine dataSourceEngine = new DataSourceEngine(dataSourceInfos[i]);
			dataSourceEngine.getDataSourceInfo().setInstanceID(this.reportInfo.getInstanceID());
			// The back-reference lets a data source engine reach this report engine's state.
			dataSourceEngine.reportEngine = this;
			dataSourceList.add(dataSourceEngine);
		}
		// The final array length equals the number of data sources, and order matches
		// getDataSourceArray.
		this.dataSourceEngines = new MaxDataSourceEngineFace[dataSourceList.size()];
		dataSourceList.toArray(this.dataSourceEngines);
	}

	/**
	 * Names share one namespace through the prefixes "Param.", "DataSource." and "Report." used by
	 * the callers.
	 */
	private boolean isInEngine(String name) {
		if (this.engineManager != null)
			return this.engineManager.checkInEngine(name);
		return false;
	}

	/**
	 * 非服务器运行模式下，请求地址须在白名单中，否则与编码后的固定地址比较
	 */
	private void checkAccessIP() throws Exception {
		// In server mode nothing is checked.
		if (!this.controlConfig.runServer()) {
			// A missing caller, or one of another type, throws the fixed marker message, which the
			// exec methods turn into a localized error.
			if (this.caller == null)
				throw new Exception("OooooOO000oO0o0O");
			else if (!(caller instanceof MaxReportEngineFace) && !(caller instanceof HttpServletRequest))
				throw new Exception("OooooOO000oO0o0O");
			else {
				String ip = "";
				HttpServletRequest request = null;
				// A caller that is another report engine passes without any address check; only
				// request callers are checked.
				if (this.caller instanceof HttpServletRequest) {
					request = (HttpServletRequest) caller;
					ip = request.getRemoteAddr();
					// An empty or null remote address falls back to the request's server name.
					if (ip == null || ip.length() <= 0) {
						ip = request.getServerName();
					}
					java.util.Base64.Encoder encoder = java.util.Base64.getMimeEncoder();
					MaxProjectsConfigFace projectsConfig = ProjectsConfigManager.getInstance();
					String[] allowips = projectsConfig.getAccessIPs();
					boolean equal = false;
					if (allowips != null) {
						for (int i = 0; i < allowips.length; i++) {
							// Matching is case-insensitive and exact; a null list from the config
							// leaves equal false.
							equal = ip.equalsIgnoreCase(allowips[i]);
							if (equal) {
								break;
							}
						}
					}
					if (!equal) {
						ReportPrinter.printMessage("Local IP:".concat(ip));
						// An address not on the list is printed, MIME Base64 encoded with the
						// platform charset, and compared with the fixed encoded constant; a
						// mismatch throws the marker message.
						ip = encoder.encodeToString(ip.getBytes());
						if (!"MTI3LjAuMC4x".equalsIgnoreCase(ip)) {
							throw new Exception("OooooOO000oO0o0O");
						}
					}
				}
			}
		}
	}

	private void addToEngine(String name) {
		if (this.engineManager != null)
			this.engineManager.addInEngine(name);
	}

	/**
	 * Returns the live array, not a copy.
	 */
	public MaxDataSourceEngineFace[] getDataSourceEngineArray() {
		return this.dataSourceEngines;
	}

	/**
	 * Matching is case-insensitive; an empty name, a missing array or no match all return null.
	 */
	public MaxDataSourceEngineFace getDataSourceEngine(String dataSourceName) {
		if (dataSourceName == null || dataSourceName.length() <= 0)
			return null;
		if (this.dataSourceEngines != null) {
			for (int i = 0; i < this.dataSourceEngines.length; i++) {
				if (dataSourceName.equalsIgnoreCase(this.dataSourceEngines[i].getDataSourceInfo().getName()))
					return this.dataSourceEngines[i];
			}
			return null;
		}
		return null;
	}

	public MaxReportInfoFace getReportInfo() {
		return this.reportInfo;
	}

	/**
	 * 报表控制参数（名称以report_control_开头）
	 * report_control_sql_map 传给各数据源，其余的保存为控制参数
	 * @param name String
	 * @param value String
	 */
	public void addControlParam(String name, String value) {
		// Names not starting with "report_control_" (case-insensitive) are ignored.
		if (name == null || name.length() <= 0)
			return;
		if (name.toLowerCase().startsWith("report_control_")) {
			// This check is case-sensitive, unlike the one above, so "REPORT_CONTROL_SQL_MAP" is
			// stored as a control parameter instead of being sent to the data sources.
			if (name.startsWith("report_control_sql_map")) {
				try {
					// An exception from any engine ends the loop and is swallowed, so engines
					// after it do not receive the value.
					for (int i = 0; i < this.dataSourceEngines.length; i++) {
						this.dataSourceEngines[i].setParamValue(name, value);
					}
					return;
				}
				catch (Exception ex) {
					return;
				}
			}
			if (this.params != null) {
				for (int i = 0; i < this.params.length; i++) {
					// An existing control parameter with the same name, ignoring case, gets a new
					// default only if it is editable; in both cases no duplicate is added.
					if (this.params[i].getName().
					    equalsIgnoreCase(name)) {
						if (!this.params[i].isNotEdit()
						    ) {
							this.params[i].setDefValue(
							    value);
						}
						return;
					}
				}
			}
			// New control parameters are created under the group "report_control" with an empty
			// third argument and the value.
			MaxAnytypeParamFace newParam = AnytypeParamImpl.createNewParam(name,
			    "report_control", "", value);
			int newLength = 0;
			// With two parameters, newLength becomes 3 and the new one lands at index 2; a null or
			// empty array is replaced by a new one-slot array.
			if (this.params != null && this.params.length > 0) {
				newLength = this.params.length;
				newLength++;
				this.params = (MaxParamBaseFace[])
				    StringHelper2.expandArray(this.params, newLength);
				this.params[newLength - 1] = newParam;
			}
			else {
				this.params = new MaxAnytypeParamFace[1];
				this.params[0] = newParam;
			}
		}
	}

	/**
	 * The instance ID is set even when the XML is skipped because "Param.<name>" was already sent.
	 */
	private void appendParam(MaxParamBaseFace param, StringBuffer buffer, String notParams) throws Exception {
		param.setInstanceID(this.reportInfo.getInstanceID());
		if (!this.isInEngine(new StringBuffer().append("Param.").append(param.getName()).toString()))
			buffer.append(param.toXML(notParams));
	}

	private void appendLanguage(StringBuffer buffer) throws Exception {
		MaxProjectsConfigFace projectsConfig = ProjectsConfigManager.getInstance();
		MaxReportServerFace config = projectsConfig.getReportServerInfo();
		buffer.append(config.getViewerLanguage());

	}

	/**
	 * Output order is the report's own parameters with their stored values, then data source
	 * parameters not already named, then control parameters.
	 */
	private void appendAllParams(StringBuffer buffer) throws Exception {
		MaxParamBaseFace[] params = this.reportInfo.getParamArray();
		HashMap paramsName = new HashMap();
		for (int i = 0; i < params.length; i++) {
			this.appendParam(params[i], buffer,
			    this.paramStore.getParamToString(params[i].getName()));
			// Keys are upper-cased, so a data source parameter "REGION" is dropped when the report
			// already has "Region".
			paramsName.put(params[i].getName().toUpperCase(), params[i].getName()
			    );
		}
		if (this.dataSourceEngines != null) {
			for (int i = 0; i < this.dataSourceEngines.length; i++) {
				MaxRootDataSourceFace dataSourceInfo = this.dataSourceEngines[i].
				    getDataSourceInfo();
				if (dataSourceInfo instanceof MaxCustomParamsSourceFace) {
					MaxCustomParamsSourceFace customSource =
					    (MaxCustomParamsSourceFace) dataSourceInfo;
					params = customSource.getParamArray();
					if (params != null) {
						for (int j = 0; j < params.length; j++) {
							if (paramsName.get(params[j].getName().toUpperCase()
							    ) == null) {
								// A data source parameter takes its value from its own engine,
								// without default.
								this.appendParam(params[j], buffer,
								    this.dataSourceEngines[i].getParamValue(
								    params[j].getName(), false));
								paramsName.put(params[j].getName().toUpperCase(
								    ), params[j].getName());
							}
						}
					}
				}
			}
		}
		if (this.params != null) {
			for (int i = 0; i < this.params.length; i++) {
				// Control parameters are written without a stored value.
				this.appendParam(this.params[i], buffer, null);
			}
		}
		paramsName.clear();
	}

	/**
	 * @param zip ZipOutputStream
	 * @return boolean
	 * @throws Exception
	 */
	private boolean execGridReport(ZipOutputStream zip) throws Exception {
		// The commands entry holds the server XML followed by a line of the form
		// GRIDSERVER:ip;port;context;servlet.
		ZipEntry entry = null;
		this.resultBuffer = new ByteArrayOutputStream();
		StringBuffer buffer = new StringBuffer();
		buffer.append(AppConstants.maxProjectsConfig.getReportServerInfo().toXML(null));// 网格服务器配置加入报表
		MaxReportServerFace serverInfo = AppConstants.maxProjectsConfig.getReportServerInfo();
		buffer.append(
				"GRIDSERVER:".concat(serverInfo.getIP()).concat(";").concat(String.valueOf(serverInfo.getPort())).concat(";").concat(serverInfo.getContextName()).concat(";").concat(serverInfo.getMainServlet())
				);

		try {
			// The builder is created before the commands entry is written, but is only fed data
			// after it.
			ReportBuilder2 builder = new ReportBuilder2(this.reportInfo);
			int length = 0;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bytes.write(buffer.toString().getBytes("utf-8"));
			ByteArrayInputStream in = new ByteArrayInputStream(bytes.toByteArray()
			    );
			entry = new ZipEntry(new StringBuffer().append("reportcommands_").
			    append(this.reportInfo.getName()).append(".xml").toString());
			zip.putNextEntry(entry);
			byte[] buf = new byte[4096];
			while ( (length = in.read(buf)) != -1) {
				zip.write(buf, 0, length);
			}
			in.close();
			// Each data source not yet sent and not a VirQuerySource is executed, and its result
			// is handed to the builder under the data source name; virtual sources are skipped.
			if (this.dataSourceEngines != null) {
				for (int i = 0; i < this.dataSourceEngines.length; i++) {
					if (!this.isInEngine(new StringBuffer().append("DataSource.").
					    append(this.dataSourceEngines[i].getDataSourceInfo().
					getName()).toString())) {
						if (!(this.dataSourceEngines[i].getDataSourceInfo() instanceof VirQuerySource)) {
							this.dataSourceEngines[i].execDataSourceEngine();
							Object resultData = this.dataSourceEngines[i].
							    getResultData();
							builder.addData(this.dataSourceEngines[i].
							    getDataSourceInfo().
							    getName(), resultData);
						}
					}
				}
			}
			builder.setReaderFactory(readerFactory);
			// The hidden and shown column control parameters are forwarded as reader factory
			// properties only when they exist.
			String obj = this.getControlParamValue(
					"report_control_hidden_cols"
					);
			if (obj != null) {
				builder.getReaderFactory().setProperty((short) 30020, obj);
			}
			obj = this.getControlParamValue(
					"report_control_show_cols"
					);
			if (obj != null) {
				builder.getReaderFactory().setProperty((short)30021, obj);
			}
			// The builder can reach this engine under the key "ReportEngine".
			builder.addObject("ReportEngine", this);
			builder.setInstanceID(this.reportInfo.getInstanceID());
			builder.build();
			MaxCells cells = builder.getCells();
			cells.setInstanceID(this.reportInfo.getInstanceID());
			cells.setProperty(
					(short)30002,
					this.reportInfo.getName());
			cells.setProperty(
					(short)30003,
					this.reportInfo.getDisplayname());
			cells.setProperty(
					(short)30004,
					this.reportInfo.getProject().getName());
			// The cells are cached under the instance ID; that key is what the publish methods
			// return for in-memory runs and what the history path copies from.
			ReportCache.put(this.reportInfo.getInstanceID(), cells);

			// Only run type 1 also writes the grid into the zip, under "<name><instanceID>.grid";
			// run type 0 leaves the result in the cache only.
			if (this.reportInfo.getRunType() == 1) {
				entry = new ZipEntry(new StringBuffer(
				    String.valueOf(this.reportInfo.getName())).append(this.
				    getReportInfo().getInstanceID()).append(".grid").toString());
				zip.putNextEntry(entry);
				CellsTextWriter writer = new CellsTextWriter(cells);
				writer.write(zip);
			}
			builder.clear();
			builder = null;

			// The access check runs after all output is built, so a refusal still discards the
			// whole run through the catch below.
			this.checkAccessIP();
			return true;
		}
		catch (Exception e) {
			// The marker message from checkAccessIP becomes the localized "runi" text; any other
			// failure is wrapped with its own message.
			this.resultOk = false;
			if (e.getMessage() != null &&
			    "OooooOO000oO0o0O".equalsIgnoreCase(e.getMessage())) {
				throw new Exception(messages.getMessage("reportengine.exec.error",
				    this.reportInfo.getProject().getName(),
				    this.reportInfo.getName(),
				    this.messages.getMessage("reportengine.exec.runi")));
			}
			throw new Exception(this.messages.getMessage("reportengine.exec.error",
			    this.reportInfo.getProject().getName(),
			    this.reportInfo.getName(),
			    e.getMessage()));
		}

	}

	/**
	 * @param zip ZipOutputStream
	 * @return boolean
	 * @throws Exception
	 */
	protected boolean execReportEngine(ZipOutputStream zip) throws Exception {
		ZipEntry entry = null;
		this.resultBuffer = new ByteArrayOutputStream();
		StringBuffer buffer = new StringBuffer();
		// Project XML is included only when no engine manager tracks what was already sent.
		if (this.engineManager == null) {
			buffer.append(this.getReportInfo().getProject().toXML(null));
		}
		if (!this.isInEngine(new StringBuffer().append("Report.").append(this.reportInfo.getName()).toString())) {
			buffer.append(this.reportInfo.toXML(null));
		}
		if (this.dataSourceEngines != null) {
			for (int i = 0; i < this.dataSourceEngines.length; i++) {
				if (!this.isInEngine(new StringBuilder().append("DataSource.").
				    append(this.dataSourceEngines[i].getDataSourceInfo().
					   getName()).toString())) {
					buffer.append(this.dataSourceEngines[i].getDataSourceInfo().
					  toXML(null));
				}
			}
		}
		// Parameters are collected in their own buffer and appended after the report and data
		// source XML.
		StringBuffer allparams = new StringBuffer();
		this.appendAllParams(allparams);
		buffer.append(allparams);
		buffer.append(AppConstants.maxProjectsConfig.getReportServerInfo().
		toXML(null));

		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bytes.write(buffer.toString().getBytes("utf-8"));
			ByteArrayInputStream in = new ByteArrayInputStream(bytes.toByteArray()
			    );
			entry = new ZipEntry(new StringBuffer().append("reportcommands_").
			    append(this.reportInfo.getName()).append(".xml").toString());
			zip.putNextEntry(entry);
			byte[] buf = new byte[4096];
			int length = 0;
			while ( (length = in.read(buf)) != -1) {
				zip.write(buf, 0, length);
			}
			in.close();
			// The report file is copied into an entry named after the absolute file name plus
			// ".xml", then recorded so later runs under the same manager skip it.
			if (!this.isInEngine(new StringBuffer().append("Report.").append(this.reportInfo.getName()
			    ).toString())) {
				String resultFile = this.reportInfo.getReportFileName();
				String absFileName = new StringBuffer(
				    String.valueOf(this.reportInfo.getABSFileName())).append(".xml").toString();
				InputStream inputStream = new FileInputStream(resultFile);
				entry = new ZipEntry(absFileName);
				zip.putNextEntry(entry);
				while ( (length = inputStream.read(buf)) != -1) {
					zip.write(buf, 0, length);
				}
				inputStream.close();
				this.addToEngine(new StringBuffer().append("Report.").append(this.
				    reportInfo.getName()).toString());
			}
			if (this.dataSourceEngines != null) {
				for (int i = 0; i < this.dataSourceEngines.length; i++) {
					if (!this.isInEngine(new StringBuilder().append(
					    "DataSource.").append(this.dataSourceEngines[i].
					    getDataSourceInfo().getName()).toString())) {
						// A non-virtual data source writes its table creation bytes to
						// "<name>.sql" and is recorded as sent; unless it is marked as larger
						// data, its records follow in "<name><instanceID>.sql".
						if (!(this.dataSourceEngines[i].getDataSourceInfo() instanceof VirQuerySource)) {
							this.dataSourceEngines[i].execDataSourceEngine();
							String sqlName = new StringBuffer(String.valueOf(
							    this.dataSourceEngines[i].getDataSourceInfo().
							    getName())).append(".sql").toString();
							entry = new ZipEntry(sqlName);
							zip.putNextEntry(entry);
							zip.write(this.dataSourceEngines[i].getCreateTable());
							this.addToEngine(new StringBuffer().append(
							    "DataSource.").append(this.dataSourceEngines[i].
							    getDataSourceInfo().getName()).toString());
							// Large-data sources contribute only the creation script, not their
							// records.
							if (!this.dataSourceEngines[i].getDataSourceInfo().
							    isLargerData()) {
								String dataName = new StringBuffer(String.
								    valueOf(this.dataSourceEngines[i].
								    getDataSourceInfo().getName())).
								    append(this.dataSourceEngines[i].
								    getDataSourceInfo().getInstanceID()).
								    append(".sql").
								    toString();
								entry = new ZipEntry(dataName);
								zip.putNextEntry( entry);
								this.dataSourceEngines[i].getSourceMetaData().
								    outRecordData(zip);
							}
						}

					}
				}
			}
			this.checkAccessIP();
			return true;
		}
		catch (Exception e) {
			this.resultOk = false;
			if (e.getMessage() != null &&
			    "OooooOO000oO0o0O".equalsIgnoreCase(e.getMessage())) {
				throw new Exception(messages.getMessage("reportengine.exec.error",
				    this.reportInfo.getProject().getName(),
				    this.reportInfo.getName(),
				    this.messages.getMessage("reportengine.exec.runi")));
			}
			throw new Exception(this.messages.getMessage("reportengine.exec.error",
			    this.reportInfo.getProject().getName(),
			    this.reportInfo.getName(),
			    e.getMessage()));
		}

	}

	/**
	 * runEngine casts this back to ByteArrayOutputStream, so it must keep returning one.
	 */
	private OutputStream newOutputBuffer() throws Exception {
		return new ByteArrayOutputStream();
	}

	/**
	 * If the history manager cannot add an entry, null is returned and the report is not run.
	 */
	public MaxHistoryFace execReportEngine(String displayName, String description, int hisType,
			String hisTypeID) throws Exception {
		MaxHistoryManagerFace historyManager = ReportHistoryManager.getInstance();
		MaxHistoryFace history = null;
		try {
			history = historyManager.addNewHistory(this.reportInfo);
		}
		catch (Exception e) {
			history = null;
		}
		if (history == null)
			return null;
		if (displayName == null) {
			displayName = this.reportInfo.getDisplayname();
		}
		if (description == null) {
			description = this.reportInfo.getDescriptiontext();
		}
		// The file name is the history prefix, the millisecond count, three random digits and the
		// history suffix.
		String fileName = new StringBuffer().append(
		    AppConfig.Max_ReportHistory_FileBegin).append(new Long(System.currentTimeMillis()).toString()).append(
		    new Double(Math.random()).toString().substring(2, 5)).toString();
		fileName = new StringBuffer(
		    String.valueOf(fileName)).append(AppConfig.Max_History_FileEnd).toString();
		history.setName(displayName);
		history.setDescriptionText(description);
		history.setFileName(fileName);
		history.setType(hisType);
		history.setTypeID(hisTypeID);
		// History type 0 is a normal report, 1 an in-memory grid (run type 0), and 2 a grid
		// written into the zip (run type 1).
		if (!this.reportInfo.IsGridReport()) {
			history.setHisType(
					0);
		}
		else if (this.reportInfo.getRunType() == 0) {
			history.setHisType(
					1);
		}
		else {
			history.setHistoryID(this.reportInfo.getInstanceID());
			history.setHisType(
					2);
		}
		history.setHistoryID(this.reportInfo.getInstanceID());
		// A run failure is turned into the encrypted error payload, so the history entry is still
		// saved with the error as content.
		try {
			this.prepareRun();
		}
		catch (Exception e) {
			this.setErrorMessage(e);
		}
		MaxReportHistoryConfigFace config =
		    AppConstants.maxProjectsConfig.getReportHistoryConfig();
		// Normal reports and run type 1 grids write resultBuffer to the history path; in-memory
		// grids copy the cached cells from ReportCache instead.
		boolean saveToFile = !this.reportInfo.IsGridReport() ||
		    this.reportInfo.IsGridReport() &&
		    this.reportInfo.getRunType() == 1;
		if (saveToFile) {
			FileOutputStream out = new FileOutputStream(
			    new StringBuffer(String.
			    valueOf(config.getRealPath())).append(fileName).toString()
			    );
			out.write(this.resultBuffer.toByteArray());
			out.close();
		}
		else {
			ReportCache.copy(this.reportInfo.getInstanceID(),
			    new StringBuffer(String.valueOf(config.getRealPath())).
			    append(fileName).toString());
		}
		// The history configuration is saved after the content is written.
		historyManager.saveHistorysConfig();
		return history;
	}

	public MaxHistoryFace execReportEngine(String displayName, String description)
	    throws Exception {
		// Uses history type 0 and no type ID.
		return this.execReportEngine(displayName, description,
		                             0, null);
	}

	private void prepareRun() throws Exception {
		if (this.runType < 1)
			this.runType = 1;

		this.runEngine();
	}

	/**
	 * controlConfig.add(1, 1) is matched by add(1, -1) on success and in both catch blocks,
	 * keeping that counter balanced.
	 */
	private void runEngine() throws Exception {
		ZipOutputStream zip = null;
		OutputStream outStream = this.newOutputBuffer();
		zip = new ZipOutputStream(outStream);
		try {
			this.controlConfig.add(1, 1);
			if (!this.reportInfo.IsGridReport()) {
				this.execReportEngine(zip);
			}
			else {
				this.execGridReport(zip);
			}
			StringBuffer buffer = new StringBuffer("");
			this.appendLanguage(buffer);
			ZipEntry entry = new ZipEntry("reportlanguage.data");
			zip.putNextEntry(entry);
			zip.write(buffer.toString().getBytes("utf-8"));

			// The zip must be closed before its bytes are read, or the archive would be
			// incomplete.
			zip.close();
			outStream.close();
			ByteArrayOutputStream byteOut = (ByteArrayOutputStream) outStream;
			OutputStream b64Stream = new Base64.OutputStream(this.resultBuffer,
			    1);
			// The zip bytes are encrypted, then Base64 encoded into resultBuffer, which the
			// publish and history methods read.
			b64Stream.write(StringHelper2.EncryptData(byteOut.toByteArray(),
			    byteOut.size()));
			b64Stream.close();
			this.resultBuffer.close();
			if (ReportPrinter.traceHigh) {
				ReportPrinter.printMessage(this.messages.getMessage(
				    "reportengine.exec.sucess",
				    this.reportInfo.getDisplayname()));
			}
			this.controlConfig.add(1, -1);
		}
		catch (ReportException e) {
			this.controlConfig.add(1, -1);
			throw new Exception(this.messages.getMessage("reportengine.exec.error",
			    this.reportInfo.getProject().getName(),
			    this.reportInfo.getName(),
			    e.getMessage()));
		}
		catch (Exception e) {
			this.controlConfig.add(1, -1);
			// Non-ReportException failures are rethrown with only their message.
			throw new Exception(e.getMessage());
		}
		try {
			// The report info is cleared only after a successful run, and failures while clearing
			// are ignored.
			this.reportInfo.clear();
		}
		catch (Exception ex1) {
		}

	}

	/**
	 * Unlike the history variant, failures here propagate to the caller and no error payload is
	 * built.
	 */
	public void execReportEngine() throws Exception {
		this.runType = 0;
		this.runEngine();
	}

	public ByteArrayOutputStream getResultData() {
		return this.resultBuffer;
	}

	/**
	 * A null error gives an empty message; any failure while building the payload is ignored.
	 */
	public void setErrorMessage(Exception error) {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(outStream);
		ZipEntry entry = null;
		StringBuffer buffer = new StringBuffer("");
		if (error != null) {
			buffer.append(error.getMessage());
		}

		// For in-memory grid runs the message is stored as plain text in the platform charset,
		// which the publish methods return as a string when the run failed.
		if (this.reportInfo.IsGridReport() &&
		    this.reportInfo.getRunType() == 0) {
			this.resultBuffer = new ByteArrayOutputStream();
			try {
				this.resultBuffer.write(buffer.toString().getBytes());
				this.resultBuffer.close();
			}
			catch (Exception ex) {
			}
			return;
		}
		try {
			// The entry name is written exactly as the reading side expects.
			entry = new ZipEntry("reportexceptioin.data");
			zip.putNextEntry( entry);
			zip.write(buffer.toString().getBytes("utf-8"));
			buffer = new StringBuffer("");
			this.appendLanguage(buffer);
			entry = new ZipEntry("reportlanguage.data");
			zip.putNextEntry( entry);
			zip.write(buffer.toString().getBytes("utf-8"));
			zip.close();
			this.resultBuffer = new ByteArrayOutputStream();
			// The error zip is encrypted and Base64 encoded the same way as a successful result,
			// so the client decodes both the same way.
			OutputStream b64Stream = new Base64.OutputStream(this.resultBuffer,
			    1);
			b64Stream.write(StringHelper2.EncryptData(outStream.toByteArray(),
			    outStream.size()));
			b64Stream.close();
			this.resultBuffer.close();

		}
		catch (Exception ex) {
		}
	}

	public void loadParamsFromRequest(HttpServletRequest request) {
		this.loadParamsFromRequest(request, null, null);
	}

	/**
	 * Only the report's own parameters are checked; a value is stored only when the first name
	 * match, ignoring case, is editable.
	 */
	private boolean setParamIfEditable(String name, String value) {
		if (name == null || name.length() <= 0)
			return false;
		try {
			MaxParamBaseFace[] params = this.reportInfo.getParamArray();
			for (int i = 0; i < params.length; i++) {
				if (params[i].getName().equalsIgnoreCase(name)) {
					if (!params[i].isNotEdit()) {
						this.paramStore.putParam(name, value);
						return true;
					}
					else {
						return false;
					}
				}
			}
			return false;
		}
		catch (Exception ex) {
			return false;
		}

	}

	/**
	 * The matched parameter computes its value from the stored value and the withDefault flag.
	 */
	private String getOwnParamValue(String name, boolean withDefault) {
		if (name == null || name.length() <= 0)
			return null;
		try {
			MaxParamBaseFace[] params = this.reportInfo.getParamArray();
			for (int i = 0; i < params.length; i++) {
				if (params[i].getName().equalsIgnoreCase(name)) {
					return params[i].getValue(withDefault, this.paramStore.getParamToString(name));
				}
			}
			return null;
		}
		catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Control parameters are read without default and without a stored value.
	 */
	private String getControlParamValue(String name) {
		if (this.params != null) {
			for (int i = 0; i < this.params.length; i++) {
				if (this.params[i].getName().equalsIgnoreCase(name)) {
					return this.params[i].
					    getValue(false,
					    null);
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * The value goes to the report's own parameters, every data source engine and the control
	 * parameters; anything not yet in paramStore is stored at the end, so unknown names are
	 * remembered too.
	 */
	public void setParamValue(String name, String value) {
		this.setParamIfEditable(name, value);
		for (int i = 0; i < this.dataSourceEngines.length; i++) {
			this.dataSourceEngines[i].setParamValue(name, value);
		}
		this.addControlParam(name, value);
		if (this.paramStore.getParam(name) == null) {
			this.paramStore.putParam(name, value);
		}
	}

	/**
	 * Lookup order is own parameters, then data sources in array order, then control parameters,
	 * then the raw stored value.
	 */
	public String getParamValue(String name, boolean withDefault) {
		String value = this.getOwnParamValue(name, withDefault);
		if (value != null)
			return value;
		for (int i = 0; i < this.dataSourceEngines.length; i++) {
			value = this.dataSourceEngines[i].getParamValue(name, withDefault);
			if (value != null) {
				return value;
			}
		}
		value = this.getControlParamValue(name);
		if (value != null) {
			return value;
		}
		value = this.paramStore.getParamToString(name);
		return value;
	}

	private String getParamItemType(String name) {
		if (name == null || name.length() <= 0)
			return null;
		try {
			MaxParamBaseFace[] params = this.reportInfo.getParamArray();
			for (int i = 0; i < params.length; i++) {
				if (params[i].getName().equalsIgnoreCase(name)) {
					return params[i].getItemType();
				}
			}
			return null;
		}
		catch (Exception ex) {
			return null;
		}
	}

	private String getDataSourceParamItemType(MaxRootDataSourceFace
	    dataSource, String name) {
		MaxCustomParamsSourceFace customSource = null;
		if (dataSource != null && (dataSource instanceof
		                           MaxCustomParamsSourceFace)) {
			customSource = (MaxCustomParamsSourceFace) dataSource;
		}
		if (customSource == null)
			return null;
		try {
			MaxParamBaseFace[] params = customSource.getParamArray();
			for (int i = 0; i < params.length; i++) {
				if (params[i].getName().equalsIgnoreCase(name)) {
					return params[i].getItemType();
				}
			}
			return null;
		}
		catch (Exception ex) {
			return null;
		}
	}

	private String getControlParamType(String name) {
		if (this.params != null) {
			for (int i = 0; i < this.params.length; i++) {
				if (this.params[i].getName().equalsIgnoreCase(name)) {
					return "Control";
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Returns the item type of the first match among own and data source parameters, "Control" for
	 * a control parameter, and null otherwise.
	 */
	public String getParamType(String name) {
		String value = this.getParamItemType(name);
		if (value != null)
			return value;
		for (int i = 0; i < this.dataSourceEngines.length; i++) {
			value = this.getDataSourceParamItemType(this.dataSourceEngines[i].
			    getDataSourceInfo(), name);
			if (value != null) {
				return value;
			}
		}
		value = this.getControlParamType(name);
		return value;
	}

	/**
	 * Repeated parameters are converted between charsets and joined with commas, so region=A and
	 * region=B give "A,B".
	 */
	public void loadParamsFromRequest(HttpServletRequest request, String
	                                  fromCharset, String toCharset) {
		Enumeration params = request.getParameterNames();
		while (params.hasMoreElements()) {
			String name = (String) params.nextElement();
			if (name == null)
				continue;
			String[] values = request.getParameterValues(name);
			String joined = null;
			if (values != null) {
				for (int i = 0; i < values.length; i++) {
					String value = values[i];
					value = StringHelper2.CodeTran(value, fromCharset, toCharset);
					if (joined == null) {
						joined = value;
					}
					else {
						joined = new StringBuffer(
						    String.valueOf(joined)).append(",").append(value
						    ).toString();
					}
				}
			}
			// Failures are ignored per parameter, so one bad value does not stop the rest.
			try {
				this.setParamValue(name, joined);
			}
			catch (Exception ex) {
			}
		}

	}

	/**
	 * A file-type result is published as a stream over a copy of the buffer, a successful
	 * in-memory grid as its cache key, and a failed one as the error text.
	 */
	public void publishRequest(HttpServletRequest request) {
		boolean saveToFile = !this.reportInfo.IsGridReport() ||
		    this.reportInfo.IsGridReport() &&
		    this.reportInfo.getRunType() == 1;
		if (saveToFile) {
			ByteArrayInputStream in = new ByteArrayInputStream(this.
			    resultBuffer.toByteArray());
			request.setAttribute(
					"max2005.reportrun.resultdata",
			    in);
		}
		else if (this.resultOk) {
			request.setAttribute(
					"max2005.reportrun.resultdata",
			    this.reportInfo.getInstanceID());
		}
		else {
			request.setAttribute(
					"max2005.reportrun.resultdata",
			    this.resultBuffer.toString());
		}
	}

	/**
	 * Uses the same three cases as publishRequest, but stores the result in the session.
	 */
	public void publishSession(HttpSession session) {
		boolean saveToFile = !this.reportInfo.IsGridReport() ||
		    this.reportInfo.IsGridReport() &&
		    this.reportInfo.getRunType() == 1;
		if (saveToFile) {
			ByteArrayInputStream in = new ByteArrayInputStream(this.
			    resultBuffer.toByteArray());
			session.setAttribute(
					"max2005.reportrun.resultdata",
			    in);
		}
		else if (this.resultOk) {
			session.setAttribute(
					"max2005.reportrun.resultdata",
			    this.reportInfo.getInstanceID());
		}
		else {
			session.setAttribute(
					"max2005.reportrun.resultdata",
			    this.resultBuffer.toString());
		}
	}

	public void setReaderFactory(Object readerFactory) {
		this.readerFactory = readerFactory;
	}
}
