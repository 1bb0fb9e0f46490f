/*
 * Declares loading and saving of the history config, both able to throw, plus adding, finding,
 * listing and removing histories. These are keyed by project and report names, by a
 * MaxReportInfoFace or by the history ID alone, and listings can narrow by an int type or a type
 * ID.
 */
package com.calvevio.history;

import com.calvevio.report.MaxReportInfoFace;

public interface MaxHistoryManagerFace {

	void loadHistorysConfig() throws Exception;

	MaxHistoryFace addNewHistory(String projectName, String reportName);

	MaxHistoryFace addNewHistory(MaxReportInfoFace report);

	MaxHistoryFace[] getHistoryArray(String projectName, String reportName, int type);

	MaxHistoryFace[] getHistoryArray(String projectName, String reportName, String typeID);

	MaxHistoryFace[] getHistoryArray(String projectName, String reportName);

	MaxHistoryFace[] getHistoryArray(MaxReportInfoFace report);

	MaxHistoryFace[] getAllHistoryArray();

	MaxHistoryFace getHistory(String historyId);

	MaxHistoryFace getHistory(String projectName, String reportName, String historyId);

	void removeHistory(String projectName, String reportName, String historyId);

	void removeHistory(String projectName, String reportName);

	void saveHistorysConfig() throws Exception;
}
