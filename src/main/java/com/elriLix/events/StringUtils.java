/*
 * Returns the trimmed string, or an empty string for null or empty input.
 */
package com.elriLix.events;

public class StringUtils {
    public static String Trim(String str) {
        if (str != null && str.length() > 0)
            return str.trim();
        return "";
    }
}
