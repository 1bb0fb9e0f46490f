package com.garlevik;

import com.calvevio.grid.evaluator.ParseException;

/**
 * 公式引擎中使用的变量接口
 */
public interface Variable {
	/**
	 * 是否是常数
	 * @return 如果是常数返回true,否则返回false
	 */
	public boolean isConstant();
	/**
	 * 返回变量值
	 * @param isShow 
	 *        true:显示值,对于数据类型和时间类型, 对于数据类型是 Double类型或String类型
	 *        																	对于日期类型, 是格式化后的字符串(根据表格的默认格式-数据明细表的全局格式设置)
	 *        false:返回原始值, 数值对象和String对象, Date对象, Boolean对象
	 * @return 变量值
	 */
	public Object getValue(boolean isShow);
	/**
	 * 设置变量值
	 * @param value 变量值
	 */
	public void setValue(Object value);
	/**
	 * 设置是否是常数
	 * @param isConstant 是否是常数
	 */
	public void setIsConstant(boolean isConstant);
	/**
	 * 返回变量名
	 * @return 变量名
	 */
	public String getName();
	/**
	 * 设置并解析变量名,产生变量索引
	 * @param name 变量表达式
	 */
	public void setName(String name);
	/**
	 * 解析常数值
	 * @param value 数值对象或者表达式对象
	 */
	public void parse(Object value)throws ParseException;
	/**
	 * @return 变量值是否为null或者为空
	 */
	public boolean isEmpty();
	/**
	 * Callers should not treat this as the same check as isEmpty, which also covers an empty
	 * value.
	 */
	public boolean isNULL();
	/**
	 * Redeclared here, but Object already provides toString, so implementations are not forced to
	 * override it.
	 */
	public String toString();
}
