/*
 * Directory of databases, which can hold sub-directories and database entries;
 * MaxConnectionFactory reads the entries.
 */
package com.calvevio.database;

import com.calvevio.MaxDirectoryInfoFace;

public interface MaxDBDirectoryFace extends MaxDirectoryInfoFace {
	MaxDBDirectoryFace[] getDBDirectoryArray() throws Exception;

	MaxDataBaseInfoFace[] getmaxDataBaseInfoArray() throws Exception;
}
