/*
 * Converts between Java's packed RGB ints and a design colour value that keeps red in the low
 * byte, green in the next and blue in the third, the reverse of Java's order. colorMap applies the
 * reverse conversion to every string value of a map in place.
 */
package com.garlevik;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;

/**
 * <p>颜色相关工具类</p>
 */

public class ColorTool {
  public static long javaColorToDesign(int iColor){
    Color jColor = new Color(iColor);
    int r = jColor.getRed();
    int g = jColor.getGreen();
    int b = jColor.getBlue();
    // Example: Java 0xFF102030 (r=0x10, g=0x20, b=0x30) becomes 0x302010; alpha is dropped.
    long bb = (b<<16)&0xff0000;
    long gg = (g<<8)&0xff00;
    long rr = r&0xff;
    return Math.abs(bb+gg+rr);
  }


  public static int designColorToJava(long dcolor){
	// The absolute value is taken before masking, so a negative input decodes as its positive
	// counterpart.
	dcolor = Math.abs(dcolor);
    short r = (short) (dcolor&0xff);
    short g = (short) ((dcolor&0xff00)>>8);
    short b = (short) ((dcolor&0xff0000)>>16);

    return new Color(r, g, b).getRGB();
  }

  public static Color designColorToJava2(long dcolor){
    dcolor = Math.abs(dcolor);
    short r = (short) (dcolor&0xff);
    short g = (short) ((dcolor&0xff00)>>8);
    short b = (short) ((dcolor&0xff0000)>>16);

    return new Color(r, g, b);
  }



  public static HashMap colorMap(HashMap map) {
    Color colorValue;
    for (Iterator iter = map.keySet().iterator(); iter.hasNext(); ) {
      String name = (String) iter.next();
      String value = (String) map.get(name);
      int intValue=0;
      try {
        // A value that fails to parse becomes 0, which decodes to black; each value is replaced by
        // a Color while keys stay.
        intValue = Integer.parseInt(value);
      }catch(Exception ex){
        intValue=0;
      }

      colorValue = designColorToJava2(intValue);
      map.put(name, colorValue);
    }
    return map;
  }



}
