package com.melnozo.meta;

/**
 * Field metadata info
 * 
 */

public class FieldMeta {

	// field names
	private String fieldName;
	private String aliasName;
	private String displayName;

	// data type
	private int dataType;

	// field type
	private int type = 0;

	// The original record number, one is different than the other record
	private int realIndex;

	// formatted string
	private String formatString;

	// get the alias name
	public String getAliasName() {
		return aliasName;
	}

	public void setAliasName(String aliasName) {
		this.aliasName = aliasName;
	}

	// get the data type
	public int getDataType() {
		return this.dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	// get the field title
	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	// get the actual field name
	public String getFieldName() {
		return fieldName;
	}

	/**
	 * Unlike FieldConfig, the name is stored untrimmed and no default alias is derived from it.
	 */
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFormatString() {
		return formatString;
	}

	public void setFormatString(String formatString) {
		this.formatString = formatString;
	}

	/**
	 * getmType and setmType read and write the field named type, which defaults to 0.
	 */
	public int getmType() {
		return type;
	}

	public void setmType(int type) {
		this.type = type;
	}

	/**
	 * realIndex defaults to 0 until set.
	 */
	public int getRealIndex() {
		return realIndex;
	}

	public void setRealIndex(int realIndex) {
		this.realIndex = realIndex;
	}

}
