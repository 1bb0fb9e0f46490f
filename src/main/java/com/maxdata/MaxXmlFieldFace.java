/*
 * Declares getters and setters for a field's name and type strings.
 */
package com.maxdata;

public interface MaxXmlFieldFace {

	String getFieldName();

	String getFieldType();

	void setFieldName(String fieldName);

	void setFieldType(String fieldType);
}
