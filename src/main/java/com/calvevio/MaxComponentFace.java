/*
 * Anything that can write itself as XML, given one free-form parameter.
 */
package com.calvevio;

public interface MaxComponentFace {
	StringBuffer toXML(Object para);
}
