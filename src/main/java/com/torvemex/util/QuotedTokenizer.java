package com.torvemex.util;

/**
 * Splits like StringTokenizer (each character of delims separates, empty tokens are skipped), but
 * a delimiter inside double quotes does not split; the quotes stay in the token.
 */
public class QuotedTokenizer {
	private final String text;

	private final String delims;

	private int pos = 0;

	public QuotedTokenizer(String text, String delims) {
		this.text = text == null ? "" : text;
		this.delims = delims;
	}

	private void skipDelims() {
		while (pos < text.length() && delims.indexOf(text.charAt(pos)) >= 0)
			pos++;
	}

	public boolean hasMoreTokens() {
		skipDelims();
		return pos < text.length();
	}

	public String nextToken() {
		skipDelims();
		int start = pos;
		boolean quoted = false;
		for (; pos < text.length(); pos++) {
			char c = text.charAt(pos);
			if (c == '"')
				quoted = !quoted;
			else if (!quoted && delims.indexOf(c) >= 0)
				break;
		}
		if (start == pos)
			throw new java.util.NoSuchElementException();
		return text.substring(start, pos);
	}
}
