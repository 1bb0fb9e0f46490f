package com.garlevik;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class StringHelper {
	/**
	 * Splits at each occurrence of the literal delimiter; null gives an empty array.
	 */
	public static String[] split(String s, String delim) {
		List list = new ArrayList();
		if (s == null)
			return new String[0];
		int start = 0, i;
		while ((i = s.indexOf(delim, start)) >= 0) {
			list.add(s.substring(start, i));
			start = i + delim.length();
		}
		list.add(s.substring(start));
		return (String[]) list.toArray(new String[list.size()]);
	}

	public static String replace(String text, String oldStr, String newStr) {
		return VariableTool.replaceString(text, oldStr, newStr);
	}

	/**
	 * Two bytes a character, lowest byte first, without a byte order mark.
	 */
	public static byte[] getUnicodeBytes(String s) {
		return s.getBytes(StandardCharsets.UTF_16LE);
	}

	public static String getUnicodeString(byte[] b, int charCount, int offset) {
		return new String(b, offset, charCount * 2, StandardCharsets.UTF_16LE);
	}
}
