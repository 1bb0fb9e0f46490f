/*
 * Declares reading and writing a record's string value by field name.
 */
package com.maxdata;

public interface MaxXmlRecordFace {

	String getFiledValue(String fieldName) throws Exception;

	void setFieldValue(String fieldname, String value) throws Exception;
}
