/*
 * Implements +, -, * and / over loosely typed operands. Each public operation unwraps both
 * operands with VariableTool.get_Value, handles nulls, turns non-Number operands into numbers with
 * VariableTool.parse, and then takes the wider rank of the two from getMaxNumberType to choose
 * Integer, Long, Double or BigDecimal arithmetic. Operands that are still not numbers after
 * parsing end in a RuntimeException, except that add concatenates strings.
 */
package com.garlevik;

import java.math.BigDecimal;
import java.math.BigInteger;

public class OperatorTool {

    /**
     * 四个运算符 + - * /
     */
    private static int getMaxNumberType(Object obj1,Object obj2){
        // The result rank is the larger of the two, so Integer plus Double is done in double, and
        // Long with BigInteger in BigDecimal.
        int type1 = getNumberType(obj1);
        int type2 = getNumberType(obj2);

        return (type1>=type2)?type1:type2;
    }

    private static int getNumberType(Object o){
      // Ranks are 1 for Integer, Short and Byte, 2 for Long, 3 for Double and Float, and 4 for
      // BigInteger and BigDecimal; any other type, including a String that parse left as text,
      // throws.
      if(o instanceof Integer){
          return 1;
      }else if(o instanceof Long){
          return 2;
      }else if(o instanceof Double){
          return 3;
      }else if(o instanceof BigInteger){
          return 4;
      }else if(o instanceof BigDecimal){
          return 4;
      }else if(o instanceof Byte){
          return 1;
        }else if(o instanceof Short){
            return 1;
      }else if(o instanceof Float){
            return 3;
      }else{
          throw new RuntimeException();
      }
    }

    public static Object add(Object obj1,Object obj2){
        obj1 = VariableTool.get_Value(obj1);
        obj2 = VariableTool.get_Value(obj2);

        // Null acts as an identity: null + x returns x itself, unparsed, so null + "5" is the
        // String "5".
        if(obj1 == null){
            return obj2;
        }

        if(obj2 == null){
            return obj1;
        }

        // Two strings concatenate before any parsing, so "1" + "2" is "12", not 3.
        if((obj1 instanceof String)&&(obj2 instanceof String)){
            return (String)obj1 + ((String)obj2);
        }

        if(!(obj1 instanceof Number)){
            obj1 = VariableTool.parse(obj1);
        }

        if(!(obj2 instanceof Number)){
            obj2 = VariableTool.parse(obj2);
        }
        // If parsing turns the right operand into null, the left operand is returned as it stands.
        if(obj2 == null){
          return obj1;
        }

        if((obj1 instanceof Number) && (obj2 instanceof Number)) {
            int type = getMaxNumberType(obj1,obj2);
            switch(type){
              case 1:
                  // Rank 1 and 2 use plain Java int and long addition, which wraps on overflow:
                  // Integer.MAX_VALUE + 1 gives Integer.MIN_VALUE.
                  return new Integer(VariableTool.intValue(obj1) + VariableTool.intValue(obj2));
              case 2:
                  return new Long(VariableTool.longValue(obj1) + VariableTool.longValue(obj2));
              case 3:
                  return new Double(VariableTool.doubleValue(obj1) + VariableTool.doubleValue(obj2));
              case 4:
                  // Rank 4 converts both sides with bigDecimalValue, so a BigInteger operand still
                  // yields a BigDecimal.
                  return VariableTool.bigDecimalValue(obj1).add(VariableTool.bigDecimalValue(obj2));
            }
        }
        
        //字符串和数字可以相加
        if ((obj1 instanceof String && obj2 instanceof Number) ||
                (obj1 instanceof Number && obj2 instanceof String)) {
            // Reached when parsing left one side a String and the other a Number; the two join as
            // text in their original order.
            return obj1.toString() + obj2;
        }
        
        throw new RuntimeException("不能相加");
    }

    //parameters for divide function
    private static int divideScale = 20;
    private static int divideRound = BigDecimal.ROUND_HALF_UP;
    /**
     * Returned for every zero divisor; it holds the value 0, so x / 0 yields 0.0.
     */
    private static Double INFINITY = new Double(0);



