package com.calvevio.grid.chart;

import java.util.ArrayList;
import java.util.List;

/**
 * The warnings of a chart, read from texts of "name,value" entries parted by ';'.
 */
public class ChartWarings {
	List items = new ArrayList();
	private int index = 0;

	/**
	 * Adds the entries of text (null or empty adds none).
	 */
	public void ParserString(String text, boolean line) {
		String[] entries = text == null ? new String[0] : text.split(";");
		for (int i = 0; i < entries.length; i++)
			if (entries[i].trim().length() > 0)
				items.add(new ChartWaring(entries[i], line));
	}

	public boolean hasMoreTokens() {
		return index < items.size();
	}

	public ChartWaring nextToken() {
		return (ChartWaring) items.get(index++);
	}
}
