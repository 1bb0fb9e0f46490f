/*
 * Keeps the report history list in memory as an XMLBeans document that is read from a file and
 * written back by saveHistorysConfig. Entries are grouped by project and report name, matched
 * ignoring case. Each lookup scans the groups and then their entries, and wraps every match in a
 * ReportHistoryWrapper along with the names. Removing an entry also deletes its output file and
 * data files under the history config's real path. loadHistorysConfig must run before anything
 * else, because every query dereferences historyList, and all edits stay in memory until the next
 * save.
 */
package com.calvevio.history.impl;

import com.maxcontrol.maxhistory.TmaxHistory;
import com.maxcontrol.maxhistory.TmaxHistoryListDocument;
import com.maxcontrol.maxhistory.TmaxHistoryListDocument.TmaxHistoryList;
import com.maxcontrol.maxhistory.TmaxReportHistory;
import com.calvevio.config.MaxReportHistoryConfigFace;
import com.calvevio.history.MaxHistoryFace;
import com.calvevio.history.MaxHistoryManagerFace;
import com.calvevio.report.MaxReportInfoFace;
import com.calvevio.util.MaxMessageResources;
import org.apache.xmlbeans.XmlOptions;
import com.torvemex.util.AppConstants;
import com.torvemex.util.AppConfig;
import com.pelnovia.report.ReportPrinter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class ReportHistoryManager implements MaxHistoryManagerFace {

	/**
	 * Shared instance, created on the first getInstance call and reused afterwards.
	 */
	private static ReportHistoryManager instance = null;

	/** 历史记录配置文件定义结构 */
	private TmaxHistoryListDocument historyDocument = null;

	/**
	 * Root element of historyDocument, which every lookup and edit works on; it is null until a
	 * load succeeds, and the stream loader clears it first.
	 */
	private TmaxHistoryList historyList = null;

	/**
	 * Resource bundle used to build the load and save error messages.
	 */
	private MaxMessageResources messages = AppConstants.max_ResMessage;

	public static MaxHistoryManagerFace getInstance() {
		if (instance == null)
			instance = new ReportHistoryManager();
		return instance;
	}

	@Override
	public void loadHistorysConfig() throws Exception {
		// Uses the same default file name that saveHistorysConfig later writes to.
		loadHistorysConfig(AppConfig.Max_HISTORY_CONFIG_FILENAME);
	}

	/**
	 * 加载历史记录配置文件,允许指定配置文件.
	 * 
	 * @param _filename
	 *            配置文件名称
	 * @throws Exception
	 *            加载错误抛出异常
	 */
	public void loadHistorysConfig(String _filename) throws Exception {
		File file = new File(_filename);

		// When the file is missing, an empty document is built and saved under _filename before
		// reading.
		if (!file.exists()) {
			// 文件不存在,保存一个空的配置文件
			this.historyDocument = TmaxHistoryListDocument.Factory
					.newInstance();
			this.historyList = this.historyDocument.addNewTmaxHistoryList();
			// After the empty document is written, control falls through to the same stream parse
			// as an existing file, so both cases load the same way.
			this.historyDocument.save(file, new XmlOptions().setUseDefaultNamespace());
		}

		try {
			InputStream stream = new FileInputStream(file);
			loadHistorysConfig(stream);
			stream.close();
		} catch (Exception e) {
			// Any failure, whether opening, parsing or a message from the stream overload, becomes
			// a new Exception carrying the "history.load.error" text filled with the file name and
			// the cause's message; the cause itself is not chained.
			throw new Exception(this.messages.getMessage(
					"history.load.error", _filename, e.getMessage()));
		}
	}

	/**
	 * 从流中加载历史记录配置文件
	 * 
	 * @param _input
	 *            要读取的流
	 * @throws Exception
	 *            加载错误抛出异常
	 */
	protected void loadHistorysConfig(InputStream _input) throws Exception {
		try {
			// Because this is cleared before parsing, a failed parse leaves historyList null while
			// historyDocument keeps its previous value.
			this.historyList = null;
			// 加载配置文件
			this.historyDocument = TmaxHistoryListDocument.Factory
					.parse(_input);
			// 分析配置文件
			this.historyList = this.historyDocument.getTmaxHistoryList();
		} catch (Exception e) {
			// Only the message survives here; the file-based overload wraps it once more.
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Reuses the first group whose names match, or appends a new group with the given names, then
	 * appends an entry with a generated ID, the current time and an empty data file; nothing is
	 * saved until saveHistorysConfig.
	 */
	@Override
	public MaxHistoryFace addNewHistory(String _projectName, String _reportName) {
		// 找到对应的报表列表
		TmaxReportHistory[] listArray = this.historyList
				.getTmaxReportHistoryArray();
		TmaxReportHistory rhistory = null;
		for (int i = 0; i < listArray.length; i++) {
			// The comparison ignores case, so "Sales" and "SALES" land in the same group, and the
			// first match wins.
			if (listArray[i].getProject().equalsIgnoreCase(_projectName)
					&& listArray[i].getReport()
							.equalsIgnoreCase(_reportName)) {
				rhistory = listArray[i];
				break;
			}
		}
		if (rhistory == null) {
			rhistory = this.historyList.addNewTmaxReportHistory();
			rhistory.setProject(_projectName);
			rhistory.setReport(_reportName);
		}

		// 增加一条历史记录
		TmaxHistory maxHistory;
		maxHistory = rhistory.addNewTmaxHistory();
		maxHistory.setHistoryID(AppConstants.generateID());
		Date date = new Date();
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		maxHistory.setHistoryTime(calendar);
		// An empty data file string makes deleteDataFiles return at once, so removing such an
		// entry deletes no data files.
		maxHistory.setDataFile("");

		return new ReportHistoryWrapper(maxHistory, _projectName, _reportName);
	}

	@Override
	public MaxHistoryFace addNewHistory(MaxReportInfoFace _report) {
		if (_report == null)
			return null;
		// A null report yields null; otherwise the project name comes from the report's project.
		return addNewHistory(_report.getProject().getName(), _report.getName());
	}

	/**
	 * Returns null when no group matches, but an empty array when the group exists and has no
	 * entry of the requested type.
	 */
	@Override
	public MaxHistoryFace[] getHistoryArray(String _projectName,
			String _reportName, int _type) {
		// 找到对应的报表列表
		TmaxReportHistory[] listArray = this.historyList
				.getTmaxReportHistoryArray();
		TmaxReportHistory rhistory = null;
		for (int i = 0; i < listArray.length; i++) {
			if (listArray[i].getProject().equalsIgnoreCase(_projectName)
					&& listArray[i].getReport()
							.equalsIgnoreCase(_reportName)) {
				rhistory = listArray[i];
				break;
			}
		}
		if (rhistory == null)
			return null;
		// 按类型筛选历史记录
		TmaxHistory[] histotys = rhistory.getTmaxHistoryArray();
		List<ReportHistoryWrapper> result = new ArrayList<ReportHistoryWrapper>();
		for (int i = 0; i < histotys.length; i++) {
			// Matches the numeric type exactly.
			if (histotys[i].getType() == _type) {
				result.add(new ReportHistoryWrapper(histotys[i], _projectName,
						_reportName));
			}
		}
		MaxHistoryFace[] mhfaceArrays = new MaxHistoryFace[result.size()];
		result.toArray(mhfaceArrays);
		return mhfaceArrays;
	}

	@Override
	public MaxHistoryFace[] getHistoryArray(String _projectName,
			String _reportName, String _typeID) {
		// 找到对应的报表列表
		TmaxReportHistory[] listArray = this.historyList
				.getTmaxReportHistoryArray();
		TmaxReportHistory rhistory = null;
		for (int i = 0; i < listArray.length; i++) {
			if (listArray[i].getProject().equalsIgnoreCase(_projectName)
					&& listArray[i].getReport()
							.equalsIgnoreCase(_reportName)) {
				rhistory = listArray[i];
				break;
			}
		}
		if (rhistory == null)
			return null;
		// 按类型ID筛选历史记录
		TmaxHistory[] histotys = rhistory.getTmaxHistoryArray();
		List<ReportHistoryWrapper> result = new ArrayList<ReportHistoryWrapper>();
		for (int i = 0; i < histotys.length; i++) {
			// Entries with no type ID are skipped; a null _typeID matches nothing, giving an empty
			// array.
			if (histotys[i].getTypeID() != null
					&& histotys[i].getTypeID().equalsIgnoreCase(_typeID)) {
				result.add(new ReportHistoryWrapper(histotys[i], _projectName,
						_reportName));
			}
		}
		MaxHistoryFace[] mhfaceArrays = new MaxHistoryFace[result.size()];
		result.toArray(mhfaceArrays);
		return mhfaceArrays;
	}

	/**
	 * Returns every entry of the group in stored order, or null when the group is missing.
	 */
	@Override
	public MaxHistoryFace[] getHistoryArray(String _projectName,
			String _reportName) {
		// 找到对应的报表列表
		TmaxReportHistory[] listArray = this.historyList
				.getTmaxReportHistoryArray();
		TmaxReportHistory rhistory = null;
		for (int i = 0; i < listArray.length; i++) {
			if (listArray[i].getProject().equalsIgnoreCase(_projectName)
					&& listArray[i].getReport()
							.equalsIgnoreCase(_reportName)) {
				rhistory = listArray[i];
				break;
			}
		}
		if (rhistory == null)
			return null;
		// 获得该报表的所有历史记录
		TmaxHistory[] histotys = rhistory.getTmaxHistoryArray();
		List<ReportHistoryWrapper> result = new ArrayList<ReportHistoryWrapper>();
		for (int i = 0; i < histotys.length; i++) {
			result.add(new ReportHistoryWrapper(histotys[i], _projectName,
					_reportName));
		}
		MaxHistoryFace[] mhfaceArrays = new MaxHistoryFace[result.size()];
		result.toArray(mhfaceArrays);
		return mhfaceArrays;
	}

	@Override
	public MaxHistoryFace[] getHistoryArray(MaxReportInfoFace _report) {
		if (_report == null)
			return null;
		return getHistoryArray(_report.getProject().getName(), _report
				.getName());
	}

	/**
	 * Flattens all groups in document order, and each wrapper carries the stored project and
	 * report names.
	 */
	@Override
	public MaxHistoryFace[] getAllHistoryArray() {
		// 找到对应的报表列表
		TmaxReportHistory[] listArray = this.historyList
				.getTmaxReportHistoryArray();
		TmaxReportHistory rhistory = null;
		TmaxHistory[] histotys = null;
		// 获得所有记录
		List<ReportHistoryWrapper> result = new ArrayList<ReportHistoryWrapper>();
		int size = 0;
		for (int i = 0; i < listArray.length; i++) {
			rhistory = listArray[i];
			size = size + rhistory.sizeOfTmaxHistoryArray();
			histotys = rhistory.getTmaxHistoryArray();
			for (int j = 0; j < histotys.length; j++) {
				result.add(new ReportHistoryWrapper(histotys[j], rhistory
						.getProject(), rhistory.getReport()));
			}
		}
		// The size is the sum of each group's entry count, which equals the number of wrappers
		// added, so toArray fills it exactly; groups of 2 and 3 entries give an array of 5.
		MaxHistoryFace[] mhf = new MaxHistoryFace[size];
		result.toArray(mhf);
		return mhf;
	}

	/**
	 * Searches every group and returns the first entry whose ID matches ignoring case, or null.
	 */
	@Override
	public MaxHistoryFace getHistory(String _historyId) {
		if (_historyId == null)
			return null;
		// 找到对应的报表列表
		TmaxReportHistory[] listArray = this.historyList
				.getTmaxReportHistoryArray();
		TmaxReportHistory rhistory = null;
		TmaxHistory[] histotys = null;
		// 获得所有记录
		for (int i = 0; i < listArray.length; i++) {
			rhistory = listArray[i];
			histotys = rhistory.getTmaxHistoryArray();
			for (int j = 0; j < histotys.length; j++) {
				if (_historyId.equalsIgnoreCase(histotys[j].getHistoryID())) {
					return new ReportHistoryWrapper(histotys[j], rhistory
							.getProject(), rhistory.getReport());
				}
			}
		}
		return null;
	}

	@Override
	public MaxHistoryFace getHistory(String _projectName, String _reportName,
			String _historyId) {
		// A null for any argument gives null before any search.
		if (_projectName == null || _reportName == null || _historyId == null)
			return null;
		// 找到对应的报表列表
		TmaxReportHistory[] listArray = this.historyList
				.getTmaxReportHistoryArray();
		TmaxReportHistory rhistory = null;
		for (int i = 0; i < listArray.length; i++) {
			if (listArray[i].getProject().equalsIgnoreCase(_projectName)
					&& listArray[i].getReport()
							.equalsIgnoreCase(_reportName)) {
				rhistory = listArray[i];
				break;
			}
		}
		if (rhistory == null)
			return null;
		// 查找对应的历史记录
		TmaxHistory[] histotys = rhistory.getTmaxHistoryArray();
		for (int j = 0; j < histotys.length; j++) {
			if (_historyId.equalsIgnoreCase(histotys[j].getHistoryID())) {
				// The wrapper takes the caller's spelling of the names, not the stored one.
				return new ReportHistoryWrapper(histotys[j], _projectName,
						_reportName);
			}
		}
		return null;
	}

	@Override
	public void removeHistory(String _projectName, String _reportName,
			String _historyId) {
		// 找到对应的报表列表
		TmaxReportHistory[] listArray = this.historyList
				.getTmaxReportHistoryArray();
		TmaxReportHistory rhistory = null;
		int reportIndex = -1;
		for (int i = 0; i < listArray.length; i++) {
			if (listArray[i].getProject().equalsIgnoreCase(_projectName)
					&& listArray[i].getReport()
							.equalsIgnoreCase(_reportName)) {
				rhistory = listArray[i];
				reportIndex = i;
				break;
			}
		}
		if (rhistory == null)
			return;
		// 找到对应的记录
		TmaxHistory[] histotys = rhistory.getTmaxHistoryArray();
		int historyIndex = -1;
		// The loop does not stop at a match, so the last match wins; with equal IDs at positions 1
		// and 4, position 4 is removed.
		for (int j = 0; j < histotys.length; j++) {
			if (_historyId.equalsIgnoreCase(histotys[j].getHistoryID())) {
				historyIndex = j;
			}
		}
		if (historyIndex > -1) {
			// 删除对应的文件
			MaxReportHistoryConfigFace rhc = AppConstants.maxProjectsConfig
					.getReportHistoryConfig();
			// The file path is the real path directly followed by the file name, with no separator
			// added between them.
			String fileLocalName = rhc.getRealPath()
					+ histotys[historyIndex].getFileName();
			String datafileName = histotys[historyIndex].getDataFile(); // 删除历史的源数据文件

			// 从历史记录中删除
			rhistory.removeTmaxHistory(historyIndex);

			// 删除对应的文件
			File file = new File(fileLocalName);
			// The delete result is ignored; the entry has already left the XML, so a missing file
			// does not keep it listed.
			file.delete();
			deleteDataFiles(datafileName);	
		}

		// The group is dropped only once it has no entries left; reportIndex is always set here
		// because a group was found.
		if (rhistory.sizeOfTmaxHistoryArray() <= 0 && reportIndex > -1) //报表历史已经为空,删除该报表历史结构
			this.historyList.removeTmaxReportHistory(reportIndex);
	}
	
	/***************************************************************************
	 * 删除源数据文件列表
	 * 
	 * @param _sourceDataFileNames
	 *            源数据文件列表(;用来分开)
	 */
	private void deleteDataFiles(String _sourceDataFileNames){
		// Null or empty input deletes nothing.
		if (_sourceDataFileNames == null || _sourceDataFileNames.length() <= 0)
			return;
		// Names are split on ';' and each gets ".data" appended under the real path; "a;b;"
		// deletes realPath+"a.data" and realPath+"b.data", since split drops the trailing empty
		// piece.
		String[] dataFiles = _sourceDataFileNames.split(";");

		MaxReportHistoryConfigFace rhc = AppConstants.maxProjectsConfig
				.getReportHistoryConfig();
		if (dataFiles != null) {
			for (int i = 0; i < dataFiles.length; i++) {
				String fileName = rhc.getRealPath() + dataFiles[i] + ".data";
				File file = new File(fileName);
				file.delete();
			}
		}
	}

	/**
	 * Deletes every entry of the group and then the group itself, or does nothing when no group
	 * matches.
	 */
	@Override
	public void removeHistory(String _projectName, String _reportName) {
		// 找到对应的报表列表
		TmaxReportHistory[] listArray = this.historyList
				.getTmaxReportHistoryArray();
		TmaxReportHistory rhistory = null;
		int reportIndex = -1;
		for (int i = 0; i < listArray.length; i++) {
			if (listArray[i].getProject().equalsIgnoreCase(_projectName)
					&& listArray[i].getReport()
							.equalsIgnoreCase(_reportName)) {
				rhistory = listArray[i];
				reportIndex = i;
				break;
			}
		}
		if (rhistory == null)
			return;
		// 清除所有的历史记录
		TmaxHistory history = null;
		// Always removes index 0, because each removal shifts the remaining entries down; this
		// loops until the group is empty.
		while (rhistory.sizeOfTmaxHistoryArray() > 0) {
			history = rhistory.getTmaxHistoryArray(0);
			// 删除对应的文件
			MaxReportHistoryConfigFace rhc = AppConstants.maxProjectsConfig
					.getReportHistoryConfig();
			String fileLocalName = rhc.getRealPath() + history.getFileName();
			String datafileName = history.getDataFile(); // 删除历史的源数据文件
			
			//从历史列表中删除
			rhistory.removeTmaxHistory(0);
			// File deletion errors are swallowed so the remaining entries are still cleared.
			try {
				// 删除对应的文件
				File file = new File(fileLocalName);
				file.delete();
				deleteDataFiles(datafileName);
			} catch (Exception ex) {
				
			}
		}

		if (reportIndex > -1) {//报表历史已经为空,删除该报表历史结构
			// Runs for every found group, since the loop above has emptied it.
			this.historyList.removeTmaxReportHistory(reportIndex);
		}
	}

	/**
	 * Always writes to the default file name, even if the document was loaded from another file,
	 * and never throws despite its signature.
	 */
	@Override
	public void saveHistorysConfig() throws Exception {
		// 控制只能有一个线程写该配置文件
		synchronized (AppConstants.LOCK_SAVEHIS) {
			// The shared lock lets only one thread write the file at a time; it does not guard the
			// in-memory edits.
			try {
				// 保存文件
				File file = new File(AppConfig.Max_HISTORY_CONFIG_FILENAME);
				XmlOptions options = new XmlOptions();
				options.setUseDefaultNamespace();
				this.historyDocument.save(file, options);
			} catch (Exception e) {
				// A save failure is only reported through ReportPrinter with the
				// "history.save.error" text, and a failure while reporting is ignored as well.
				try {
					ReportPrinter.printMessage(messages.getMessage(
							"history.save.error",
							AppConfig.Max_HISTORY_CONFIG_FILENAME,
							e.getMessage()));
				} catch (Exception ex) {
				}
			}
		}
	}

}
