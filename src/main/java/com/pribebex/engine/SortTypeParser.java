/*
 * Sort codes 0 to 2 and getType, which turns a constant name, compared without regard to case,
 * into its code, defaulting to no sorting.
 */
package com.pribebex.engine;

public class SortTypeParser {
	/**
	 * 不排列
	 */
	public static final int dmtNoSort = 0;
	/**
	 * 按键排列
	 */
	public static final int dmtKeySort = 1;
	/**
	 * 按名排列
	 */
	public static final int dmtNameSort = 2;
	public static int  getType(String typeName)
	   {
	     if (typeName==null||typeName.length()<=0)
	       return dmtNoSort;
	       
	     if(typeName.equalsIgnoreCase("dmtKeySort"))
	    		   return dmtKeySort;
	     if(typeName.equalsIgnoreCase("dmtNameSort"))
    			{
	    	 return dmtNameSort;
    			}
	     
	     
	     
	        // Unknown names, and "dmtNoSort" itself, return dmtNoSort, 0.
	        return dmtNoSort;
	   }
}
