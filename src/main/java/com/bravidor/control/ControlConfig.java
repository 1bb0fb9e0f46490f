/*
 * Loads a Base64-encoded, byte-transformed XML control document, checks a double MD5 signature
 * built from its fields, and keeps its sub-nodes in fields for later checks. The document comes
 * from a caller's stream, or from a classpath resource or config-directory file named after the
 * ReportEngine class. If reading, parsing or the signature check fails, an empty document with
 * fresh nodes is used instead. Afterwards add and addpc enforce per-type counters, a date check,
 * host ID matching and a delta rule, and an enabled d node triggers syncs with a remote command
 * server. A load method must run before any other public method, because they all dereference the
 * node fields.
 */
package com.bravidor.control;

import com.garlevik.Base64;
import com.maxcontrol.maxcontrol.TmaxControlDocument;
import com.maxcontrol.maxcontrol.TmaxControlDocument.TmaxControl;
import com.maxcontrol.maxcontrol.TmaxDControl;
import com.maxcontrol.maxcontrol.TmaxOControl;
import com.maxcontrol.maxcontrol.TmaxPControl;
import com.maxcontrol.maxcontrol.TmaxRControl;
import com.maxcontrol.maxcontrol.TmaxROControl;
import com.maxcontrol.maxcontrol.TmaxTControl;
import com.calvevio.config.MaxProjectsConfigFace;
import com.calvevio.config.MaxReportToolsConfigFace;
import com.torvemex.util.AppConstants;
import com.torvemex.util.StringHelper2;
import com.torvemex.util.AppConfig;
import com.torvemex.util.QuotedTokenizer;
import com.report.engine.ReportEngine;
import com.allemex.command.RemoteCommandClient;
import com.prilafen.ProjectsConfigManager;
import com.pelnovia.report.ReportException;
import com.pelnovia.report.ReportMessageException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 控制配置处理类
 * 该类用于注册相关信
 * 息处理
 */
public class ControlConfig
{
  private static ControlConfig instance = null;
  
  /**
   * Sub-nodes of controlNode, reassigned on every load; checkLimit and toString treat o, r and ro
   * as types 0, 1 and 2.
   */
  private TmaxOControl oControl = null;
  private TmaxRControl rControl = null;
  private TmaxTControl tControl = null;
  private TmaxROControl roControl = null;
  private TmaxDControl  dControl= null;
  private TmaxPControl  pControl= null;
  private TmaxControl controlNode = null;
  
  /**
   * One client is reused for every sync; sendStatusCommand resets it with initCommand before
   * filling it.
   */
  private RemoteCommandClient command = new RemoteCommandClient();
  /**
   * Set only by the no-argument loadControlConfig; the stream overload leaves it as it was.
   */
  private String serverUrl = null;
  /**
   * After a successful sync this is the server's ID plus 200; checkPending throws while it is
   * above 200, so the default of 200 means no wait.
   */
  private int waitThreshold = 200;
  
  
  public static ControlConfig getInstance()
  {
    if (instance == null)
        instance = new ControlConfig();
    return instance;
  }
  
  
  /*
   * 字符串是否一样
   */
  private boolean sameBytes(String a, String b)
  {
    // Null or empty on either side gives false, so an empty stored signature never matches. The
    // check compares the platform-default encoded bytes one by one.
    if ((a == null) || (a.length() <= 0) ) return false;
    if ((b == null) || (b.length() <= 0) ) return false;
    byte[] aa = a.getBytes();
    byte[] bb = b.getBytes();
    if (aa.length != bb.length) return false;
    for(int i=0; i<aa.length; i++)
    {
      if (aa[i] != bb[i]) return false;
    }    
    return true;
  }
  
  /**
   * This helper and the five below render one node's enable flag as "True" or "False" for
   * enableStates.
   */
  private String rEnabledText()
  {
    if (rControl.getEnable())
      return "True";
    else
      return "False";
  }
  
  private String oEnabledText()
  {
    if (oControl.getEnable())
      return "True";
    else
      return "False";    
  }  
  
  private String tEnabledText()
  {
    if (tControl.getEnable())
      return "True";
    else
      return "False";    
  }
  
