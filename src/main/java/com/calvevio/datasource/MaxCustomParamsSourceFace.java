/*
 * Database data source that also declares a list of parameters.
 */
package com.calvevio.datasource;

import com.calvevio.param.MaxParamBaseFace;

public interface MaxCustomParamsSourceFace extends MaxDBDataSourceFace {
	MaxParamBaseFace[] getParamArray() throws Exception;
}
