/*
 * Adds no methods to MaxDirectoryInfoFace and only gives OLAP directories a type of their own.
 */
package com.maxolap.info;

import com.calvevio.MaxDirectoryInfoFace;

public interface MaxOLAPInfoDirectoryFace extends MaxDirectoryInfoFace {
}