  private String roEnabledText()
  {
    if (roControl.getEnable())
      return "True";
    else
      return "False";    
  }  
  
  private String dEnabledText()
  {
    if (dControl.getEnable())
      return "True";
    else
      return "False";    
  }  
  private String pEnabledText()
  {
    if (pControl.getEnable())
      return "True";
    else
      return "False";    
  }
  
  /**
   * The fixed order t, ro, r, o, d, p is part of the signature source; with only t enabled the
   * result is "TrueFalseFalseFalseFalseFalse".
   */
  private String enableStates()
  {    
    StringBuffer buffer = new StringBuffer(tEnabledText());
    buffer.append( roEnabledText() );
    buffer.append( rEnabledText() );
    buffer.append( oEnabledText() );
    buffer.append( dEnabledText() );
    buffer.append( pEnabledText() );
    return buffer.toString();
  }
  
  /**
   * Builds year-MM-dd with zero padding; a MONTH field of 2 and a day of 5 give "03" and "05".
   */
  private String formatCountDate()
  {
    
    Calendar countCal = tControl.getCount();    
    int year = countCal.get( GregorianCalendar.YEAR);
    // Calendar.MONTH counts from zero, so 1 is added.
    int month = countCal.get( GregorianCalendar.MONTH) + 1;
    int day = countCal.get( GregorianCalendar.DAY_OF_MONTH);
    String monthText = Integer.toString(month);
    if (month < 10) monthText = '0' + monthText;
    String dayText = Integer.toString(day);
    if (day < 10) dayText = '0' + dayText;
    StringBuffer buffer = new StringBuffer(Integer.toString(year));
    buffer.append( '-' );
    buffer.append( monthText );
    buffer.append( '-' );
    buffer.append( dayText );
    return buffer.toString();
  }
  
  /*
   * 构造校验源
   */
  
  private String buildSignatureSource()
  {
    // Null PC or TL becomes empty, so the text "null" is not appended.
    String pc = pControl.getPC();
    if (pc == null) pc = "";
    String tl = pControl.getTL();
    if (tl == null) tl = "";
    
    // Both load methods set error to "ERROR" before calling this, so the source starts with that
    // literal and never includes the stored signature. Numeric getters are appended as decimal
    // text.
    String error = controlNode.getError();
    error += enableStates();
    error += rControl.getCoutn();
    error += rControl.getCount();
    error += oControl.getCoutn();
    error += oControl.getCount();
    error += roControl.getCoutn();
    error += roControl.getCount();    
    error += formatCountDate();
    error += dControl.getCoutn();
    error += pc;
    error += tl;
    
    return error;
  }
  
  
  //保存应用访问消息
  private  void loadPoMessage()
  {
    // Parses d's comma-separated text into bytes for AppConfig.Max_POMessage; a token that fails
    // to parse is stored as 0.
    String poText = dControl.getCoutn();
    if ((poText == null) || (poText.length() < 0)) poText = "52,57";
    QuotedTokenizer stk = new QuotedTokenizer(poText,",");
    byte[] buffer = new byte[100];
    // count ends as the index of the last token, so the array length is count+1, and text with no
    // tokens gives an empty array.
    int count = -1;
    while( stk.hasMoreTokens())
    {
      String v = stk.nextToken();
      count++;
      if (count >= buffer.length) continue;
      try
      {
        buffer[count] = Byte.parseByte(v);
      }
      catch(Exception e)
      {
        buffer[count] = 0;
      }
    }
    
    AppConfig.Max_POMessage = new byte[count+1];
    for(int i=0; i<= count; i++)
    {
      AppConfig.Max_POMessage[i] = buffer[i];
    }    
    
    buffer = null;
    
    // This step runs only when d is enabled and DT is nonzero. A missing file at the config path
    // is created with 154 random values, and write(int) keeps only each value's low 8 bits.
    // Exceptions are ignored.
    if (! dControl.getEnable()) return;    
    if (dControl.getDT() == 0) return;
    try
    {        
      String fileName = AppConfig.Max_REAL__WEB_PATH;
      fileName += AppConfig.Max_CONFIG__HOME;
      fileName += AppConfig.Max_LIC_FILE;
      File file = new File(fileName);
      if (! file.exists())
      {
        FileOutputStream  fileOut = new  FileOutputStream(file);
        int v;
        for (int i=0; i< 154; i++)
        {
          v = (int)(Math.random() * 3000);
          fileOut.write(v);
        }
        fileOut.close();
      }
      
    }
    catch(Exception e)
    {
      
    }
  }
  
