/*
 * Declares loading and saving by file name or stream, creating new data, adding and looking up
 * fields and records, and a record cursor of first, next and getRecord.
 */
package com.maxdata;

import java.io.InputStream;
import java.io.OutputStream;

public interface MaxDataPacketFace {

	void loadXmlData(String filename) throws Exception;

	void loadXmlData(InputStream is) throws Exception;

	void saveXmlData(String filename) throws Exception;

	void saveXmlData(OutputStream os) throws Exception;

	void createNewXmlData();

	MaxXmlFieldFace addNewField();

	MaxXmlRecordFace addNewRecord();

	MaxXmlFieldFace getField(String fieldname);

	MaxXmlFieldFace[] getFieldArray();

	void first();

	boolean next();

	MaxXmlRecordFace getRecord();

	Object getXmlDataPack();
}
