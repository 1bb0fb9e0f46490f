/*
 * Codes for forecasting methods, numbered 0 to 3, followed by two display options.
 */
package com.pribebex.engine;

public class ForecastKind {
	public static final int ftMovingAverage = 0;
	public static final int ftWeightedMovingAverage = 1;
	public static final int ftDoubleExponentialSmoothing = 2;
	public static final int ftTripleExponentialSmoothing = 3;
	
	/**
	 * The display options continue the numbering at 4 and 5, so they never equal a method code.
	 */
	public static final int ftShowDataMarginsOnly = 4;
	public static final int ftShowFirstAndLastMembers = 5;
	
	
	
}
