/*
 * Static helpers for the formula engine's values: they unwrap Variable objects and lists of them,
 * convert values to boolean, int, long, double, float, Date, BigDecimal or String, parse strings
 * into typed values, and compare, test and format values. Most converters first check for the
 * target type and otherwise call parse. parse unwraps the value through getValue and then tries
 * null, boolean, hexadecimal, Integer, Long, Double and then the three date patterns. compareTo
 * and equals first reduce each side to a single value with get_Value. The only shared state is the
 * three thread-local date formatters.
 */
package com.garlevik;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * <p>Title: 公用工具类 </p>
 */

public class VariableTool {
	/**
	 * SimpleDateFormat keeps mutable parsing state, so each thread gets its own instance.
	 * parseToDate tries these three patterns in the order datetime, date, time, and formatTime
	 * uses datetimeFormat.
	 */
	private static ThreadLocal<DateFormat> dateFormat = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd"));
	private static ThreadLocal<DateFormat> timeFormat = ThreadLocal.withInitial(() -> new SimpleDateFormat("HH:mm:ss"));
	private static ThreadLocal<DateFormat> datetimeFormat = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));

	/**
	 * 字符串替换
	 * @param sourceStr 源字符串
	 * @param fromSubStr 待替换的子字符串
	 * @param toSubStr 替换的字符串
	 * @return String 替换后的字符串
	 */
	public static String replaceString(String sourceStr, String fromSubStr, String toSubStr) {
		if (sourceStr == null) {
			return null;
		}
		// Each pass finds the first match in the remaining tail, appends the text before it and
		// the replacement, then cuts past the match, e.g. ("a-b-c", "-", "+") gives "a+b+c".
		// fromSubStr must be non-null and non-empty.
		int p,
		 len = sourceStr.length();
		// The capacity is only an initial size hint, since the buffer grows as needed.
		StringBuffer strbuffer = new StringBuffer(len * 4);
		while (true) {
			p = sourceStr.indexOf(fromSubStr);
			if (p>=0) {
				strbuffer.append(sourceStr.substring(0, p));

				// A null or empty toSubStr deletes each match instead of replacing it.
				if (toSubStr != null && toSubStr.length() > 0) {
					strbuffer.append(toSubStr);
				}
				sourceStr = sourceStr.substring(p + fromSubStr.length());
			} else {
				break;
			}

		}
		strbuffer.append(sourceStr);
		return strbuffer.toString();
	}
	/**
	 * 转义XML特殊字符
	 */
	public static String replaceXmlTag(String sourceStr){
		String tempStr=sourceStr;
		if (sourceStr==null) return null;
		// The ampersand is escaped first, so the entities added by the later steps are not escaped
		// again: "<" becomes "&lt;", not "&amp;lt;".
		if (sourceStr.indexOf("&")>=0) tempStr=replaceString(sourceStr, "&", "&amp;");
		if (tempStr.indexOf("\"")>=0) tempStr=replaceString(tempStr, "\"", "&quot;");
		if (tempStr.indexOf("<")>=0) tempStr=replaceString(tempStr, "<", "&lt;");
		if (tempStr.indexOf(">")>=0) tempStr=replaceString(tempStr, ">", "&gt;");
		if (tempStr.indexOf("'")>=0) tempStr=replaceString(tempStr, "'", "&apos;");
		return tempStr;
	}
	/**
	 * 将变量列表转化成显示类型
	 *
	 * @param obj Object 原数据类型:null->String,Variable(一维),List(一维)
	 * @return Object null/String/List
	 */
	public static Object getShowValue(Object obj) {
		// A List is rewritten in place with set, so the caller's list ends up holding display
		// values. Nested lists are handled by recursion, and any other value is returned
		// unchanged.
		if (obj instanceof Variable) {
			return ( (Variable) obj).getValue(true);
		}
		else if (obj instanceof java.util.List) {
			java.util.List list = (java.util.List) obj;
			for (int i = 0; i < list.size(); i++) {
				list.set(i, VariableTool.getShowValue(list.get(i)));
			}
			return list;
		}
		return obj;
	}

	/**
	 * 将变量列表转化成原始数据类型
	 *
	 * @param obj Object 原有数据类型:null/String/Variable(一维)/Long/Double/Boolean/Date
	 *                     List(一维)
	 * @return Object 返回的数据类型: null/String/List
	 */
	public static Object getValue(Object obj) {
		// This works like getShowValue but uses raw values (getValue(false)), and it also rewrites
		// the caller's list in place.
		if (obj instanceof Variable) {
			return ( (Variable) obj).getValue(false);
		}
		else if (obj instanceof List) {
			List list = (List) obj;
			for (int i = 0; i < list.size(); i++) {
				list.set(i, getValue(list.get(i)));
			}
			return list;
		}
		return obj;
	}

	/**
	 * 将变量列表转化成原始数据类型
	 *
	 * @param obj Object 原有数据类型:null/String/Variable(一维)/Long/Double/Boolean/Date
	 *                     List(一维)
	 * @return Object 返回的数据类型: null/String
	 */
	public static Object get_Value(Object obj) {
		// After unwrapping, a list is reduced to its first element and an empty list to null, so
		// callers get one value.
		obj = getValue(obj);
		if (obj instanceof java.util.List) {
			java.util.List list = (java.util.List) obj;
			if (list.size() == 0) {
				obj = null;
			} else {
				obj = list.get(0);
			}
		}
		return obj;
	}
	/**
	 * 将数据类型转化为布尔类型
	 * 如果值是字符串，会调用parse方法转化。
	 * @param obj Object
	 * @return boolean
	 */
	public static boolean booleanValue(Object obj) {
		// A Variable holding a Boolean is unwrapped inside parse. Strings become Boolean only for
		// "true" or "false" in any case. "yes" survives parse as a String, so the call throws with
		// the label "字符串".
		if (obj instanceof Boolean) {
			return ( (Boolean) obj).booleanValue();
		}
		obj = VariableTool.parse(obj);
		if (obj instanceof Boolean) {
			return ( (Boolean) obj).booleanValue();
		}
		throw new RuntimeException(getDataType(obj) + " 不能转化为布尔值");
	}
	   /**
	    * Any exception, including one for null input, falls back to defValue.
	    */
	   public static boolean booleanValue(Object obj,boolean defValue) {
		   try{
		    return booleanValue(obj);
		   }catch(Exception exp){
			   return defValue;
		   }
	   }
	   /**
		* 将数据类型转化为整形
		*
		* @param obj Object
		* @return int
		*/
	   public static int intValue(Object obj) {
		   // Numbers are narrowed by Number.intValue, so 3.9 gives 3. A string "0x1F" is parsed to
		   // Long 31 and gives 31.
		   if (obj instanceof Number) {
			   return ( (Number) obj).intValue();
		   }
		   obj = VariableTool.parse(obj);
		   if (obj instanceof Number) {
			   return ( (Number) obj).intValue();
		   }
		   throw new RuntimeException(getDataType(obj) + " 不能转化为整数");
	   }
	   public static int intValue(Object obj,int defValue) {
		   try{
		    return intValue(obj);
		   }catch(Exception exp){
			   return defValue;
		   }
	   }
	   /**
		* 将数据类型转化为双精度浮点数
		*
		* @param obj Object
		* @return double
		*/
	   public static double doubleValue(Object obj) {
		   // This follows intValue, and the error message also includes the value that failed.
		   if (obj instanceof Number) {
			   return ( (Number) obj).doubleValue();
		   }
		   obj = VariableTool.parse(obj);
		   if (obj instanceof Number) {
			   return ( (Number) obj).doubleValue();
		   }
		   throw new RuntimeException(getDataType(obj) + "不能转化为双精度浮点数:" + obj);
	   }
   public static double doubleValue(Object obj,double defValue) {
	   try{
	    return doubleValue(obj);
	   }catch(Exception exp){
		   return defValue;
	   }
   }

	/**
	 * 将数据类型转化为单精度浮点数
	 *
	 * @param obj Object
	 * @return float
	 */
	public static float floatValue(Object obj) {
		// Unlike the other numeric converters, this one has no overload with a default value.
		if (obj instanceof Number) {
			return ( (Number) obj).floatValue();
		}
		obj = VariableTool.parse(obj);
		if (obj instanceof Number) {
			return ( (Number) obj).floatValue();
		}
		throw new RuntimeException(getDataType(obj) + "不能转化为单精度浮点数:" + obj);
	}

	/**
	 * 将数据类型转化为长整形
	 *
	 * @param obj Object 为Number类型或Date型或解析值为Number类型或Date
	 * @return long
	 */
	public static long longValue(Object obj) {
		// Dates, whether given directly or parsed from a string, map to epoch milliseconds.
		if (obj instanceof Number) {
			return ( (Number) obj).longValue();
		}
		if (obj instanceof Date) {
			return ( (Date) obj).getTime();
		}
		obj = parse(obj);
		if (obj instanceof Number) {
			return ( (Number) obj).longValue();
		}
		if (obj instanceof Date) {
			return ( (Date) obj).getTime();
		}
		throw new RuntimeException(getDataType(obj) + "不能转化为长整数");
	}	
   public static long longValue(Object obj,long defValue) {
	   try{
	    return longValue(obj);
	   }catch(Exception exp){
		   return defValue;
	   }
   }
	/**
	 * 将数据类型转化为日期
	 *
	 * @param obj Object
	 * @return Date
	 */
	public static Date dateValue(Object obj) {
		// A string such as "12:30:00" fails the datetime and date patterns and is parsed by the
		// time pattern. Digit-only strings become numbers in parse first, so they end up here as
		// errors.
		if (obj instanceof Date) {
			return (Date) obj;
		}
		obj = VariableTool.parse(obj);
		if (obj instanceof Date) {
			return (Date) obj;
		}
		throw new RuntimeException(getDataType(obj) + "不能转化为日期");
	}

	/**
	 * 将数据类型转化为大浮点数
	 *
	 * @param obj Object BigInteger,BigDecimal,Other
	 * @return BigDecimal
	 */
	public static BigDecimal bigDecimalValue(Object obj) {
		// A BigDecimal is returned as it is, and a BigInteger is converted exactly.
		if (obj instanceof BigDecimal) {
			return (BigDecimal) obj;
		}
		if (obj instanceof BigInteger) {
			return new BigDecimal( (BigInteger) obj);
		}
		// Other values go through double: a whole number keeps scale 0 (3 yields 3), others take
		// their shortest text, so 0.1 yields 0.1.
		double value = doubleValue(obj);
		return value == Math.rint(value) ? new BigDecimal(value) : BigDecimal.valueOf(value);
	}

	/**
	 * 将数据类型转化为字符串
	 *
	 * @param obj Object
	 * @return String
	 */
	public static String toString(Object obj) {
		// After unwrapping, null becomes "", lists are joined with commas (nested lists
		// recursively), Dates use the datetime pattern, and any other value uses Object.toString.
		obj = VariableTool.getValue(obj);
		if (obj == null) {
			return "";
		}
		if (obj instanceof List) {
			List list = (List) obj;
			int size = list.size();
			StringBuffer sb = new StringBuffer(10 * size);
			for (int i = 0; i < size; i++) {
				if (i > 0) {
					sb.append(',');
				}
				sb.append(toString(list.get(i)));
			}
			return sb.toString();
		} else if (obj instanceof Date) {
			return formatTime( (Date) obj);
		}
		return obj.toString();
	}

	/**
	 * 将日期转化为字符串
	 *
	 * @param date Date
	 * @return String
	 */
	public static String formatTime(Date date) {
		return datetimeFormat.get().format(date);
	}
	/**
	 * Each compareTo overload returns only -1, 0 or 1. For doubles, a NaN on either side gives -1.
	 */
	public static int compareTo(int a,int b){
		if (a>b) return 1;
		return (a==b)?0:-1;
	}
	public static int compareTo(long a,long b){
		if (a>b) return 1;
		return (a==b)?0:-1;
	}
	public static int compareTo(double a,double b){
		if (a>b) return 1;
		return (a==b)?0:-1;
	}
	/**
	 * false sorts before true.
	 */
	public static int compareTo(boolean a,boolean b){
		if (a) return  b?0:1;
		else  return b?-1:0;
	}
	/**
	 * Picks the wider of the two ranks so that mixed pairs are compared in the wider type. Byte,
	 * Short and Integer rank 1, Long 2, Float and Double 3, BigInteger and BigDecimal 4. Any other
	 * Number subclass makes getNumberType throw.
	 */
	private static int getMaxNumberType(Object a,Object b){
		int ta=getNumberType(a);
		int tb=getNumberType(b);
		if (ta<tb) return tb;
		return ta;
	}
	private static int getNumberType(Object a){
		if (a instanceof Integer) return 1;
		if (a instanceof Long) return 2;
		if (a instanceof Double) return 3;
		if (a instanceof BigInteger) return 4;
		if (a instanceof BigDecimal) return 4;
		if (a instanceof Byte) return 1;
		if (a instanceof Short) return 1;
		if (a instanceof Float) return 3;
		throw new RuntimeException();
	}
	/**
	 * 比较两个数值对象
	 * @param aa Object
	 * @param bb Object
	 * @return int
	 */
	public static int compareTo(Object aa, Object bb) {
		// Null sorts before any value, and two nulls are equal. For Integer 5 and Long 7 the rank
		// is 2, so they are compared as longs and the result is -1. For Double 2.5 and Long 3 the
		// rank is 3 and the result is -1.
		Object a=VariableTool.get_Value(aa);
		Object b=VariableTool.get_Value(bb);
		if (a == null) {
			return b!=null?-1:0;
		}
		if (b==null) return 1;
		if ((a instanceof Number) && (b instanceof Number)){
		   int t=getMaxNumberType(a,b);
		   switch(t){
			   case 1:return compareTo(VariableTool.intValue(a),VariableTool.intValue(b));
			   case 2:return compareTo(VariableTool.longValue(a),VariableTool.longValue(b));
			   case 3:return compareTo(VariableTool.doubleValue(a),VariableTool.doubleValue(b));
			   // A Double paired with a BigDecimal goes through bigDecimalValue, which converts it
			   // via double.
			   case 4:return bigDecimalValue(a).compareTo(bigDecimalValue(b));
		   }
		}
		if ((a instanceof Boolean) && (b instanceof Boolean)) {
			return compareTo(((Boolean) a).booleanValue(), ((Boolean) b).booleanValue());
		}
		if ((a instanceof Date) && (b instanceof Date)) {
			return ( (Date) a).compareTo( (Date) b);
		}
		// Strings are ordered by the comparator from GB2312Comparator.getComparator(). Pairs of
		// different kinds, such as a number and a string, fall through and return 0.
		if ((a instanceof String) && (b instanceof String)) {
			return GB2312Comparator.getComparator().compare( (String) a, (String) b);
		}
		return 0;
	}

