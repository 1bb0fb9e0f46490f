/*
 * Declares a cursor over submitted values: first, next, current and more.
 */
package com.calvevio.submitdata;

public interface MaxSubmitDataManagerFace {

	void fistSubmitData();

	void nextSubmitData();

	MaxSubmitValueFace getSubmitValue();

	boolean hasmoreSubmitData();
}
