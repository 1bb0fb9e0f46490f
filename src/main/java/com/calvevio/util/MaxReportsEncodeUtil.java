/*
 * Holds one static method whose body is empty.
 */
package com.calvevio.util;

public class MaxReportsEncodeUtil {
	public static void EmptyMethod() {
	}
}
