/*
 * One database entry with a pool name and a connection string, which MaxConnectionFactory opens
 * directly when it starts with jdbc:.
 */
package com.calvevio.database;

import com.calvevio.MaxBaseComponentFace;

public interface MaxDataBaseInfoFace extends MaxBaseComponentFace {
	String getPoolName();

	String getConnString();
}
