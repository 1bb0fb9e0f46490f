/*
 * Holds process-wide static values shared by the rest of the program: two lock objects, the XML
 * packet framing strings, a message-resource bundle, the projects configuration taken from
 * ProjectsConfigManager, report parameter type tags and a shared map. All static fields are set up
 * in declaration order the first time the class is used. generateID builds IDs from the clock plus
 * random digits. An instance's finalizer removes "bigdata" temp files from
 * AppConfig.Max_TEMP_HOME.
 */
package com.torvemex.util;

import com.calvevio.config.MaxProjectsConfigFace;
import com.calvevio.util.MaxMessageResources;
import com.calvevio.util.PropertyMessageResources;
import com.prilafen.ProjectsConfigManager;

import java.io.File;
import java.util.HashMap;

/**
 * Global constants
 */
public class AppConstants {
    /**
     * A plain Object that only serves as a monitor, so any code synchronizing on it runs one at a
     * time.
     */
    public static Object LOCK_SAVEHIS = new Object();

    public static Object LOCK_TOXML = new Object();

    public static final String Message_Tip = "Report mess:";

    public static String Server_Version="5.2 Build 0815";
    
    /**
     * Falls back to "\n" when the property is absent.
     */
    public static final String LINE_SEPARATOR=System.getProperty("line.separator")!=null?System.getProperty("line.separator"):"\n";
    
    
    // XML头
    public static final String max_XmlData_Start = "<?xml version=\"1.0\" ?><DATAPACKET Version=\"2.0\">";
    
    /**
     * Closes the DATAPACKET element opened by max_XmlData_Start.
     */
    public static final String max_XmlData_End = "</DATAPACKET>";
    
    public static final String max_Select_SQL = "select * from ";
    
    public static final String max_local_String = "com.calvevio.maxLocalStrings";
    
    /**
     * Built during class initialization, so a failure here surfaces as an
     * ExceptionInInitializerError the first time AppConstants is touched.
     */
    public static MaxMessageResources max_ResMessage = new PropertyMessageResources(
        max_local_String, false);
    
    
    //server get data_url
    public static final String Server_XML_Start="<TmaxProject serverURL=\">";
    
    /**
     * Closes the attribute quote and the tag after a URL appended to Server_XML_Start.
     */
    public static final String Server_XML_End="\"/>";

    // projects configurations
    public static MaxProjectsConfigFace maxProjectsConfig = ProjectsConfigManager
        .getInstance();

    /**
     * 报表参数传递时，对参数类型的描述: 数字
     */
    public static final String max_PARAMTYPE_NUMBER = "paramNumber";

    /**
     * 字符串
     */
    public static final String max_PARAMTYPE_STRING = "paramString";

    /**
     * 时间
     */
    public static final String max_PARAMTYPE_DATE = "paramDateTime";

    /**
     * 数组
     */
    public static final String max_PARAMTYPE_ARRAY = "paramArray";

    /**
     * 序列化&反序列化
     */
    public static final String max_REPORT_SERIALIZABLE = "r";

    /**
     * Has the same value "r" as max_REPORT_SERIALIZABLE, so the two tags cannot be told apart by
     * value.
     */
    public static final String max_DATASOURCE_SERIALIZABLE = "r";

    public static final String CheckBaseIP="MTI3LjAuMC4x";
    /**
     * 提前处理一些数据源
     */
    public static HashMap max_DATA_MAP = new HashMap();
    
    /**
     * generate unique ID
     *
     * @return String
     */
    public static String generateID() {
        // Milliseconds since the epoch followed by characters 2 to 4 of Math.random() as text. For
        // example, 1700000000000 and 0.4821 give "1700000000000482".
        return new StringBuffer(String
            .valueOf(new Long(System.currentTimeMillis()).toString()))
            .append(
                new Double(Math.random()).toString().substring(2, 5))
            .toString();
    }//generateID()

    private static void clearBigdataTempFiles(){
       // Only direct children are checked. Subdirectories are not searched, and a failed delete is
       // ignored.
       File f = new File(AppConfig.Max_TEMP_HOME);
       File[] flist = f.listFiles();
       // listFiles gives null when the path is not a readable directory.
       if (flist==null) return;
       for (int i = 0 ; i < flist.length ; i++){
         String s = flist[i].getName();
         if (s.startsWith("bigdata")){
           flist[i].delete();
         }
       }
    }
    
    public void finalize(){
        // Runs only if the garbage collector finalizes an AppConstants instance. It clears files
        // but leaves the static fields as they are.
        clearBigdataTempFiles();
    }

}