  /**
   * If the document has no d node, a disabled one is created. Every load then resets its count to
   * -1 and its conut value, and loadPoMessage runs only when d is enabled. The reset conut is
   * below -100, so needsSync is true on the first positive add after a load.
   */
  private void initDControl()
  {      
  
    if (dControl == null)
    {
      dControl = controlNode.addNewTmaxDControl();
      dControl.setCoutn(null);
      dControl.setEnable(false);
    }
    dControl.setCount(-1);
    dControl.setConut(-7117);

    if (dControl.getEnable())
    {
       loadPoMessage(); 
    }      
      
  }  
  
  private String md5Hex(String str) 
  {
    // Returns the MD5 of the default-encoded bytes as 32 lowercase hex characters, or null if the
    // digest cannot be obtained.
    char  hexDigits[]={'0','1','2','3','4','5','6','7',
                      '8','9','a','b','c','d','e','f'
    };       
    try 
    {
      byte[] strTemp = str.getBytes();
      MessageDigest mdTemp = MessageDigest.getInstance("MD5");
      
      mdTemp.update(strTemp);
      
      byte[] md = mdTemp.digest();
      int j = md.length;
      char str1[] = new char[j*2];
      int k = 0;
      
      for (int i = 0; i < j; i++) 
      {
        byte byte0 = md[i];
        // The byte is promoted with its sign, then shifted and masked to keep the high nibble;
        // byte -1 (0xff) gives "ff".
        str1[k++] = hexDigits[byte0 >>> 4 & 0xf];
        str1[k++] = hexDigits[byte0 & 0xf];
      }
      
      return new String(str1);
      
    }
    catch (Exception e) 
    {
          return null;
      }
  }    
  
  /**
   * Does the same work as the no-argument overload but reads the caller's stream, and closes f on
   * both success and failure.
   */
  public void loadControlConfig(InputStream f)
  {
    TmaxControlDocument document = null;
      try
      {  
         if (f != null)
         {
           //base64解码
           InputStream array = new Base64.InputStream(f);
           ByteArrayOutputStream buffer = new  ByteArrayOutputStream(); 
           byte[] b = new byte[1024]; 
           int  size;
           while((size = array.read(b)) != -1) 
           {
                buffer.write(b,0, size);
           }
           f.close();      
           
           
           
           //解密
           ByteArrayOutputStream out = new   ByteArrayOutputStream(); 
           out.write(StringHelper2.EncryptData(buffer.toByteArray(), buffer.size()));
           array = new ByteArrayInputStream(out.toByteArray());

           out = null; 


           
           
           
           
           
           document = TmaxControlDocument.Factory.parse(array);
           controlNode = document.getTmaxControl();
           // The stored signature and version are read before error is overwritten with "ERROR",
           // and that overwrite must happen before buildSignatureSource.
           String error = controlNode.getError();          
           String ver = controlNode.getVer(); 
           controlNode.setError("ERROR");
           rControl = controlNode.getTmaxRControl();
           oControl = controlNode.getTmaxOControl();
           tControl = controlNode.getTmaxTControl();
           roControl = controlNode.getTmaxROControl();
           dControl = controlNode.getTmaxDControl();
           pControl = controlNode.getTmaxPControl();
           if (pControl == null)
           {
             pControl = controlNode.addNewTmaxPControl();
           }           
           
           // initDControl must run before the signature is built because buildSignatureSource
           // reads dControl; only d's text enters the source, so the reset counters don't change
           // it.
           initDControl();          
    
           StringBuffer buffer2 = new StringBuffer(buildSignatureSource());
           String buff = buffer2.toString();
           // Signature = upper(md5Hex(lower(md5Hex(upper(source))))). md5Hex already returns
           // lowercase hex, so the middle toLowerCase changes nothing.
           buff = md5Hex(buff.toUpperCase());
           buff = md5Hex(buff.toLowerCase());
           buff = buff.toUpperCase();
           
           // A mismatch jumps to the catch, so the parsed document is dropped and defaults are
           // built. The version is applied only after a match.
           if (! sameBytes(error,buff) )
             throw new Exception("");         
           
           if ((ver != null) && (ver.length() > 0))
             AppConstants.Server_Version = ver;

           buffer = null;
           out = null;
           array = null;
         }
      }
      catch(Exception e)
      {
        // f may already be closed here; any error from closing it again is caught.
        if (f != null)
        {
          try
          {
            f.close();
          }
          catch(Throwable ex)
          {}
        }
        document = null;
      }
            
      // Fallback document with fresh nodes. getTmaxDControl is called instead of addNew, so
      // initDControl creates the d node if none comes back.
      if (document == null)
      {
         document = TmaxControlDocument.Factory.newInstance();
         controlNode = document.addNewTmaxControl();
         oControl = controlNode.addNewTmaxOControl(); 
         rControl = controlNode.addNewTmaxRControl();
         tControl = controlNode.addNewTmaxTControl();
         roControl = controlNode.addNewTmaxROControl();
         dControl = controlNode.getTmaxDControl();
         pControl = controlNode.addNewTmaxPControl();
         
         initDControl();             
      }      
  }
  
