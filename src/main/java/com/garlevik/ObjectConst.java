/*
 * Holds shared static objects: a Variant instance, a NULL_VALUE marker object, and a table of 8000
 * Integer objects filled once in the static initializer.
 */
package com.garlevik;

/**
 * <p>某些县城不安全的公共变量(需要注意避免再赋值)</p>
 * 
 */
public class ObjectConst {
    
  public static Variant varVariant = new Variant();
    
  private static Integer[] integers;
  private static int max = 8000;
  public static Object NULL_VALUE = new Object();
  
  static{
	int in = 0;
    integers = new Integer[max];
    
    for(int i = 0; i < integers.length; i++){
        integers[i] = new Integer(in++);
    }
  }
  
  /**
   * For 0 to 7999 the same cached Integer is returned every time, so == holds between calls; any
   * other value gets a fresh Integer.
   */
  public static Integer getInteger(int i){
    if (i >= 0 && i < max){
        return integers[i];
    }
        
    return new Integer(i);
  }

}
