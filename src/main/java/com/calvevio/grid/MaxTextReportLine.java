package com.calvevio.grid;

import com.garlevik.VariableTool;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the definition text of a chart cell: one "key=value" line per setting (keys are property
 * codes such as 11000), as the designer writes a list of named values.
 */
public class MaxTextReportLine {
	private Map values = new HashMap();

	public MaxTextReportLine() {
	}

	/**
	 * Replaces the settings read before. Lines without '=' are skipped; a later key wins.
	 */
	public void Parse(String text) {
		values.clear();
		String[] lines = text.split("\r\n|\r|\n");
		for (int i = 0; i < lines.length; i++) {
			int pos = lines[i].indexOf('=');
			if (pos > 0)
				values.put(lines[i].substring(0, pos).trim(), lines[i].substring(pos + 1));
		}
	}

	/**
	 * May be null when the key is absent.
	 */
	public String getString2(String key) {
		return (String) values.get(key);
	}

	/**
	 * Never null: an absent key gives "".
	 */
	public String getString(String key) {
		String value = getString2(key);
		return value == null ? "" : value;
	}

	public int getInteger(String key) {
		return getInteger(key, 0);
	}

	public int getInteger(String key, int defValue) {
		return VariableTool.intValue(getString2(key), defValue);
	}

	public boolean getBoolean(String key) {
		return VariableTool.booleanValue(getString2(key), false);
	}
}