/**
 * 将字符串解析成Number或Date对象或返回原字符串
 * @param val Object
 * @return Object
 */
public static Object parse(Object val) {
	// Non-string values, including lists and numbers, are returned after unwrapping. An empty
	// string gives null, but a blank string gives the empty trimmed string.
	val =getValue(val);
	if (!(val instanceof String)) return val;
	String value = val.toString();
	if (value == null || value.length() == 0) {
		return null;
	}
	value = value.trim();
	int len = value.length();
	if (len == 0) {
		return value;
	}
	if (value.equalsIgnoreCase("null")) {
		return null;
	}
	if (value.equalsIgnoreCase("true")) {
		return Boolean.TRUE;
	}
	if (value.equalsIgnoreCase("false")) {
		return Boolean.FALSE;
	}
	char ch = value.charAt(0);
	// "0x1F" gives Long 31. If the hexadecimal parse fails, the text falls through to the decimal
	// attempts below.
	if (len > 2 && ch == '0' && (value.charAt(1) == 'X' || value.charAt(1) == 'x')) {
		try {
			return new Long(Long.parseLong(value.substring(2), 16));
		}
		catch(NumberFormatException e) {
		}
	}
	try{
		// Integer is tried before Long, so "3000000000" ends up as a Long. The Double attempt
		// accepts forms such as "1e3" and also "NaN" and "Infinity".
		return new Integer(Integer.parseInt(value));
	}catch(NumberFormatException e){
		try {

			return new Long(Long.parseLong(value));
		}catch(NumberFormatException e2){
			try{
				return new Double(value);
			}catch(NumberFormatException e3){
				return parseToDate(value);
			}
		}
	}
	
}
/**
 * Each parser returns null for null input and throws java.text.ParseException when the text does
 * not match. A matching leading part is enough, and any trailing text is ignored.
 */
