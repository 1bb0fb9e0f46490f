/*
 * Runs one OLAP analysis and packs its result for a web page. A setOLAP call (or the constructor)
 * picks the OLAP definition and gives it an instance ID. Request values then go into reportParams,
 * which setParamValue drops until an OLAP is chosen. execOLAPEngine builds the cube if needed and
 * zips a command XML, the style file, the OLAP XML, the model files, the viewer language and the
 * used parameters in memory. It encrypts the zip and Base64-encodes it into resultData, which
 * publishRequest or publishSession hand on as a stream; setErrorMessage fills resultData with an
 * error zip in the same encoding.
 */
package com.elriLix.events;

import com.garlevik.Base64;
import com.maxolap.MaxOLAPEngineFace;
import com.maxolap.info.MaxAnalyModelFace;
import com.maxolap.info.MaxOLAPInfoFace;
import com.maxolap.info.MaxOLAPInfoListFace;
import com.calvevio.MaxProjectFace;
import com.calvevio.MaxProjectsManagerFace;
import com.calvevio.config.MaxProjectsConfigFace;
import com.calvevio.config.MaxReportServerFace;
import com.calvevio.datasource.MaxCustomParamsSourceFace;
import com.calvevio.datasource.MaxRootDataSourceFace;
import com.calvevio.param.MaxParamBaseFace;
import com.calvevio.taskmanager.MaxOLAPTaskInfoFace;
import com.calvevio.util.MaxMessageResources;
import com.torvemex.util.AppConstants;
import com.torvemex.util.StringHelper2;
import com.torvemex.util.AppConfig;
import com.allemex.command.MaxCommandData;
import com.elriLix.export.CubeBuilder;
import com.app.database.ReportParams;
import com.welvoLio.components.ProjectManager;
import com.prilafen.ProjectsConfigManager;
import com.pelnovia.report.ReportException;
import com.pelnovia.report.ReportPrinter;
import com.bravidor.control.ControlConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Each instance holds its own parameters and result, so one instance serves one run at a time.
 */
public class CubeEngine implements MaxOLAPEngineFace {
	/**
	 * Stays null until an OLAP is selected; while null, setParamValue and getParamValue do
	 * nothing.
	 */
	private MaxOLAPInfoFace olapInfo = null;
	/**
	 * Replaced at the start of each execOlapEngine and by setErrorMessage, so it only ever holds
	 * the latest result.
	 */
	private ByteArrayOutputStream resultData = new ByteArrayOutputStream();
	private MaxMessageResources messages = AppConstants.max_ResMessage;
	private MaxProjectsManagerFace projectsManager = ProjectManager
			.getInstance();
	private ControlConfig controlConfig = ControlConfig.getInstance();
	/**
	 * A non-empty name is sent in preference to viewMapIndex; the index is sent only when above
	 * zero, so -1 and 0 both mean no view map.
	 */
	private String viewMapName = null;
	private int viewMapIndex = -1;
	/**
	 * Filled only by addControlParam and passed to the builder only on the path in execOlapEngine
	 * where selfCreate is false.
	 */
	private String sqlMap = null;
	/**
	 * Feeds every createCube call and is written out whole as useparams.data.
	 */
	private ReportParams reportParams = new ReportParams();
	/**
	 * When true, CreateCube builds the cube and execOlapEngine skips its own build; when false,
	 * CreateCube returns at once.
	 */
	private boolean selfCreate = false;


	/**
	 * Leaves olapInfo null, so a setOLAP call must come before any run.
	 */
	public CubeEngine() {
	}




	public CubeEngine(MaxOLAPInfoFace olapInfo) {
		this.olapInfo = olapInfo;
		this.initInstanceId();
	}




	public MaxOLAPInfoFace getOLAPInfo() {
		return olapInfo;
	}




	/**
	 * Creates the cube when self-creation is enabled.
	 */
	public void CreateCube(String strSQL) throws Exception {
		if (!selfCreate)
			return;
		CubeBuilder cu = new CubeBuilder(olapInfo);
		try {
			// The SQL override applies only when the builder reports append mode and strSQL is
			// non-empty; createCube runs in every case.
			if (cu.checkAppend()) {
				if (null != strSQL && strSQL.length() > 0) {
					cu.setSQL(strSQL);
				}
			}
			cu.createCube(this.reportParams);
		} catch (Exception e) {
			// createCube has printed it; the caller learns that the cube is missing.
			throw e;
		}
	}




