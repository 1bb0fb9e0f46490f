/*
 * Declares setters for a history's name, description, type, hisType and type ID, and get/set pairs
 * for file name, history ID and data files.
 */
package com.calvevio.history;

public interface MaxHistoryFace {

	void setName(String name);

	void setDescriptionText(String descriptionText);

	void setType(int type);

	String getFileName();

	void setFileName(String fileName);

	String getHistoryID();

	void setHistoryID(String historyID);

	void setHisType(int value);

	void setTypeID(String typeID);

	void setDataFiles(String dataFiles);

	String getDataFiles();
}