    public static Object divide(Object obj1,Object obj2){
        obj1 = VariableTool.get_Value(obj1);
        obj2 = VariableTool.get_Value(obj2);
        // Unlike add and subtract, a null on either side gives a null result.
        if((obj1 == null) || (obj2 == null)){
            return null;
        }

        if(!(obj1 instanceof Number)){
            obj1 = VariableTool.parse(obj1);
        }

        if(!(obj2 instanceof Number)){
            obj2 = VariableTool.parse(obj2);
        }

        if((obj1 instanceof Number) && (obj2 instanceof Number)) {
          //除数为0时返回INFINITY
          if(((Number)obj2).doubleValue() == 0d){
            return INFINITY;
          }
            int type = getMaxNumberType(obj1,obj2);
            try{
              switch(type){
                  // Integer and Long quotients fall through to double division, so 7 / 2 yields
                  // 3.5, not 3.
                  case 1://Integer的除法应为double
                  case 2:
                  case 3:
                      return new Double(VariableTool.doubleValue(obj1) / VariableTool.doubleValue(obj2));
                  case 4:
                      return VariableTool.bigDecimalValue(obj1).divide(VariableTool.bigDecimalValue(obj2),divideScale,divideRound);
              }
            }catch (java.lang.ArithmeticException e){
              throw new RuntimeException(e.getMessage());
            }
        }
        throw new RuntimeException("除错误");

    }


    /**
     * Used by subtract for null - x; the result keeps the operand's rank, so a Long 5 becomes a
     * Long -5.
     */
    private static Object negate(Object o)
    {
        o = VariableTool.get_Value(o);
        if(o == null){
            return null;
        }

        if(!(o instanceof Number)){
            o = VariableTool.parse(o);
        }
        if(o instanceof Number) {
            int type = getNumberType(o);
            switch(type){
              case 1:
                  return new Integer(-VariableTool.intValue(o ));
              case 2:
                  return new Long(-VariableTool.longValue(o ));
              case 3:
                  return new Double(-VariableTool.doubleValue(o ));
              case 4:
                  return VariableTool.bigDecimalValue(o).negate();
            }
        }
        throw new RuntimeException("负错误");
    }

    public static Object subtract(Object obj1,Object obj2){
        obj1 = VariableTool.get_Value(obj1);
        obj2 = VariableTool.get_Value(obj2);
        // null - x yields negate(x), x - null yields x unchanged, and null - null yields null.
        if(obj1 == null){
            return  negate(obj2);
        }

        if(obj2 == null){
            return obj1;
        }
        if(!(obj1 instanceof Number)){
            obj1 = VariableTool.parse(obj1);
        }

        if(!(obj2 instanceof Number)){
            obj2 = VariableTool.parse(obj2);
        }

        // Unlike add, a String that parse leaves as text is not concatenated; it falls through to
        // the exception below.
        if((obj1 instanceof Number) && (obj2 instanceof Number)) {
            int type = getMaxNumberType(obj1,obj2);
            switch(type){
              case 1:
                  return new Integer(VariableTool.intValue(obj1) - VariableTool.intValue(obj2));
              case 2:
                  return new Long(VariableTool.longValue(obj1) - VariableTool.longValue(obj2));
              case 3:
                  return new Double(VariableTool.doubleValue(obj1) - VariableTool.doubleValue(obj2));
              case 4:
                  return VariableTool.bigDecimalValue(obj1).subtract(VariableTool.bigDecimalValue(obj2));
            }
        }
           throw new RuntimeException("减错误");
    }



    public static Object multiply(Object obj1,Object obj2){
        obj1 = VariableTool.get_Value(obj1);
        obj2 = VariableTool.get_Value(obj2);
        // A null on either side yields null, as in divide.
        if((obj1 == null) || (obj2 == null)){
            return null;
        }


        if(!(obj1 instanceof Number)){
            obj1 = VariableTool.parse(obj1);
        }

        if(!(obj2 instanceof Number)){
            obj2 = VariableTool.parse(obj2);
        }

        if((obj1 instanceof Number) && (obj2 instanceof Number)) {
            int type = getMaxNumberType(obj1,obj2);
            switch(type){
              case 1:
                  // Rank 1 multiplies two Java ints, so two Integers of 100000 wrap to 1410065408
                  // instead of 10000000000.
                  return new Integer(VariableTool.intValue(obj1) * VariableTool.intValue(obj2));
              case 2:
                  return new Long(VariableTool.longValue(obj1) * VariableTool.longValue(obj2));
              case 3:
                  return new Double(VariableTool.doubleValue(obj1) * VariableTool.doubleValue(obj2));
              case 4:
                  return VariableTool.bigDecimalValue(obj1).multiply(VariableTool.bigDecimalValue(obj2));
            }
        }
       throw new RuntimeException("乘错误");
    }


    
}