  /**
   * First builds serverUrl from the tools config IP and port. It then opens
   * "com/report/engine/ReportEngine.properties" from the classpath, and if that is absent, the
   * file "ReportEngine.properties" under the web path plus config home.
   */
  public void loadControlConfig()
  {       
    TmaxControlDocument document = null;
    MaxProjectsConfigFace projectsConfig =
        ProjectsConfigManager.getInstance();
    MaxReportToolsConfigFace tools =
    		projectsConfig.getReportToolsConfig();
    serverUrl = "http://" + tools.getIP() + ":" +
                    tools.getPort() + "/maxServerservices";

    InputStream f = null;
    try
    {
      ReportEngine engine = new ReportEngine();
      String clsName = engine.getClass().getName();      
      engine = null;
      clsName = clsName.replace('.','/');
      f = this.getClass().getClassLoader().getResourceAsStream(clsName + ".properties");
      
      if (f == null)
      {
        	ReportEngine mengine = new ReportEngine();
        	clsName = mengine.getClass().getName();
          int n = clsName.lastIndexOf(".");
          clsName = clsName.substring(n+1);
          clsName = AppConfig.Max_REAL__WEB_PATH + AppConfig.Max_CONFIG__HOME + clsName + ".properties";
          try
          {
            f = new FileInputStream(clsName);
          }
          catch(Exception e)
          {
          }
        }
      // Decodes and verifies exactly as the stream overload does; if neither source opened,
      // document stays null and defaults are built.
      if (f != null)
      {
        //base64解码
        InputStream array = new Base64.InputStream(f);
        ByteArrayOutputStream buffer = new  ByteArrayOutputStream(); 
        byte[] b = new byte[1024]; 
        int  size;
        while((size = array.read(b)) != -1) 
        {
             buffer.write(b,0, size);
        }
        f.close();      
        
   
        //解密
        ByteArrayOutputStream out = new   ByteArrayOutputStream(); 
        out.write(StringHelper2.EncryptData(buffer.toByteArray(), buffer.size()));
        array = new ByteArrayInputStream(out.toByteArray());

        out = null; 


        
        document = TmaxControlDocument.Factory.parse(array);
        controlNode = document.getTmaxControl();
        String error = controlNode.getError();          
        String ver = controlNode.getVer(); 
        controlNode.setError("ERROR");
        rControl = controlNode.getTmaxRControl();
        oControl = controlNode.getTmaxOControl();
        tControl = controlNode.getTmaxTControl();
        roControl = controlNode.getTmaxROControl();
        dControl = controlNode.getTmaxDControl();
        pControl = controlNode.getTmaxPControl();
        if (pControl == null)
        {
          pControl = controlNode.addNewTmaxPControl();
        }           
        
        initDControl();           
 
        StringBuffer buffer2 = new StringBuffer(buildSignatureSource());
        String buff = buffer2.toString();
        buff = md5Hex(buff.toUpperCase());
        buff = md5Hex(buff.toLowerCase());
        buff = buff.toUpperCase();
        
        if (! sameBytes(error,buff) )
          throw new Exception("");
          
        if ((ver != null) && (ver.length() > 0))
          AppConstants.Server_Version = ver;

        buffer = null;
        out = null;
        array = null;
      }
    }
    catch(Exception e)
    {
      if (f != null)
      {
        try
        {
          f.close();
        }
        catch(Throwable ex)
        {}
      }
      document = null;
    }
           
    if (document == null)
    {
      document = TmaxControlDocument.Factory.newInstance();
      controlNode = document.addNewTmaxControl();
      oControl = controlNode.addNewTmaxOControl(); 
      rControl = controlNode.addNewTmaxRControl();
      tControl = controlNode.addNewTmaxTControl();
      roControl = controlNode.addNewTmaxROControl();
      dControl = controlNode.getTmaxDControl();
      pControl = controlNode.addNewTmaxPControl();
   
         
      initDControl();             
    }       
  }
  