	/**
	 * Creates the cube for a task, using its update SQL when appending.
	 */
	public void CreateTaskCube(MaxOLAPTaskInfoFace taskInfo) throws Exception {
		// Unlike CreateCube, this ignores selfCreate and always builds.
		CubeBuilder cu = new CubeBuilder(olapInfo);
		try {
			String strSQL = taskInfo.getUpdateSQL();
			if (cu.checkAppend()) {
				if (null != strSQL && strSQL.length() > 0) {
					cu.setSQL(strSQL);
				}
			}
			cu.createCube(this.reportParams);
		} catch (Exception e) {
			throw e;
		}
	}




	/**
	 * Builds the ID from the current milliseconds plus three digits of a random double; with
	 * 1234567890123 ms and 0.48213…, substring(2,5) skips "0." and gives "1234567890123482".
	 */
	private void initInstanceId() {
		String m_instanceid = (new StringBuffer((new Long(System
				.currentTimeMillis())).toString())).append(
				(new Double(Math.random())).toString().substring(2, 5))
				.toString();
		String srcinstanceid = this.olapInfo.getInstanceID();
		// A non-empty existing ID is kept, so selecting the same OLAP again does not change it.
		if ((srcinstanceid != null) && (srcinstanceid.length() > 0))
			return;
		this.olapInfo.setInstanceID(m_instanceid);
	}




	/**
	 * runEngine casts this stream back to ByteArrayOutputStream, so it must stay that type.
	 */
	private OutputStream createOutputStream() throws Exception {
		return new ByteArrayOutputStream();
	}




	/**
	 * Paths that are missing or are not plain files are skipped, so the zip just lacks that entry.
	 * Bytes are copied in 4096-byte chunks, and the next putNextEntry or close ends the entry.
	 */
	private void addFileToZip(String fileName, String entryName,
			ZipOutputStream zos) throws Exception {
		File file = new File(fileName);
		if (!file.exists()) {
			return;
		}
		if (!file.isFile()) {
			return;
		}
		byte[] data = new byte[4096];
		ZipEntry entry = null;
		InputStream fis = new FileInputStream(file);
		entry = new ZipEntry(entryName);
		zos.putNextEntry(entry);
		int count;
		while ((count = fis.read(data)) != -1) {
			zos.write(data, 0, count);
		}
		fis.close();
	}




	/**
	 * Appends the viewer language from the report server settings, read fresh on each call.
	 */
	private void appendReportLanguage(StringBuffer cmdstring) throws Exception {
		MaxProjectsConfigFace pc = ProjectsConfigManager.getInstance();
		MaxReportServerFace psi = pc.getReportServerInfo();
		String report_Language = psi.getViewerLanguage();
		cmdstring.append(report_Language);
	}




	/**
	 * Only names with this prefix are kept, and a later call replaces the earlier value.
	 */
	public void addControlParam(String sName, String sValue) {
		if (sName.startsWith("report_control_sql_map")) {
			this.sqlMap = sValue;
		}
	}




