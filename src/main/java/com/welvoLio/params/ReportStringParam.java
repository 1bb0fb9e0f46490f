/*
 * Wraps a string parameter record and can quote its resolved value for expressions; a static
 * factory builds a standalone parameter.
 */
package com.welvoLio.params;

import com.maxcontrol.maxproject.TmaxStringParam;
import com.calvevio.param.MaxStringParamFace;
import com.welvoLio.components.Project;

public class ReportStringParam extends ReportParam implements
      MaxStringParamFace {
   
   protected TmaxStringParam paramInfo(){
      return (TmaxStringParam)baseComponent;
   }
   
   public ReportStringParam() throws Exception {
      super();
   }
   
   public ReportStringParam(TmaxStringParam r,Project _Project) throws Exception{
      super(r, _Project);
   }
   
   /**
    * 取得用户定义的参数
    * @param format true  格式化输出。
    *               true  如果需要用引号格式化表达式，在此处自动加引号
    *               false 不做处理
    */
   public synchronized String getValue(boolean format, String columnName) {
      String ret = super.getValue(format, columnName);
      
      // Quotes only when the caller asks for formatting and the record's FormatValue flag is set;
      // a null value stays null. For example, abc becomes 'abc'.
      if(format && getFormatValue() && ret!=null){
         ret = new StringBuffer("'").append(ret).append("'").toString();
      }
      
      return ret;
   }
   /**
    * 建立参数
    */
   public static MaxStringParamFace createNewParam(String name,String disName,String descriptionText,String value){
      // FormatValue is set false, so values of parameters built here are not quoted unless the
      // flag is changed later. UseDefValue is not set here, and any exception yields null.
      TmaxStringParam str = TmaxStringParam.Factory.newInstance();
      str.setDescriptionText(descriptionText);
      str.setDisplayName(disName);
      str.setFormatValue(false);
      str.setName(name);
      str.setValue(value);
      MaxStringParamFace par = null;
      try{
         par =  new ReportStringParam(str,null);
         par.setDefValue(value);
      }catch(Exception err){
         return null;
      }
      return par;
   }
}
