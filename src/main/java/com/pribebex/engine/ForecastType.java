/*
 * Forecast method codes 0 to 3 with the dft prefix, plus display options 4 and 5, holding the same
 * values as ForecastKind.
 */
package com.pribebex.engine;

public class ForecastType
{
	public static final int dftMovingAverage = 0;
	public static final int dftWeightedMovingAverage = 1;
	public static final int dftDoubleExponentialSmoothing = 2;
	public static final int dftTripleExponentialSmoothing = 3;
	
	public static final int ftShowDataMarginsOnly = 4;
	public static final int ftShowFirstAndLastMembers = 5;
}
