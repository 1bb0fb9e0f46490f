/*
 * Wraps a date-time parameter record, exposing its format string and, when defaults are enabled,
 * filling an empty value with the current time formatted by that string. A static factory builds a
 * standalone parameter that has no project.
 */
package com.welvoLio.params;

import com.maxcontrol.maxproject.TmaxDateTimeParam;
import com.calvevio.param.MaxDateTimeParamFace;
import com.welvoLio.components.Project;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReportDateTimeParam extends ReportParam implements
      MaxDateTimeParamFace {
   
   protected TmaxDateTimeParam paramInfo(){
      return (TmaxDateTimeParam)baseComponent;
   }
   
   public ReportDateTimeParam() throws Exception {
      super();
   }
   
   public ReportDateTimeParam(TmaxDateTimeParam r,Project _Project) throws Exception{
      super(r, _Project);
   }
   
   public String getFormatString(){
      return paramInfo().getFormatString();
   }
   public void setFormatString(String fstring){
      paramInfo().setFormatString(fstring);
   }
   
   public synchronized String getValue(boolean format, String columnName){
      String ret = super.getValue(format, columnName);
      // Falls back to the current time only when the inherited lookup gives null or empty and
      // UseDefValue is on. A null or invalid format string makes SimpleDateFormat throw; that
      // exception is swallowed and the empty result is returned instead.
      if( (ret == null || ret.length()<=0) && this.getUseDefValue()){
         try{
            String formatS = this.getFormatString();
            SimpleDateFormat form = new SimpleDateFormat(formatS);
            Date ds = new Date();
            return form.format(ds);
         }catch(Exception err){
            
         }
      }
      return ret;
   }
   
   /**
    * 建立参数
    */
   public static MaxDateTimeParamFace createNewParam(String name,String disName,String descriptionText,String value){
      TmaxDateTimeParam par = TmaxDateTimeParam.Factory.newInstance();
      par.setDescriptionText(descriptionText);
      par.setDisplayName(disName);
      par.setFormatValue(false);
      par.setName(name);
      par.setUseDefValue(true);
      par.setValue(value);
      MaxDateTimeParamFace param = null;
      try{
         // The parameter is built with a null project. Any exception from construction or from
         // setDefValue makes the factory return null instead of propagating it.
         param =  new ReportDateTimeParam(par,null);
         param.setDefValue(value);
      }catch(Exception err){
         return null;
      }
      return param;
   }
}
