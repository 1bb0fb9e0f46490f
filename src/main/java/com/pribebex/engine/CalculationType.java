/*
 * Defines the integer codes 0 to 20 for the aggregate calculations applied to values, from sums
 * and counts through spread, quartile and shape statistics, plus a repeatable set and a custom
 * function. getType turns the textual name of a code back into its number, comparing without
 * regard to case, so a name stored as text maps to the same int the constants carry. The numbering
 * matches the mt codes in MeasureType one for one.
 */
package com.pribebex.engine;

public  class  CalculationType 
{
  /**
   * 求和
   */
  public static final int  ctSumma               = 0;
  /**
   * 求数目
   */
  public static final int  ctCount               = 1;
  /**
   * 求平均
   */
  public static final int  ctAverage             = 2;
  /**
   * 求最大
   */
  public static final int  ctMax                 = 3;
  /**
   * 求最小
   */
  public static final int  ctMin                 = 4;
  /**
   * 求加权平均
   */
  public static final int  ctWAverage   			    = 5;
  /**
   * 中位项
   */
  public static final int  ctMedian              = 6;
  /**方差*/
  public static final int	 ctVariance            = 7;
  /**离差*/
  public static final int	 ctDeviation           = 8;
  /**变差系数*/
  public static final int	 ctCoeffDeviation      = 9;
  /**第一四分位数*/
  public static final int	 ct1stQuartile         = 10;
  /**第三四分位数*/
  public static final int	 ct3rdQuartile         = 11;
  /**四分位距*/
  public static final int	 ctInterQuartile       = 12;
  /**四分位差*/
  public static final int	 ctQuartileDeviation   = 13;
  /**四分位差系数*/
  public static final int	 ctCoeffQuartVariance  = 14;
  /**偏斜度*/
  public static final int	 ctSkewness            = 15;
  /**峭度*/
  public static final int	 ctKurtosis            = 16;
  /**平均离差*/
  public static final int	 ctMeanAbsDeviation    = 17;
  /**样本的标准误差*/
  public static final int	 ctMeanStError         = 18;
  /**
   * Codes 19 and 20 close the run, and getType recognises both names.
   */
  public static final int	 ctRepeatableSet        = 19;
  public static final int	 ctCustom        = 20;
  /**
   * 得到类型
   */
  public static int  getType(String typeName)
  {
    // A null or empty name yields 0, the same number as ctSumma, so a missing name is treated as a
    // sum.
    if (typeName==null||typeName.length()<=0)
      return 0;
      
    // Each test compares the whole name to the constant's own identifier with equalsIgnoreCase, so
    // "CTSUMMA" and "ctsumma" both give 0, while a name with spaces or without the prefix, such as
    // "Summa", matches nothing.
    if(typeName.equalsIgnoreCase("ctSumma"))
   		   return ctSumma;
    if(typeName.equalsIgnoreCase("ctCount"))
   			{
    	 return ctCount;
   			}
    if(typeName.equalsIgnoreCase("ctAverage"))
   		{
    		 return ctAverage;
   		}
    if(typeName.equalsIgnoreCase("ctMax"))
      		{
    		return ctMax;
      		}
   		if(typeName.equalsIgnoreCase("ctMin"))
   		{
   			return ctMin;
   		}
     if(typeName.equalsIgnoreCase("ctWAverage"))
     		{
    		 return ctWAverage;
     		}
    if(typeName.equalsIgnoreCase("ctMedian"))
    		{
   		 return ctMedian;
    		}
    
    if(typeName.equalsIgnoreCase("ctVariance"))
    		{
   		 return ctVariance;
    		}
    if(typeName.equalsIgnoreCase("ctDeviation"))
    		{
   		 return ctDeviation;
    		}
    if(typeName.equalsIgnoreCase("ctCoeffDeviation"))
    		{
   		 return ctCoeffDeviation;
    		}
    if(typeName.equalsIgnoreCase("ct1stQuartile"))
    		{
   		 return ct1stQuartile;
    		}
    if(typeName.equalsIgnoreCase("ct3rdQuartile"))
    		{
   		 return ct3rdQuartile;
    		}
    if(typeName.equalsIgnoreCase("ctInterQuartile"))
    		{
   		 return ctInterQuartile;
    		}
    if(typeName.equalsIgnoreCase("ctQuartileDeviation"))
   		{
  		 return ctQuartileDeviation;
   		}
    if(typeName.equalsIgnoreCase("ctCoeffQuartVariance"))
  		{
 		 return ctCoeffQuartVariance;
  		}
   if(typeName.equalsIgnoreCase("ctSkewness"))
	   		{
	  		 return ctSkewness;
	   		}
    if(typeName.equalsIgnoreCase("ctKurtosis"))
	   		{
	  		 return ctKurtosis;
	   		}
    if(typeName.equalsIgnoreCase("ctMeanAbsDeviation"))
	   		{
	  		 return ctMeanAbsDeviation;
	   		}
    if(typeName.equalsIgnoreCase("ctMeanStError"))
	   		{
	  		 return ctMeanStError;
	   		}
    if(typeName.equalsIgnoreCase("ctRepeatableSet"))
	   		{
	  		 return ctRepeatableSet;
	   		}
    if(typeName.equalsIgnoreCase("ctCustom"))
	   		{
	  		 return ctCustom;
	   		}
    
        // Any unrecognised name also returns 0, so callers cannot tell an unknown name from an
        // explicit "ctSumma".
        return 0;
  }
  
}
