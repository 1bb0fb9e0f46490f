/*
 * A record whose field values can be set by name as text.
 */
package com.calvevio.datasource;

public interface MaxDataSourceRecordFace {
	void setFieldValue(String name, String value);
}
