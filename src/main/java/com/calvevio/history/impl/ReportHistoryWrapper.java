/*
 * Wraps a stored report history record and turns it into run output that a web page can pick up.
 * The constructor takes the record, and most getters and setters pass straight through to it.
 * execHistoryEngine reads the saved file. For his-type 0 or 2 it buffers the bytes in memory; for
 * type 1 it copies them to a temp file and marks the history ID in ReportCache. publishRequest or
 * publishSession then stores either a stream over the buffer or the history ID under one fixed
 * attribute key, so execHistoryEngine must run first.
 */
package com.calvevio.history.impl;

import com.maxcontrol.maxhistory.TmaxHistory;
import com.calvevio.config.MaxReportHistoryConfigFace;
import com.calvevio.history.MaxHistoryFace;
import com.app.database.ReportCache;
import com.torvemex.util.AppConstants;
import com.torvemex.util.AppConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 *历史实例
 */
public class ReportHistoryWrapper implements MaxHistoryFace {
	/**
	 * Starts empty, so publishing a file type before execHistoryEngine exposes zero bytes.
	 */
	private ByteArrayOutputStream resultBuffer = new ByteArrayOutputStream(); //执行的结果数据
	/**
	 * Stays null after the no-argument constructor, and then every delegating method throws
	 * NullPointerException.
	 */
	private TmaxHistory history = null;
	private String projectName = null;
	private String reportName = null;

	public ReportHistoryWrapper() {
	  }
	  public ReportHistoryWrapper( TmaxHistory _history, String projectName,String reportName)
	  {
	     history = _history;
	     this.projectName = projectName;
	     this.reportName = reportName;
	  }

	public String getName() {
		return history.getName();
	}

	public void setName(String name) {
		history.setName(name);
	}

	public Calendar getHistoryTime() {
		return history.getHistoryTime();
	}

	public String getHistoryTimeString() {
	    // Uses a long date with a medium time in the default locale, so the text differs between
	    // server locales.
	    DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG
	                                        , DateFormat.MEDIUM);
		return df.format(getHistoryTime().getTime());
	}

	public void setHistoryTime(Calendar historyTime) {
		history.setHistoryTime(historyTime);
	}
	public String getDescriptionText() {
		return history.getDescriptionText();
	}
	public void setDescriptionText(String descriptionText) {
		history.setDescriptionText(descriptionText);
	}
	public int getType() {
		return history.getType();
	}
	public void setType(int type) {
		history.setType(type);
	}

	public String getFileName() {
		return history.getFileName();
	}

	public void setFileName(String fileName) {
		history.setFileName(fileName);
	}

	public String getHistoryID() {
		return history.getHistoryID();
	}
	public void setHistoryID(String historyID) {
		history.setHistoryID(historyID);
	}
	public int getHisType() {
		return history.getHisType();
	}

	public void setHisType(int value) {
		history.setHisType(value);
	}
    /**
     * 执行历史引擎
     */
	public void execHistoryEngine()  throws Exception {
		MaxReportHistoryConfigFace hisConfig = AppConstants.maxProjectsConfig.getReportHistoryConfig();
		StringBuffer strFileName = new StringBuffer();
		// Joins the two strings with no separator, so the configured real path must end with one,
		// e.g. "/data/his/" + "r1.dat" gives "/data/his/r1.dat".
		strFileName.append(hisConfig.getRealPath())
			.append(this.getFileName());
		String filePath = strFileName.toString();

		// 0 and 2 load into memory, and 1 copies to a temp file; any other value does nothing
		// here.
		int iCacheType = getHisType();

		//以文件方式加载
		if(iCacheType == 0 ||
			iCacheType == 2	){
			FileInputStream myInput = new FileInputStream(filePath);
			// Replaces the buffer on each run so repeated calls don't pile up old bytes.
			resultBuffer = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = myInput.read(buffer)) != -1){
				resultBuffer.write(buffer, 0, len);
			}
			myInput.close();
			if (iCacheType == 0)
			{
				// Only type 0 gets the designer tag appended after the file bytes, as UTF-8; type
				// 2 keeps the file bytes unchanged.
				resultBuffer.write(AppConfig.Max_ReportHistory_DesignerTag.getBytes("UTF-8"));
			}
			resultBuffer.close();
		}
		//以缓存NULL方式加载
		if(iCacheType == 1){
			try {
			    byte[] bytes = new byte[4096];
			    int length;
	            // The temp name comes from ReportCache for this history ID, so readers can find
	            // the copy from the ID alone.
	            String tempFile = new StringBuffer().append(AppConfig.Max_REAL__WEB_PATH)
	            							.append(AppConfig.Max_TEMP_HOME).append(ReportCache.getFileName(history.getHistoryID()))
	            							.toString();
			    FileInputStream srcFile = new FileInputStream(filePath);
			    FileOutputStream desFile = new FileOutputStream(tempFile);
			    while((length = srcFile.read(bytes)) != -1)
			    {
			        desFile.write(bytes, 0, length);
			    }
			    srcFile.close();
			    desFile.close();
			}
			catch(Exception e)
			{
				// a failed copy reaches the caller, and the history ID is not marked in the cache
				throw e;
			}
			ReportCache.putNULL(history.getHistoryID());
		}
	}

	public void publishRequest(HttpServletRequest request)
	{
		// Must use the same rule as execHistoryEngine, so that types 0 and 2 publish the buffered
		// bytes.
		boolean isFileType = (history.getHisType() == 0 ||
					  history.getHisType() == 2);
		if (isFileType)
		{
	       // Each call wraps a fresh stream over a copy of the buffer, so repeated publishes each
	       // start at byte zero.
	       ByteArrayInputStream input = new ByteArrayInputStream(resultBuffer.
	                                                             toByteArray());
	       request.setAttribute("max2005.reportrun.resultdata", input);
		}
		else //检索型缓冲文件的方式输出
		{
	       // Other types publish only the ID, and the reader resolves the temp file through
	       // ReportCache.
	       request.setAttribute("max2005.reportrun.resultdata", history.getHistoryID());
		}
	}
	public void publishSession(HttpSession session)
	{
		boolean isFileType = (history.getHisType() == 0 ||
					  history.getHisType() == 2);
		if (isFileType)
		{
	         ByteArrayInputStream input = new ByteArrayInputStream(resultBuffer.
                 toByteArray());
	         // Uses the same key as the request attribute, so readers need not know which scope
	         // was used.
	         session.setAttribute("max2005.reportrun.resultdata", input);
		}

		else //检索型缓冲文件的方式输出
		{
	           session.setAttribute("max2005.reportrun.resultdata", history.getHistoryID());
		}
	}

	public ByteArrayOutputStream getHistoryData()
	{
		// Returns the live buffer, not a copy, so writes through it change what later publishes
		// expose.
		return resultBuffer;
	}
	public String getProjectName() {
		return projectName;
	}
	public String getReportName() {
		return reportName;
	}
	public void setTypeID(String typeID) {
		history.setTypeID(typeID);
	}
	public String getTypeID() {
		return history.getTypeID();
	}

	public void setDataFiles(String dataFiles) {
		history.setDataFile(dataFiles);
	}
	public String getDataFiles(){
		return history.getDataFile();
	}
}
