package com.pelnovia.props;

import com.torvemex.util.QuotedTokenizer;

/**
 * Walks an array of property lines with a single cursor. getProperty always reads the line at the
 * cursor.
 */
public class PropertyParser {
	private String[] tokens = null;
	private int index = 0;

	/**
	 * Constructor
	 * 
	 * @param tokens
	 *            the property lines
	 */
	public PropertyParser(String[] tokens) {
		this.tokens = tokens;
	}

	/**
	 * @return true while a current property line is left
	 */
	public boolean hasMoreProperty() {
		if (tokens == null)
			return false;
		if (index < tokens.length)
			return true;
		return false;
	}

	/**
	 * Looks up a space separated name=value pair in the current line; the
	 * name is matched ignoring case and surrounding quotes are stripped.
	 * 
	 * @param name
	 *            property name
	 * @return the value, or null when not found
	 */
	public String getProperty(String name) {
		if (name == null)
			return null;

		// Call this only while hasMoreProperty is true: past the end the index is out of range,
		// and a null array throws.
		String line = tokens[index];
		line = line.trim();
		QuotedTokenizer quotedTokenizer = new QuotedTokenizer(line, " ");
		while (quotedTokenizer.hasMoreTokens()) {
			String token = quotedTokenizer.nextToken();
			int separatorIndex = token.indexOf("=");

			// Tokens without '=' or starting with '=' are skipped. The split is at the first '=',
			// so "a=b=c" yields "b=c".
			if (separatorIndex > 0) {
				String key = token.substring(0, separatorIndex);

				if (name.equalsIgnoreCase(key)) {
					token = token.substring(separatorIndex + 1);
					// One leading and one trailing quote are removed independently, so type="1"
					// gives 1.
					if (token.startsWith("\"")) {
						token = token.substring(1);
					}
					if (token.endsWith("\"")) {
						token = token.substring(0, token.length() - 1);
					}
					return token;
				}
			}
		}
		return null;
	}

	/**
	 * Moves to the next property line.
	 */
	public void NextProperty() {
		index++;
	}
}
