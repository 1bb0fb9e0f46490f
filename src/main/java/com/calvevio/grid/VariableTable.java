package com.calvevio.grid;

import java.util.HashMap;
import java.util.Map;

/**
 * Objects of one sheet (current cell, sheet, ...) and its named data sets. Data names are matched
 * case-insensitively, since they come from formula text.
 */
public class VariableTable {
	private Map objects = new HashMap();
	private Map datas = new HashMap();

	public Object getObject(Object key) {
		return objects.get(key);
	}

	/** A null value removes the key. */
	public void putObject(Object key, Object value) {
		if (value == null)
			objects.remove(key);
		else
			objects.put(key, value);
	}

	public Object removeObject(Object key) {
		return objects.remove(key);
	}

	private static Object dataKey(Object name) {
		return name instanceof String ? ((String) name).toLowerCase() : name;
	}

	public Object getData(Object name) {
		return datas.get(dataKey(name));
	}

	public void putData(Object name, Object data) {
		datas.put(dataKey(name), data);
	}

	public boolean isDataName(String name) {
		return name != null && datas.containsKey(dataKey(name));
	}

	public Map getDatas() {
		return datas;
	}

	public void clear() {
		objects.clear();
		datas.clear();
	}
}
