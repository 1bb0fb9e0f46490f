/*
 * Codes 0 to 11 for how a shown value is transformed: the plain value, row or column percentages,
 * a record count, rankings, the previous or next item along a row or column, and running totals.
 */
package com.pribebex.engine;

public class ValueTransformType
{

	/**
	 * 普通值
	 */
	public static final int mvtValue = 0;
	/**
	 * 行百分率
	 */
	public static final int mvtRowPercent = 1;
	/**
	 * 列百分比
	 */
	public static final int mvtColumnPercent = 2;
	/**
	 * 记录计数
	 */
	public static final int mvtRecordCount = 3;
	/**
	 * 以列排名
	 */
	public static final int mvtRankByColumn = 4;
	/**
	 * 以行排名
	 */
	public static final int mvtRankByRow = 5;
	/**
	 * 按行取前一项
	 */
	public static final int mvtPrevByRow = 6;
	/**
	 * 按行取后一项
	 */
	public static final int mvtNextByRow = 7;
	/**
	 * 按列取前一项
	 */
	public static final int mvtPrevByColumn = 8;
	/**
	 * 按列取后一项
	 */
	public static final int mvtNextByColumn = 9;
	/**
	 * 以列汇总
	 */
	public static final int mvtRunningTotalByColumn = 10;
	/**
	 * 以行汇总
	 */
	public static final int mvtRunningTotalByRow = 11;
}
