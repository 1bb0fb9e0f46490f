/*
 * Declares one submitted value: a key plus arrays of field names and values.
 */
package com.calvevio.submitdata;

public interface MaxSubmitValueFace {

	String getKey();

	String[] getFields();

	String[] getValues();
}
