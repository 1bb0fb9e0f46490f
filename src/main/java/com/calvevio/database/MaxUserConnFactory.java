package com.calvevio.database;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of a user connection class named by ConnectionClassName or DBConnectionClassName; the
 * data source's run parameters are copied into runParamsMap before the first getConnection.
 */
public abstract class MaxUserConnFactory implements MaxDBConnectionFace {
	public Map runParamsMap = new HashMap();
}