  /**
   * Doubles single quotes so MessageFormat treats them literally; "it's {0}" becomes "it''s {0}".
   * Null or quote-free text is returned unchanged.
   */
  private String escapeQuotes(String text)
  {
      if ((text == null) || (text.indexOf('\'') < 0)) return text;
      int n = text.length();
      StringBuffer buffer = new StringBuffer(n);
      char c;
      for (int i=0; i<n; i++)
      {
        c = text.charAt(i);
        if (c == '\'')
          buffer.append('\'');
        buffer.append(c);
      }
      return buffer.toString();
  }
  
  
  /**
	  * toString(int error)
	  * @param error 控制错误编号
   * @return 控制错误说明
	  */  
  public String toString(int error)
  {
    String text = "";
    Object[] arc = new Object[1];
    try
    {      
      switch( error)
      {
        case -1:
          text = tControl.getCoutn();
          Calendar cal = tControl.getCount();
          arc[0] = cal.getTime().toString();
          break;
        case 0:
          text = oControl.getCoutn();
          arc[0] = String.valueOf(oControl.getConut());
          break;          
        case 1:
          text = rControl.getCoutn();
          arc[0] = String.valueOf(rControl.getConut());
          break;
        case 2:
          text = roControl.getCoutn();
          arc[0] = String.valueOf(roControl.getConut());         
          break;          
      }      
      text = new String(Base64.decode(text));
    }
    catch(Exception e)
    {
      text = "";
    }
    
    try
    {
      MessageFormat formatter = new MessageFormat(escapeQuotes(text));
      text = formatter.format(arc);
    }
    catch(Exception e)
    {      
    }
    return text;
  }  
  
  
  
  private void checkClockRollback()
    throws ReportException
  {
    // Throws with message -1 when the current time is later than t's stored calendar.
    Calendar countCal = tControl.getCount();
    
    Date date = new Date();
    GregorianCalendar cal = new GregorianCalendar();
    cal.setTime( date );

    if (cal.getTimeInMillis() > countCal.getTimeInMillis())
      throw new ReportException(toString(-1));    
  }
  
  private void checkLimit(int type,int delta)
    throws ReportException
  {   
    // v is the remaining allowance after this delta; count 100, conut 98 and delta 3 give v = -1.
    // A disabled type returns before any update, and an unknown type leaves v at -1.
    int v = -1;
    switch( type)
    {
      case 0:
        if ((!oControl.getEnable())) return;
        v = oControl.getCount() - oControl.getConut() - delta;
        break;
      case 1:
        if ((!rControl.getEnable())) return;
        v = rControl.getCount() - rControl.getConut() - delta;
        break;      
      case 2:
        if ((!roControl.getEnable())) return;
        v = roControl.getCount() - roControl.getConut() - delta;
        break;      
    }   
    
    int conut = 0;
    // conut is updated under the lock even when the limit is exceeded, and it is clamped at 0, so
    // negative deltas can't take it below zero.
    synchronized( this )
    {
      switch( type)
      {
        
        case 0:
          conut = oControl.getConut() + delta;
          if (conut < 0) conut = 0;
          oControl.setConut(conut);
          break;          
        case 1:
          conut = rControl.getConut() + delta;
          if (conut < 0) conut = 0;
          rControl.setConut(conut);
          break;          
        case 2:
          conut = roControl.getConut() + delta;
          if (conut < 0) conut = 0;
          roControl.setConut(conut);
          break;          
      }
     
    }
    
    // Throws only after the update, and only for positive deltas that overrun the allowance.
    if ((v <0) && ( delta > 0) )
      throw new ReportException(toString(type));             
  }  
  
