/*
 * Extends the base task info with an OLAP name, update SQL and OLAP info.
 */
package com.calvevio.taskmanager;

import com.maxolap.info.MaxOLAPInfoFace;

public interface MaxOLAPTaskInfoFace extends MaxTaskBaseInfoFace {

	String getOLAPName();

	String getUpdateSQL();

	MaxOLAPInfoFace getTaskOlap();
}
