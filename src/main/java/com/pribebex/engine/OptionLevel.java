/*
 * Ordered levels from optNone at 0 to optFull at 5, so a higher number means a higher level.
 */
package com.pribebex.engine;

public class OptionLevel {
	public final static int optNone = 0; 
    public final static int optLow = 1; 
    public final static int optNormal = 2; 
    public final static int optGood = 3; 
    public final static int optHigh = 4; 
    public final static int optFull = 5;
}