  /**
   * 累加改变次数
	 * @param type 类型
	 * @param count 改变次数
	 * @throws ReportException 控制异常
	 */  
  public void add(int type,int count)
    throws ReportException
  {    
    //检查时钟
    if ((  tControl.getEnable()) && (count > 0))
      checkClockRollback();
    // When ro is enabled every call is charged to type 2 whatever type was passed. A zero or
    // negative count skips the clock, sync and pending checks, and only adjusts the counter.
    int n = type;
    if (roControl.getEnable()) n = 2;
    checkLimit( n , count);
    accumulateCount(count);
        
    if ((count > 0) && (needsSync()) )
      syncWithServer();
    
    if (count > 0) checkPending();    
  }  

  
  
  private void checkPc(String pc)
    throws ReportException
  {
   
    
    // pc must be non-empty and equal, ignoring case, to the stored PC or to one ';'-separated TL
    // entry; TL "A1;B2" accepts "b2". Every other path throws message 3.
    if ((pc != null) && (pc.length() > 0))
    {
      String s_pc = pControl.getPC();    
      if ((s_pc != null) && (s_pc.length() > 0))
      {
        //校验主机ID      
        if (pc.equalsIgnoreCase(s_pc)) return ;

        //校验容灾主机ID
        s_pc = pControl.getTL();
        if  ((s_pc != null) && (s_pc.length() > 0))
        {
          String[] ss = s_pc.split(";");
          for(int i=0; i<ss.length; i++)
          {
            if (pc.equalsIgnoreCase(ss[i]) ) return;      
          }
          throw new ReportException(toString(3));              
        }
        else
          throw new ReportException(toString(3));              
      }
      else
        throw new ReportException(toString(3));      
    }
    else
      throw new ReportException(toString(3));
  }
  
  
  private void checkDelta(int alterDelta)
    throws ReportException
  {
    // The initial 2 is always overwritten: baseDelta is 1 - alterDelta when d is enabled and
    // -alterDelta otherwise.
    int baseDelta = 2;
    if (dControl.getEnable()) baseDelta = 1 - alterDelta;
    if (!dControl.getEnable()) baseDelta = 0 - alterDelta;
    
    
    BigDecimal bigDelta = new BigDecimal(Double.toString(baseDelta));
    BigDecimal big2 = new BigDecimal(Double.toString(2));
    // An integer halved is either whole or ends in .5, so rounding gives 0 only when baseDelta is
    // 0. With d enabled, alterDelta must be 1: 0 gives 0.5 and throws message 4.
    double checkDelta = bigDelta.divide(big2,2,BigDecimal.ROUND_HALF_UP).doubleValue();
    
    if (checkDelta != 0)
    {
      throw new ReportException(toString(4));
    }    
    
  }
  
  public void addpc(int alterDelta,String pc)
    throws ReportException
  {
    
    // The delta rule is checked first; the host ID is checked only when p is enabled.
    checkDelta(alterDelta);
    if (pControl.getEnable())
      checkPc( pc );
  }  
  
  
  private void accumulateCount(int delta)
  {
    // Adds non-negative deltas to d's count only when d is enabled and DT is 0 or less; needsSync
    // later reads the total.
    if (delta < 0) return ;
    if (!dControl.getEnable()) return;
    if (dControl.getDT() > 0) return;
    int conut = dControl.getCount() + delta;
    dControl.setCount(conut);    
  }
  
