/*
 * Keeps track of the paged data files of one report run, stored under the web temp directory as
 * prefix + suffix + "_" + page + ".data" for pages 1 to lastPageNo. The writer updates the page
 * count and flags, and readers look up page files by number. In run type 0, pages are deleted one
 * at a time and all of them are deleted by clearDataFile. In any higher run type, clearDataFile
 * first zips the pages into the history directory and records the archive in the report history,
 * and it deletes them only if that succeeds.
 */
package com.elriLix.export;

import com.calvevio.config.MaxReportHistoryConfigFace;
import com.calvevio.history.MaxHistoryFace;
import com.calvevio.history.MaxHistoryManagerFace;
import com.torvemex.util.FileZipper;
import com.torvemex.util.AppConstants;
import com.torvemex.util.AppConfig;
import com.calvevio.history.impl.ReportHistoryManager;

import java.io.File;

/**
 * 数据文件集合管理
 *
 */
public class ReportDataFiles {

	private String filePrefix = null;//文件名
	
	private String fileSuffix = null;//文件名
	
	/**
	 * Pages are numbered from 1, so 0 means no page has been written yet.
	 */
	private int lastPageNo = 0;//最后页号
	
	private boolean writeOver = true;//写完标识
	
	private boolean clientOver = true;//客户访问完标识
	
	private long lastTime = 0;//最后访问时间
	
	/**
	 * Zero means temporary; any positive value keeps the page files so that clearDataFile can
	 * archive them.
	 */
	private int runType = 0;//运行模式（是否设置永久保存）
	
	private String projectName = null;//项目名称
	
	private String reportName = null;//报表名称
	
	/**
	 * 初始化
	 */
	public ReportDataFiles(){}
	
	public ReportDataFiles(String filePrefix,String fileSuffix){
		this.filePrefix = filePrefix;
		this.fileSuffix = fileSuffix;
	}
	
	public boolean isWriteOver(){
		return writeOver;
	}
	
	public int getLastPageNO(){
		return lastPageNo;
	}
	
	public boolean isClientOver(){
		return clientOver;
	}
	
	public long getLastTime(){
		return lastTime;
	}

	public int getRunType(){
		return runType;
	}
	
	public String getProjectName(){
		return projectName;
	}
	
	public String getReportName(){
		return reportName;
	}
	
	public void setWriteOver(boolean writeOver){
		this.writeOver = writeOver;
	}
	
	public void setLastPageNO(int lastPageNo){
		this.lastPageNo = lastPageNo;
	}
	
	public void setClientOver(boolean clientOver){
		this.clientOver = clientOver;
	}
	
	public void setLastTime(long lastTime){
		this.lastTime = lastTime;
	}
	
	public void setRunType(int runType){
		this.runType = runType;
	}
	
	public void setProjectName(String projectName){
		this.projectName = projectName;
	}
	
	public void setReportName(String reportName){
		this.reportName = reportName;
	}
	
	public boolean checkIsLastPage(int pageNo){
		// A page at or beyond the last known page counts as last; with lastPageNo still 0, every
		// non-negative page does.
		if(pageNo>=this.lastPageNo){
			return true;
		}
		return false;
	}
	
	/**
	 * For prefix "rpt", suffix "A1" and page 3, this looks for <web path><temp home>rptA1_3.data.
	 * It returns null when the page is beyond lastPageNo or the file does not exist.
	 */
	public String getDataFileName(int pageNo){
		if(pageNo>lastPageNo){
			return null;
		}
		String filePath = new StringBuffer(String.valueOf(AppConfig.Max_REAL__WEB_PATH)).append(AppConfig.Max_TEMP_HOME).append(filePrefix).append(fileSuffix).append("_").append(pageNo).toString();
		filePath = new StringBuffer(filePath).append(".data").toString();
		File dataFile = new File(filePath);
		if(dataFile.exists()){
			return filePath;
		}
		return null;
	}
	
	/**
	 * Builds the same path as getDataFileName but without the lastPageNo check, and silently skips
	 * files that are absent.
	 */
	private void deletePageFile(int pageNo){
		String filePath = new StringBuffer(String.valueOf(AppConfig.Max_REAL__WEB_PATH)).append(AppConfig.Max_TEMP_HOME).append(filePrefix).append(fileSuffix).append("_").append(pageNo).toString();
		filePath = new StringBuffer(filePath).append(".data").toString();
		File dataFile = new File(filePath);
		if(dataFile.exists()){
			dataFile.delete();
		}
	}
	
	public void removeDataFile(int pageNo){
		// Retained files are left for clearDataFile to archive.
		if(runType>0){
			return;
		}
		deletePageFile(pageNo);
	}
	
	public void clearDataFile(){
		if(runType>=1){
			try{
				MaxReportHistoryConfigFace historyConfig = AppConstants.maxProjectsConfig.getReportHistoryConfig();
				MaxHistoryManagerFace historyManager = ReportHistoryManager.getInstance();
				MaxHistoryFace history = historyManager.getHistory(projectName,reportName,fileSuffix);
				// Without a history entry, or when archiving fails, the method returns, so the page
				// files are not deleted either.
				if(history==null)return;
				// The archive is named like the pages but without a page number, e.g. rptA1.data
				// in the history directory.
				String zipPath = new StringBuffer(String.valueOf(historyConfig.getRealPath())).append(filePrefix).append(fileSuffix).toString();
				zipPath = new StringBuffer(zipPath).append(".data").toString();
				FileZipper fileZipper = new FileZipper(zipPath);
				for(int i=1;i<=lastPageNo;i++){
					fileZipper.addFile(getDataFileName(i));
				}
				fileZipper.zip();
				// Adds this archive to the history's semicolon-separated list, e.g. an existing
				// "old.data;" becomes "old.data;rptA1;". A null list is treated as empty.
				String newFileStr = filePrefix + fileSuffix+";";
				String fileStr = history.getDataFiles();
				if(fileStr==null){
					fileStr= "";
				}
				newFileStr = fileStr + newFileStr;
				history.setDataFiles(newFileStr);
				historyManager.saveHistorysConfig();
			}catch(Exception e){
				e.printStackTrace();
				//归档失败时保留分页文件
				return;
			}
		}
		// Reached for run type 0, or after a successful archive; each page from 1 to lastPageNo is
		// deleted if present.
		for(int i=1;i<=lastPageNo;i++){
			deletePageFile(i);
		}
	}
	
	public String toString(){
		// String.valueOf and StringBuffer.append turn a null prefix or suffix into "null", so the
		// result is never null; it is lowercased.
		String str = new StringBuffer(String.valueOf(filePrefix)).append(fileSuffix).toString();
		str = str.toLowerCase();
		return str;
	}
}