	/**
	 * Resets resultData, then writes command_olap.xml, the style file, the OLAP XML and each model
	 * file into zos in that order. Any failure comes back as a localized olapengine.exec.error
	 * message. It returns true whenever it does not throw.
	 */
	protected boolean execOlapEngine(ZipOutputStream zos) throws Exception {
		this.resultData = new ByteArrayOutputStream();
		MaxCommandData commanddata = new MaxCommandData();
		commanddata.createCommandData();
		commanddata.setCommandParamValue("InstanceID",
				this.olapInfo.getInstanceID());
		commanddata.setCommandParamValue(
				"ProjectName", this.olapInfo
						.getProject().getName());
		commanddata.setCommandParamValue("OLAPName",
				this.olapInfo.getName());
		commanddata.setCommandParamValue("CubName",
				this.olapInfo.getCubName());
		commanddata.setCommandParamValue("OLAPFileName",
				this.olapInfo.getABSFileName());
		commanddata.setCommandParamValue("BackName",
				new String(AppConfig.Max_POMessage));
		if ((this.viewMapName != null) && (this.viewMapName.length() > 0)) {
			commanddata.setCommandParamValue(
					"viewMapName",
					this.viewMapName);
		} else if (this.viewMapIndex > 0) {
			commanddata.setCommandParamValue(
					"viewMapIndex", String
							.valueOf(this.viewMapIndex));
		}
		// Server and project details are sent as their XML text through the encoding setter,
		// unlike the plain values above.
		commanddata.setEncodeCommandParamValue(
				"ServerInfo",
				AppConstants.maxProjectsConfig.getReportServerInfo().toXML(
						null).toString());
		commanddata.setEncodeCommandParamValue(
				"ProjectInfo", this.olapInfo
						.getProject().toXML(null).toString());
		StringBuffer commanddatastring = new StringBuffer();
		commanddatastring.append(commanddata.resultCommandDataString());
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The command text is written as UTF-8.
			bos.write(commanddatastring.toString().getBytes("utf-8"));
			ByteArrayInputStream ips = new ByteArrayInputStream(bos
					.toByteArray());
			ZipEntry entry = new ZipEntry("command_olap.xml");
			zos.putNextEntry(entry);
			byte[] data = new byte[4096];
			int count;
			while ((count = ips.read(data)) != -1) {
				zos.write(data, 0, count);
			}
			ips.close();
			// Web path, config home and file name are joined with no separator, so the config home
			// value must carry its own separators.
			String stylename = new StringBuffer(String
					.valueOf(AppConfig.Max_REAL__WEB_PATH)).append(
					AppConfig.Max_CONFIG__HOME).append(
					"olapstyle.xml").toString();
			addFileToZip(stylename,
					"olapstyle.xml", zos);
			String olapxmlfilename = this.olapInfo.getOLAPFileName();
			// The entry name is the absolute file name plus ".xml", so "cube1" becomes
			// "cube1.xml".
			String aolapxmlfilename = new StringBuffer(String.valueOf(this.olapInfo.getABSFileName())).append(".xml").toString();
			// With selfCreate off, the cube is built here only when its file is missing or instant
			// run is set; a failure keeps only the message.
			if (!this.selfCreate) {
				try {
					File cubFile = new File(this.olapInfo.getCubFileName());
					if ((!cubFile.exists()) || (this.olapInfo.getInstantRun())) {
						CubeBuilder cu = new CubeBuilder(this.olapInfo);
						cu.setSQLMap(sqlMap);
						cu.createCube(this.reportParams);
					}
				} catch (Exception ex) {
					throw new Exception(ex.getMessage());
				}
			}
			addFileToZip(olapxmlfilename,aolapxmlfilename, zos);
			MaxAnalyModelFace[] mmps_array = this.olapInfo.getAnalyModelArray();
			// Each model file goes in under its absolute name plus ".mmp"; missing files are
			// skipped.
			for (int i = 0; i < mmps_array.length; i++) {
				String mmpfilename = mmps_array[i].getAnalyFileName();
				String amp_mmpfilename = new StringBuffer(String
						.valueOf(mmps_array[i].getABSFileName())).append(
						".mmp").toString();
				addFileToZip(mmpfilename, amp_mmpfilename, zos);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new Exception(this.messages.getMessage("olapengine.exec.error",
					this.olapInfo.getProject()
							.getName(), this.olapInfo.getName(), ex
							.getMessage()));
		}
		return true;
	}




	/**
	 * A null ex gives an empty error entry. Errors inside are swallowed, so the method never
	 * throws.
	 */
	public void setErrorMessage(Exception ex) {
		ByteArrayOutputStream olapResultData = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(olapResultData);
		StringBuffer sbexceptioin = new StringBuffer("");
		if (ex != null) {
			sbexceptioin.append(ex.getMessage());
		}
		try {
			ZipEntry entry = new ZipEntry(
					"olapexceptioin.data");
			zos.putNextEntry(entry);
			zos.write(sbexceptioin.toString().getBytes("utf-8"));
			sbexceptioin = new StringBuffer("");
			appendReportLanguage(sbexceptioin);
			entry = new ZipEntry(
					"reportlanguage.data");
			zos.putNextEntry(entry);
			zos.write(sbexceptioin.toString().getBytes("utf-8"));
			zos.close();
			this.resultData = new ByteArrayOutputStream();
			// The zip bytes are encrypted together with their length and Base64-encoded into the
			// new resultData.
			OutputStream os = new Base64.OutputStream(this.resultData, Base64.ENCODE);
			os.write(StringHelper2.EncryptData(olapResultData.toByteArray(),
					olapResultData.size()));
			os.close();
			this.resultData.close();
		} catch (Exception ex2) {
		}
	}




	/**
	 * Writes each parameter as its key, a newline, the unbroken Base64 of its UTF-8 value, and a
	 * newline; region=north gives "region\nbm9ydGg=\n". Null values are skipped, and if UTF-8
	 * fails the platform charset is used.
	 */
	private void appendUseParams(StringBuffer cmdstring) {
		Enumeration en = this.reportParams.propertyNames();
		while (en.hasMoreElements()) {
			String key = (String) en.nextElement();
			String value = this.reportParams.getProperty(key);
			if (value == null || value.length()<0) {
				continue;
			}
			cmdstring.append(key);
			cmdstring.append("\n");
			try {
				cmdstring.append(Base64.encodeBytes(value.getBytes("UTF-8"),
						Base64.DONT_BREAK_LINES));
			} catch (Exception e) {
				cmdstring.append(Base64.encodeBytes(value.getBytes(),
						Base64.DONT_BREAK_LINES));
			}
			cmdstring.append("\n");
		}
	}