  private void sendStatusCommand()
  {
    // Fills the command without sending it: ST is the current millis, ST2 the local time text, and
    // the classpath properties resource is attached as "data". syncWithServer sends it. Every
    // exception is ignored.
    long cc = System.currentTimeMillis();
    Date date = new Date();
    try
    {
      command.initCommand();
      command.setURL( serverUrl );  
      command.setCommand("$ck");
      Long st = Long.valueOf(Long.toString(cc));
      command.getDesignerCommand().setCommandParamValue("ST", st);
      DateFormat formatter ;    
      formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");       
      String ctext = formatter.format(date);
      command.getDesignerCommand().setCommandParamValue("ST2", ctext);
      InputStream f = null;
      try
      {
        ReportEngine engine = new ReportEngine();
        String clsName = engine.getClass().getName();      
        engine = null;
        clsName = clsName.replace('.','/');
        f = this.getClass().getClassLoader().getResourceAsStream(clsName + ".properties");
        
        if (f != null)
        {
          command.getDesignerCommand().addFileData("data",f);
          f.close(); 
        }
      }
      catch(Exception e)
      {
        if (f != null)
        {
          try
          {
            f.close();
          }
          catch(Throwable ex)
          {}
        }
      }           
    }
    catch(Exception e)
    { }
  }
  
  private boolean needsSync()
  {
    // True for an enabled d with DT of 0 or less whose count exceeds 40 or whose conut lies
    // outside -100..10000. Starting from -1, 42 unit adds raise count to 41.
    if (!dControl.getEnable()) return false;
    if (dControl.getDT() > 0) return false;    
    
    int cc = dControl.getCount();
    long cu = dControl.getConut();
    if ((cc > 40) || (cu < -100) || ( cu > 10000) )
    {
      return true;
    }else{
      return false;
    }
  }
  
  private void checkPending()
    throws ReportMessageException
  {
    if (!dControl.getEnable()) return;
    if (dControl.getDT() > 0) return;      
    
    // Throws with waitThreshold while the last server ID was positive. Otherwise it throws with 1
    // when conut is outside -100..10000; add runs this after a sync, which may have brought conut
    // back into range.
    int delay = this.waitThreshold - 200;
    
    if (delay > 0)
      throw new ReportMessageException(waitThreshold);
    
    
    if ((dControl.getConut() < -100)
        ||
        (dControl.getConut() > 10000)
        )
      throw new ReportMessageException(1);
  }  
  
  private void syncWithServer()
    throws ReportMessageException
  {
    if (!dControl.getEnable()) return;
    if (dControl.getDT() > 0) return;      
    // needsSync is checked again inside the lock so threads waiting on it don't each send once the
    // first one has reset the counters.
    synchronized( this )
    {
        if (!needsSync()) return;
           
        try
        {     
          sendStatusCommand();  
          command.sendCommand();    
          long cc = System.currentTimeMillis();
          Long st = (Long)command.getDesignerCommand().getCommandParamValue("ST");
          Integer id = (Integer)command.getDesignerCommand().getCommandParamValue("ID");     
    
          // After a successful send, conut becomes the current time minus the returned ST in
          // milliseconds, and count returns to -1 so accumulation restarts.
          waitThreshold = id.intValue() + 200;
          long st0 = st.longValue();      
          dControl.setConut( cc - st0 );
          dControl.setCount(-1);        
        }
        catch(Exception e)
        {
          // On any failure, including a null or wrongly typed reply value, conut moves 100000
          // further from zero: 50 becomes 100050, and 0 becomes -100000. It is set to 100000 if
          // that would exceed the current millis, and error 2 is thrown.
          long nc = 100000;
          if (dControl.getConut() > 0)
            nc = dControl.getConut() + 100000;
            else
            nc = dControl.getConut() - 100000;    
          if (nc > System.currentTimeMillis())
            nc = 100000;
          dControl.setConut(nc);
          throw new ReportMessageException(2);        
        }   
    }   
  }
  
  public boolean runServer()
  {
    // Reports only d's enable flag; it must not be called before a load method.
    return dControl.getEnable();
  }  
  

  public static void main(String[] args)
  {
  }
      
}
