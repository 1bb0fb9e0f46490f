/*
 * One named parameter of a designer command, with its value as text.
 */
package com.calvevio.designer;

public interface MaxCommandParamFace {

	String getParamName();

	String getParamValue();
}
