/*
 * Codes 0 to 4 for combining values: keep the value, or subtract, add, divide or multiply.
 */
package com.pribebex.engine;

public class ValueOperation
{
	public static final int mvoValue = 0;
	
	public static final int mvoSubtract = 1;
	
	public static final int mvoAddition = 2;
	
	public static final int mvoDivision = 3;
	
	public static final int mvoMultiplication = 4;

	
}