	/**
	 * After execOlapEngine, appends reportlanguage.data and useparams.data, then encrypts and
	 * Base64-encodes the zip into resultData. Counter slot 0 goes up at start and down on success
	 * or a ReportException; any other exception lowers slot 1.
	 */
	private void runEngine() throws Exception {
		OutputStream os = createOutputStream();
		ZipOutputStream zos = new ZipOutputStream(os);
		try {
			// mark an engine run as started
			this.controlConfig.add(0, 1);
			execOlapEngine(zos);
			StringBuffer sbexceptioin = new StringBuffer("");
			appendReportLanguage(sbexceptioin);
			ZipEntry entry = new ZipEntry(
					"reportlanguage.data");
			zos.putNextEntry(entry);
			zos.write(sbexceptioin.toString().getBytes("utf-8"));
			StringBuffer useparamsBuffer = new StringBuffer("");
			appendUseParams(useparamsBuffer);
			ZipEntry userparams_entry = new ZipEntry("useparams.data");
			zos.putNextEntry(userparams_entry);
			zos.write(useparamsBuffer.toString().getBytes("utf-8"));
			zos.close();
			os.close();
			// Valid only because createOutputStream returns a ByteArrayOutputStream.
			ByteArrayOutputStream olapResultData = (ByteArrayOutputStream) os;
			os = new Base64.OutputStream(this.resultData, Base64.ENCODE);
			os.write(StringHelper2.EncryptData(olapResultData.toByteArray(),
					olapResultData.size()));
			os.close();
			this.resultData.close();
			// mark the engine run as finished
			this.controlConfig.add(0, -1);
			// The success message is printed only when high tracing is on.
			if (ReportPrinter.traceHigh) {
				ReportPrinter.printMessage(this.messages.getMessage("olapengine.exec.sucess",
						this.olapInfo.getDisplayname()));
			}
		} catch (ReportException ex) {
			this.controlConfig.add(0, -1);
			throw new Exception(this.messages.getMessage("olapengine.exec.error",
					this.olapInfo.getProject()
							.getName(), this.olapInfo.getName(), ex
							.getMessage()));
		} catch (Exception ex) {
			this.controlConfig.add(1, -1);
			throw new Exception(ex.getMessage());
		}
	}




	/**
	 * Passes null code types, so values go through CodeTran without a chosen conversion.
	 */
	public void loadParamsFromRequest(HttpServletRequest req) {
		this.loadParamsFromRequest(req, null, null);
	}




	/**
	 * Each value of a parameter is converted with CodeTran, and the results are joined with
	 * commas, so "a" and "b" give "a,b". A parameter with no values is stored as null, and errors
	 * from setParamValue are ignored.
	 */
	public void loadParamsFromRequest(HttpServletRequest req,
			String scrCodeType, String decCodeType) {
		String paramValue = null;
		Enumeration names = req.getParameterNames();
		while (names.hasMoreElements()) {
			String paramName = (String) names.nextElement();
			if (paramName == null) {
				continue;
			}
			String[] paramValues = req.getParameterValues(paramName);
			paramValue = null;
			if (paramValues != null) {
				for (int i = 0; i < paramValues.length; i++) {
					String str_value = paramValues[i];
					str_value = StringHelper2.CodeTran(str_value,
							scrCodeType, decCodeType);
					if (paramValue == null) {
						paramValue = str_value;
					} else {
						paramValue = new StringBuffer(String
								.valueOf(paramValue)).append(",").append(
								str_value).toString();
					}
				}
			}
			try {
				this.setParamValue(paramName, paramValue);
			} catch (Exception ex) {
			}
		}
	}




	/**
	 * Ignored until an OLAP is selected; otherwise stored in reportParams.
	 */
	public void setParamValue(String paramName, String paramValue) {
		if (this.olapInfo == null) {
			return;
		}
		this.reportParams.putParam(paramName, paramValue);
	}




	/**
	 * Searches dimension sources before measure sources, and the first non-null value wins; any
	 * exception gives null.
	 */
	public String getParamValue(String paramName, boolean isOriginal) {
		if (this.olapInfo == null) {
			return null;
		}
		String value = null;
		try {
			MaxRootDataSourceFace[] dsArray = this.olapInfo.getDimSourceArray();
			for (int i = 0; i < dsArray.length; i++) {
				value = getParamFromSource(dsArray[i], paramName, isOriginal);
				if (value != null) {
					return value;
				}
			}
			dsArray = this.olapInfo.getMeasSourceArray();
			for (int i = 0; i < dsArray.length; i++) {
				value = getParamFromSource(dsArray[i], paramName, isOriginal);
				if (value != null) {
					return value;
				}
			}
		} catch (Exception ex) {
			return null;
		}
		return null;
	}




