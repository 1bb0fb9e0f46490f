/*
 * Integer codes for how a measure aggregates its data: 0 to 18 are the statistics from sum and
 * count through quartiles, skewness, kurtosis and standard error, 19 is a repeatable set and 20 a
 * custom function. They carry the same numbers as the ct codes in CalculationType, so a value can
 * move between the two sets unchanged.
 */
package com.pribebex.engine;

/**
 * mtCalculated is 0xFFFF, 65535, far above the 0 to 20 run, so it never equals any aggregation
 * code here.
 */
public class MeasureType {
	/**
	 * 求和
	 */
	public static final int mtSumma = 0;
	/**
	 * 求数目
	 */
	public static final int mtCount = 1;
	/**
	 * 求平均
	 */
	public static final int mtAverage = 2;
	/**
	 * 求最大
	 */
	public static final int mtMax = 3;
	/**
	 * 求最小
	 */
	public static final int mtMin = 4;
	/**
	 * 求加权平均
	 */
	public static final int mtWAverage = 5;
	/**
	 * 中位项
	 */
	public static final int mtMedian = 6;
	/**
	 * 方差
	 */
	public static final int mtVariance = 7;
	/**
	 * 离差
	 */
	public static final int mtDeviation = 8;
	/**
	 * 变差系数
	 */
	public static final int mtCoeffDeviation = 9;
	/**
	 * 第一四分位数
	 */
	public static final int mt1stQuartile = 10;
	/**
	 * 第三四分位数
	 */
	public static final int mt3rdQuartile = 11;
	/**
	 * 四分位距
	 */
	public static final int mtInterQuartile = 12;
	/**
	 * 四分位差
	 */
	public static final int mtQuartileDeviation = 13;
	/**
	 * 四分位差系数
	 */
	public static final int mtCoeffQuartVariance = 14;
	/**
	 * 偏斜度
	 */
	public static final int mtSkewness = 15;
	/**
	 * 峭度
	 */
	public static final int mtKurtosis = 16;
	/**
	 * 平均离差
	 */
	public static final int mtMeanAbsDeviation = 17;
	/**
	 * 样本的标准误差
	 */
	public static final int mtMeanStError = 18;
	/**
	 * 计算项
	 */
	public static final int mtCalculated = 0xFFFF;
	
	/**
	 * 可多次统计
	 */
	public static final int mtRepeatableSet = 19;
	/**
	 * 自定义函数
	 */
	public static final int mtCustom = 20;

	

}
