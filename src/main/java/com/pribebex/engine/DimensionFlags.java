/*
 * Bit flags for date dimensions, each a distinct power of two so they can be ORed together, with a
 * subset test and Chinese display names for the time units.
 */
package com.pribebex.engine;

public class DimensionFlags
{
	public static final int dimToChina = 1;
	public static final  int dimToYear = 2;
	public static final  int dimToQuarter = 4;
	public static final  int dimToMonth = 8;
	public static final  int dimToDay = 16;
	
	/**
	 * 类型是否在集合内
	 */
	public static boolean InType(int flags,int flag)
	{
		// True when every bit set in flags is also set in flag: InType(2, 6) gives 2&6 = 2, so
		// true, while InType(6, 2) gives 2, not 6, so false.
		if((flags&flag)==flags)
			return true;
		else
			return false;
	}
	/**
	 * 得到类型的名称
	 */
	public static String getTypeName(int type)
	{
		if(type==dimToYear)
			return "年";
		else if(type==dimToQuarter)return "季度";
		else if(type==dimToMonth)return "月";
		else if(type==dimToDay)return "天";
		// dimToChina, zero and any combined value such as 6 have no name and give null.
		return null;
	}
}