	/**
	 * Only custom-parameter sources count; the name match ignores case and skips parameters
	 * flagged isNotEdit. The value comes from the parameter together with the stored request
	 * value.
	 */
	private String getParamFromSource(MaxRootDataSourceFace ds,
			String paramName, boolean isOriginal) {
		MaxCustomParamsSourceFace cps = null;
		if(ds!=null && ds instanceof MaxCustomParamsSourceFace)
		{
			cps=(MaxCustomParamsSourceFace)ds;
		}
		if (cps == null) {
			return null;
		}
		try {
			MaxParamBaseFace[] params = cps.getParamArray();
			for (int i = 0; i < params.length; i++) {
				if (params[i].getName().equalsIgnoreCase(paramName)
						&& !params[i].isNotEdit()) {
					return params[i].getValue(isOriginal,
							this.reportParams.getParamToString(paramName));
				}
			}
		} catch (Exception ex) {
			return null;
		}
		return null;
	}




	public void execOLAPEngine() throws Exception {
		runEngine();
	}




	/**
	 * Each call wraps a new stream over a copy of the bytes, so request and session each get the
	 * whole result.
	 */
	public void publishRequest(HttpServletRequest request) {
		ByteArrayInputStream olapdata = new ByteArrayInputStream(this.resultData
				.toByteArray());
		request.setAttribute("max2005.olaprun.resultdata", olapdata);
	}




	public void publishSession(HttpSession session) {
		ByteArrayInputStream olapdata = new ByteArrayInputStream(this.resultData
				.toByteArray());
		session.setAttribute("max2005.olaprun.resultdata", olapdata);
	}




	/**
	 * A null project name makes setOLAP search every project.
	 */
	public void setOLAP(String olapName) throws Exception {
		this.setOLAP(null, olapName);
	}




	private MaxOLAPInfoFace findOlapInfo(MaxProjectFace rpInfo, String olapName)
			throws Exception {
		MaxOLAPInfoListFace rplist = rpInfo.getOLAPInfoList();
		return rplist.findOLAPInfo(olapName);
	}




	/**
	 * An empty project name counts as null. Then projects are searched in array order, and the
	 * first that has the OLAP wins; otherwise only the named project is searched. If nothing is
	 * found, it throws project.cannot.find.report.
	 */
	public void setOLAP(String projectName, String olapName) throws Exception {
		if (olapName == null || olapName.length() <= 0) {
			throw new Exception(this.messages.getMessage(
					"project.olapname.is.null"));
		}
		MaxOLAPInfoFace olapInfo = null;
		if (projectName != null && projectName.length() <= 0) {
			projectName = null;
		}
		MaxProjectFace rpInfo = null;
		if (projectName == null) {
			MaxProjectFace[] projects = this.projectsManager
					.getProjectArray();
			for (int i = 0; i < projects.length; i++) {
				rpInfo = projects[i];
				olapInfo = this.findOlapInfo(rpInfo, olapName);
				if (olapInfo != null) {
					break;
				}
			}
		} else {
			rpInfo = this.projectsManager.getProject(projectName);
			olapInfo = this.findOlapInfo(rpInfo, olapName);
		}
		if (olapInfo == null) {
			throw new Exception(this.messages.getMessage("project.cannot.find.report",
					projectName, olapName));
		}
		this.setOLAP(olapInfo);
	}




	/**
	 * The field is assigned before the null check, so after the exception olapInfo is null.
	 */
	public void setOLAP(MaxOLAPInfoFace olapinfo) throws Exception {
		this.olapInfo = olapinfo;
		if (this.olapInfo == null) {
			throw new Exception(this.messages.getMessage(
					"project.olapname.is.null"));
		}
		this.initInstanceId();
	}




	/**
	 * Returns the live stream; the next run or error replaces it.
	 */
	public ByteArrayOutputStream getResultData() {
		return this.resultData;
	}




	public void setViewMap(String viewMapName) {
		this.viewMapName = viewMapName;
	}




	public void setViewMap(int viewMapIndex) {
		this.viewMapIndex = viewMapIndex;
	}




	/**
	 * Decides which of CreateCube and execOlapEngine builds the cube.
	 */
	public void setSelfCreate(boolean autoCreate) {
		this.selfCreate = autoCreate;
	}
}
