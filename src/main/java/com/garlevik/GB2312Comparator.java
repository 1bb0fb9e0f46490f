/*
 * Builds one shared RuleBasedCollator on first use, from collation rules read as UTF-8 text from a
 * classpath resource, and hands it out through getComparator. The Class object is looked up once
 * and cached in comparatorClass so its class loader can locate the resource.
 */
package com.garlevik;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.RuleBasedCollator;
import java.util.Comparator;

/**
 * <p>GB2312的比较顺序工具类</p>
 */
public class GB2312Comparator {
  private static Comparator comparator = null;
  static int BUFFER_SIZE =8096;
  static Class comparatorClass;

  /**
   * 静态化，外部只从此处调入comparator
   * @return Comparator
   */
  public static Comparator getComparator() {
    // The first call pays for reading and parsing the rules; later calls return the cached
    // instance.
    if (comparator == null) {
      createComparator();
    }
    return comparator;
  }

  /**
   * 创建Comparator的具体实现
   */
  private final static void createComparator(){
    StringBuffer rules = new StringBuffer(102400);
    int count = BUFFER_SIZE;
    char[] buffer = new char[BUFFER_SIZE];

    Class c = comparatorClass;
    if (c == null){
       try {
           c = Class.forName("com.garlevik.GB2312Comparator");
       } catch(ClassNotFoundException e){
           throw new NoClassDefFoundError(e.getMessage());
       };
       comparatorClass = c;
   };
   ClassLoader cl = c.getClassLoader();

    try{
      InputStream is = cl.getResourceAsStream("com/calvevio/grid/comparator.txt");
      if (is == null) throw new RuntimeException("未发现资源文件 comparator");
      InputStreamReader isr = new InputStreamReader(is,"UTF-8");
      // Reads in chunks of BUFFER_SIZE chars until read returns -1, appending only the number of
      // chars actually read each time.
      while (count >= 0) {
        count = isr.read(buffer, 0, BUFFER_SIZE);
        if (count < 0) break;
        rules.append(buffer,0,count);
      }
      comparator = new RuleBasedCollator(rules.toString());
    }catch(Exception e){
     throw new RuntimeException("装载资源文件comparator时出错",e);
    }


  }

}
