/*
 * Keeps a map of report engines and runs them all into one zip archive, which is then encrypted
 * and Base64-encoded into an in-memory result buffer. Reports are found by name across projects,
 * wrapped in engines and registered with this manager as their owner. After a run, or after
 * setErrorMessage builds an archive holding only error text, the buffer can be saved as a history
 * file or handed to a request or session as an input stream. Each run or error report replaces the
 * previous buffer.
 */
package com.report.engine;

import com.garlevik.Base64;
import com.calvevio.MaxProjectFace;
import com.calvevio.MaxProjectsManagerFace;
import com.calvevio.MaxReportEngineManagerFace;
import com.calvevio.config.MaxReportHistoryConfigFace;
import com.calvevio.history.MaxHistoryFace;
import com.calvevio.history.MaxHistoryManagerFace;
import com.calvevio.report.MaxReportEngineFace;
import com.calvevio.report.MaxReportInfoFace;
import com.calvevio.report.MaxReportInfoListFace;
import com.torvemex.util.AppConstants;
import com.torvemex.util.StringHelper2;
import com.torvemex.util.AppConfig;
import com.welvoLio.components.ProjectManager;
import com.calvevio.history.impl.ReportHistoryManager;
import com.components.util.FieldMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ReportEngineManager implements MaxReportEngineManagerFace , Serializable{
	
	private static final long SERIAL_VERSION = 52156419672665690L;

	/**
	 * Keyed by engine ID, while getReportEngine looks up a lower-cased "project_report" key, so a
	 * lookup succeeds only when an engine's ID has that exact form.
	 */
	private FieldMap engineMap = new FieldMap();
	
	private MaxProjectsManagerFace projectsManager = ProjectManager.getInstance();

	/**
	 * Holds only the latest encoded output and is read by getResultData, cacheEngineData and both
	 * publish methods.
	 */
	private ByteArrayOutputStream resultBuffer = new ByteArrayOutputStream();
	
	/**
	 * Separate from engineMap and filled only by addInEngine, which keeps IDs free of duplicates.
	 */
	private Vector engineNames = new Vector();
	
	public void insertReport(String reportName) throws Exception {
		// A null project name makes the search cover every project.
		insertReport(null,reportName);
	}

	public void insertReport(MaxReportInfoFace reportInfo) throws Exception {
		ReportEngine reportEngine = new ReportEngine(reportInfo);
		insertReportEngine(reportEngine);
	}
	
	public void insertReport(String projectName, String reportName) throws Exception {
		if ((reportName == null) || (reportName.length() <= 0)) {
			throw new Exception("reportName is null.");
		}
		MaxReportInfoFace report = null;
		// An empty project name is treated like null, so every project is searched.
		if (projectName != null && projectName.length() <= 0) projectName = null;
		MaxProjectFace project = null;
		if (projectName == null) {
			MaxProjectFace[] projects = projectsManager.getProjectArray();
			// The first project in array order whose report list has the name wins; with zero
			// projects the report stays null and the exception below is thrown.
			for (int i=0; i<projects.length; i++) {
				project = projects[i];
				report = findReport(project, reportName);
				if (report != null) break;
			}
		} else {
			project = projectsManager.getProject(projectName);
			report = findReport(project, reportName);
		}
		
		if (report != null) {
			insertReport(report);
		} else {
			throw new Exception("can not find report("+reportName+") in project("+projectName+")");
		}
	}
	
	private MaxReportInfoFace findReport(MaxProjectFace project, 
			                             String reportName) throws Exception {
		
		MaxReportInfoListFace reportInfoList = project.getReportInfoList();
		return reportInfoList.findReportInfo(reportName);
	}
	
	public MaxReportEngineFace getReportEngine(String projectName,
			                                   String reportName) {
		if ((projectName == null) || (reportName == null))
			return null;
		// For example, project "Sales" and report "Q1" give the key "sales_q1".
		String key = projectName+"_"+reportName;
		
		key = key.toLowerCase();
		return (MaxReportEngineFace)engineMap.get(key);
	}
	
	public void insertReportEngine(MaxReportEngineFace engine) {
		// Only ReportEngine instances are accepted, since the cast throws otherwise; an engine
		// with an existing ID replaces the earlier one.
		ReportEngine reportEngine  = (ReportEngine)engine;
		reportEngine.engineManager = this;
		this.engineMap.put(engine.getEngineID(), engine);
	}

	private OutputStream createBuffer() throws Exception {
		return new ByteArrayOutputStream();
	}

	public boolean execReportEngineManager(String name, String description)
			throws Exception {
		
		return false;
	}

	public boolean execReportEngineManager() throws Exception {
		// A fresh buffer keeps repeated runs from appending to earlier output.
		resultBuffer = new ByteArrayOutputStream();
		// The cast further down depends on createBuffer returning a ByteArrayOutputStream.
		OutputStream outputStream = createBuffer();
		ZipOutputStream zipOutputStream = new ZipOutputStream(outputStream);
		Iterator iterator = this.engineMap.values().iterator();
		ReportEngine reportEngine = null;
		// Each engine writes its entries into the one shared zip stream, in the map's iteration
		// order.
		while(iterator.hasNext()){
			reportEngine = (ReportEngine)iterator.next();
			reportEngine.execReportEngine(zipOutputStream);
		}
		// Closing finishes the archive so its bytes are complete before they are encrypted.
		zipOutputStream.close();
		
		//모든 엔진의 압축된 결과를 암호화하고
		//Base64로 인코딩하여 resultBuffer에 기록한다.
		ByteArrayOutputStream bufbyte = (ByteArrayOutputStream)outputStream;
		OutputStream outcode = new Base64.OutputStream(resultBuffer, 1);
		outcode.write(StringHelper2.EncryptData(bufbyte.toByteArray(),bufbyte.size()));
		outcode.close();
		resultBuffer.close();
		
		return true;
	}
	
	public boolean checkInEngine(String EngineID)
	{
		// Reflects only IDs added through addInEngine, not the engines registered in engineMap.
		return engineNames.contains(EngineID);
	}
	
	public void addInEngine(String EngineID)
	{
		boolean flag = engineNames.contains(EngineID);
		if(flag == false)
		{
			engineNames.add(EngineID);
		}
	}
	
	public ByteArrayOutputStream getResultData(){
		return resultBuffer;
	}

	public void cacheEngineData(String name, String description){
		MaxHistoryManagerFace historyManager = ReportHistoryManager.getInstance();
		MaxHistoryFace history = null;

		if (name == null) {
			name = "reportEngineManager";
		}
		if (description == null) {
			description = "save engineManagerData";
		}
		try {
			// If no history entry can be created, the method returns without writing a file.
			history = historyManager.addNewHistory(AppConfig.Max_EngineManager_History,AppConfig.Max_EngineManager_History);
		} catch (Exception e) {
			history = null;
		}
		if(history == null){
			return;
		}
		// The name is prefix, current millis, three digits of the random fraction, then suffix;
		// millis 1000 and random 0.12345 give prefix + "1000123" + suffix.
		String fileName = AppConfig.Max_ReportHistory_FileBegin + new Long(System.currentTimeMillis()).toString() + new Double(Math.random()).toString().substring(2,5)+ AppConfig.Max_History_FileEnd;
		history.setName(name);
		history.setDescriptionText(description);
		history.setFileName(fileName);
		try {
			MaxReportHistoryConfigFace history_config = AppConstants.maxProjectsConfig.getReportHistoryConfig();
			// The configured real path is joined to the file name by plain concatenation.
			FileOutputStream file_stream = new FileOutputStream(history_config.getRealPath() + fileName);
			file_stream.write(resultBuffer.toByteArray());
			file_stream.close();
			// The history list is saved only after the file has been written.
			historyManager.saveHistorysConfig();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Produces the same zip, encrypt and Base64 format as a run, but with one entry holding the
	 * error text; a null exception yields an empty entry.
	 */
	public void setErrorMessage(Exception e){
		ByteArrayOutputStream bufferOutputStream = new ByteArrayOutputStream();
		ZipOutputStream zipOutputStream = new ZipOutputStream(bufferOutputStream);
		resultBuffer = new ByteArrayOutputStream();

		StringBuffer errorText = new StringBuffer();
		if(e != null){
			errorText.append("report engine run error:");
			errorText.append(AppConstants.LINE_SEPARATOR);
			errorText.append(e.getMessage());
		}
		try {
			ByteArrayOutputStream fileOutputStream = new ByteArrayOutputStream();
			byte[] data = errorText.toString().getBytes("utf-8");
			fileOutputStream.write(data);
			
			ByteArrayInputStream fileInputStream = new ByteArrayInputStream(fileOutputStream.toByteArray());
			ZipEntry zipEntry = new ZipEntry("reportexceptioin.data");
			zipOutputStream.putNextEntry(zipEntry);
			byte[] buffer = new byte[1024];
			int len;
			// Copies the text into the zip entry in chunks of up to 1024 bytes.
			while((len=fileInputStream.read(buffer))!=-1){
				zipOutputStream.write(buffer, 0, len);
			}
			fileInputStream.close();
			zipOutputStream.close();

			OutputStream base64_outputstream = new Base64.OutputStream(resultBuffer, 1);
			base64_outputstream.write(StringHelper2.EncryptData(bufferOutputStream.toByteArray(),bufferOutputStream.size()));
			base64_outputstream.close();
			resultBuffer.close();
		} catch (Exception e1) {
			e.printStackTrace();
		}
	}
	
	public void publishRequest(HttpServletRequest request)
	{
		// toByteArray gives a copy, so a later run does not change the stream already published.
		ByteArrayInputStream bis = new ByteArrayInputStream(resultBuffer.toByteArray());
		request.setAttribute("max2005.reportrun.resultdata",bis);
	}
	
	public void publishSession(HttpSession session)
	{
		// Uses the same attribute name as publishRequest, so readers find the result the same way
		// in either scope.
		ByteArrayInputStream bis = new ByteArrayInputStream(resultBuffer.toByteArray());
		session.setAttribute("max2005.reportrun.resultdata", bis);
	}
	
}
