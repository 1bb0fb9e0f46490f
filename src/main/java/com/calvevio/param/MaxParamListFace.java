/*
 * Param directory that adds findParam, a lookup by name that may throw.
 */
package com.calvevio.param;

public interface MaxParamListFace extends MaxParamDirectoryFace {
	MaxParamBaseFace findParam(String name) throws Exception;
}