public static Date parseTime(String data) throws java.text.ParseException{
	   if (data==null) return null;
	   return timeFormat.get().parse(data);
}
public static Date parseDateTime(String data) throws java.text.ParseException{
	   if (data==null) return null;
	   return datetimeFormat.get().parse(data);
}
public static Date parseDate(String data) throws java.text.ParseException{
	   if (data==null) return null;
	return dateFormat.get().parse(data);
}
/**
 * The widest pattern is tried first: because trailing text is ignored, the date pattern would also
 * accept a datetime string and drop its time. The result is either a Date or the original string.
 */
public static Object parseToDate(String value){
	   try{
		   return parseDateTime(value);
	   }catch(java.text.ParseException pe){
		   try{
			   return parseDate(value);
		   }catch(java.text.ParseException pe2){
			   try{
				   return parseTime(value);
			   }catch(java.text.ParseException pe3){
				   return value;
			   }
		   }
	   }
   }
	/**
	 * 比较两个数值是否相等
	 *
	 * @param obja Object
	 * @param objb Object
	 * @return boolean
	 */
	public static boolean equals(Object obja, Object objb) {
		// Values of the same class use their own equals, so BigDecimal 1.0 and 1.00 differ because
		// BigDecimal.equals depends on scale. Integer 1 and Long 1 go to the numeric compare and
		// are equal. 1 and "1" are not equal, because strings are not parsed here.
		obja=VariableTool.get_Value(obja);
		objb=VariableTool.get_Value(objb);
		if (obja == null && objb == null) {
			return true;
		}
		if (obja == null || objb == null) {
			return false;
		}
		if (obja.getClass().equals(objb.getClass())) {
			return obja.equals(objb);
		} else if ((obja instanceof Number && objb instanceof Number || obja instanceof Date && objb instanceof Date)
				&& compareTo(obja, objb) == 0) {
			return true;
		}
		return false;
	}

	/**
	 * 将指定数值类型格式化成字符串
	 * @param value Object Number | Date
	 * @param format String
	 * @return String
	 */
	public static String format(Object value,String format){
		// Dates and Numbers are formatted with a new SimpleDateFormat or DecimalFormat built from
		// the pattern on each call. List elements are formatted recursively and joined with
		// commas.
		if (value instanceof Date){
			java.text.DateFormat df=new java.text.SimpleDateFormat(format);
			return df.format(value);
		}else if (value instanceof Number){
			java.text.NumberFormat df=new java.text.DecimalFormat(format);
			return df.format(value);
		}else if (value instanceof List){
			List list=(List) value;
			StringBuffer sb=new StringBuffer();
			int size=list.size();
			for(int i=0;i<size;i++){
		        if (i>0)sb.append(',');
		        sb.append(VariableTool.format(list.get(i),format));
			}
			return sb.toString();
		}
		// Other values become text and are placed into the template at each "%caption%", e.g.
		// ("abc", "[%caption%]") gives "[abc]". Empty text is returned as "" without the template.
		String text=VariableTool.toString(value);
		if (text.length()>0){
		  text=replaceString(format,"%caption%",text);
		}
		return text;
	}
	/**
	 * Gives the labels used in the conversion error messages. Unlisted types such as Float are
	 * reported by their fully qualified class name.
	 */
	public static String getDataType(Object obj){
		if (obj ==null) return "空";
		if (obj instanceof String) return "字符串";
		if (obj instanceof Double) return "双精度浮点数";
		if (obj instanceof Integer) return "整数";
		if (obj instanceof Long ) return "长整数";
		if (obj instanceof Boolean) return "布尔型";
		if (obj instanceof BigDecimal) return "小数";
		if (obj instanceof Short) return "短整数";
		if (obj instanceof Date) return "日期";
		if (obj instanceof Byte) return "字节";
		return obj.getClass().getName();
	}

}
