/*
 * One field of a data source: name, type, subtype, width, and flags for big, blob, clob and text
 * fields.
 */
package com.calvevio.datasource;

public interface MaxDataSourceFieldFace {
	String getFieldname();

	String getFieldtype();

	int getFieldwidth();

	String getSubtype();

	boolean isBigField();

	boolean isBolbField();

	boolean isClobField();

	boolean isTextField();
}
