/*
 * Codes for period lengths, from none through years, quarters, months, weeks and days to custom.
 * getType maps a name back to its code.
 */
package com.pribebex.engine;

public class PeriodType
{
	public static final int wt_None = 0;
	public static final int wt_Years = 1;
	public static final int wt_Quarter = 2;
	public static final int wt_Months = 3;
	public static final int wt_Week = 4;
	public static final int wt_Days = 5;
	public static final int wt_Custom = 6;
	/**
	 * 得到类型
	 */
	public static int getType(String typeName)
	   {
	     // Null or empty text means no period, code 0.
	     if (typeName==null||typeName.length()<=0)
	       return wt_None;
	       
	     // Names must equal the constant identifiers apart from case; for example "WT_MONTHS"
	     // gives 3.
	     if(typeName.equalsIgnoreCase("wt_Years"))
	    		   return wt_Years;
	     if(typeName.equalsIgnoreCase("wt_Quarter"))
    			{
	    	 		return wt_Quarter;
    			}
	     if(typeName.equalsIgnoreCase("wt_Months"))
    		{
	    	 return wt_Months;
    		}
	     if(typeName.equalsIgnoreCase("wt_Week"))
  		{
	    	 return wt_Week;
  		}
	     if(typeName.equalsIgnoreCase("wt_Days"))
	     		{
	    	 	return wt_Days;
	     		}
	     if(typeName.equalsIgnoreCase("wt_Custom"))
     		{
	    	 	return wt_Custom;
     		}
	     
	     
	        // Unrecognised text falls back to wt_None; "wt_None" itself also arrives here and gets
	        // 0.
	        return wt_None;
	   }
}
