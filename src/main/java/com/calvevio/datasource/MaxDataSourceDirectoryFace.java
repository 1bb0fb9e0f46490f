/*
 * Directory of data sources; it declares no members of its own.
 */
package com.calvevio.datasource;

import com.calvevio.MaxDirectoryInfoFace;

public interface MaxDataSourceDirectoryFace extends MaxDirectoryInfoFace {
}
