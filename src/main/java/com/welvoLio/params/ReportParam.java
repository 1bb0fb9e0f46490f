/*
 * Base for report parameters: wraps a TmaxParamBase record, reads its flags and data-source
 * binding, resolves the effective value and serializes a copy of the record as XML. The value
 * comes from a supplied column name, a runtime value or the stored default. Subclasses narrow the
 * record type and refine getValue, and _toXmlText picks the XML record type by checking which
 * subclass this is. The runtime value and sort index live on this object, not in the record.
 */
package com.welvoLio.params;

import com.maxcontrol.maxproject.TmaxAnytypeParam;
import com.maxcontrol.maxproject.TmaxArrayParam;
import com.maxcontrol.maxproject.TmaxDateTimeParam;
import com.maxcontrol.maxproject.TmaxNumberParam;
import com.maxcontrol.maxproject.TmaxParamBase;
import com.maxcontrol.maxproject.TmaxStringParam;
import com.calvevio.datasource.MaxDataSourceListFace;
import com.calvevio.datasource.MaxRootDataSourceFace;
import com.calvevio.param.MaxParamBaseFace;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlOptions;
import com.torvemex.util.AppConstants;
import com.welvoLio.components.ProjectComponent;
import com.welvoLio.components.Project;

public class ReportParam extends ProjectComponent implements MaxParamBaseFace {
   
   //存储外部设定值
   private String runValue = null;
   
   //存储排序
   private int sortIndex = 0;
   
   /**
    * Every accessor goes through this cast, which throws ClassCastException when the component is
    * not a TmaxParamBase.
    */
   protected TmaxParamBase paramBaseInfo(){
      return (TmaxParamBase)baseComponent;
   }
   
   public ReportParam() throws Exception {
      super();
   }
   
   public ReportParam(TmaxParamBase r,Project _Project) throws Exception{
      super(r, _Project);
   }

   public boolean isNotEdit() {
      return paramBaseInfo().getNotEdit();
   }
   
   public boolean isHiddenParam(){
      return paramBaseInfo().getHiddenParam();
   }

   /**
    * 设定运行时的参数值
    * @param value 参数值
    */
   public void setrunValue( String value) {
      runValue = value;
   }

   
   public void setSortIndex(int value){
      sortIndex = value;
   }
   public int getSortIndex( ){
      return sortIndex;
   }

   
   /**
    * 格式化输出时是否自动加引号
    */
   public boolean getFormatValue(){
      return paramBaseInfo().getFormatValue();
   }
   /**
    * 是否使用默认值。当使用默认值得时候，
    * 首先从外部程序进栈，在外部程序没有赋值的情况下
    * 将读取默认值参数
    */
   public boolean getUseDefValue(){
      return paramBaseInfo().getUseDefValue();
   }
   
   /**
    * 取得此参数绑定的数据源名称
    */
   public String getDataSourceName(){
      return paramBaseInfo().getDataSource();
   }
   /**
    * 取得值字段的名称
    */
   public String getDataValueField(){
      return paramBaseInfo().getDataValueField();
   }
   /**
    * 取得显示字段的名称
    */
   public String getDataShowField(){
      return paramBaseInfo().getDataShowField();
   }
   private MaxRootDataSourceFace dataSourceCache = null;
   
   /**
    * 取得数据源对象
    */
   public MaxRootDataSourceFace getDataSource(){
      // Only a data source that is found gets cached. A missing name, missing list, lookup miss or
      // exception leaves the cache null, so later calls search again.
      if(dataSourceCache != null)return dataSourceCache;
      
      String name = getDataSourceName();
      if(name==null || name.length()<=0)return null;
      
      MaxDataSourceListFace list = null;
      try{
         list = thisProject.getDataSourceList();
         if(list==null)return null;
         
         dataSourceCache = list.findDataSource(name);
         return dataSourceCache;
         
      }catch(Exception err){
         return null;
      }
   }
   
   /**
    * 是否绑定了数据源
    */
   public boolean useDataSource(){
      // True only when a name is set and getDataSource resolves it, so a name that matches no
      // source counts as unbound.
      String name = getDataSourceName();
      if(name==null || name.length()<=0)return false;
      
      MaxRootDataSourceFace source = getDataSource();
      if(source==null)return false;
      return true;
   }

   
   public synchronized String getValue(boolean format,String columnName){
      
      String ret = columnName;
      // A non-null columnName is returned unchanged; runValue and the default are consulted only
      // when it is null.
      if(columnName == null){
         // The stored default is used only when no runtime value was set and UseDefValue is on;
         // otherwise runValue is returned even if it is null. For example, a null runValue with
         // UseDefValue false gives null.
         if(runValue == null && paramBaseInfo().getUseDefValue()){
            ret = paramBaseInfo().getValue();    //使用默认值
         }else{
            ret = runValue;
         }
      }
      return ret;
   }
   /**
    * 赋予参数默认值
    */
   public void setDefValue(String defValue){
      paramBaseInfo().setValue(defValue);
   }
   
   //按参数类型生成对应的xml节点
   protected void _toXmlText(StringBuffer str,Object ch){
      XmlOptions options = new XmlOptions();
      TmaxParamBase pa = null;
      // Subclass checks pick the record type, and ReportDateTimeParam also copies its format
      // string. Any other type writes nothing.
      if( this instanceof ReportStringParam){
         pa = TmaxStringParam.Factory.newInstance();
      }else if( this instanceof NumberParamImpl){
         pa = TmaxNumberParam.Factory.newInstance();
      }else if( this instanceof  ReportDateTimeParam){
         pa = TmaxDateTimeParam.Factory.newInstance();
         TmaxDateTimeParam tim = (TmaxDateTimeParam)paramBaseInfo();
         ((TmaxDateTimeParam) pa).setFormatString(tim.getFormatString());
      } else if( this instanceof ArrayParamImpl ){
         pa = TmaxArrayParam.Factory.newInstance();
      } else if( this instanceof AnytypeParamImpl){
         pa = TmaxAnytypeParam.Factory.newInstance();
      } else
         return;
      
      pa.setDataShowField(paramBaseInfo().getDataShowField());
      pa.setDataSource(paramBaseInfo().getDataSource());
      pa.setDataValueField(paramBaseInfo().getDataValueField());
      pa.setDescriptionText(paramBaseInfo().getDescriptionText());
      pa.setDisplayName(paramBaseInfo().getDisplayName());
      pa.setFormatValue(paramBaseInfo().getFormatValue());
      // With an instance ID, the ID is appended to the saved name, so name p and ID 2 give p2,
      // while UseName keeps the bare name p.
      if(getInstanceID()!=null)
         pa.setName(paramBaseInfo().getName()+getInstanceID());
      else
         pa.setName(paramBaseInfo().getName());
      pa.setUseName(paramBaseInfo().getName());
      // The value is resolved through getValue with format false, so subclass overrides apply. ch
      // must be a String or null, or the cast throws.
      pa.setValue(getValue(false,(String)ch));
      // The record is saved as an element named Tmax plus the item type, encoded as UTF-8,
      // followed by a line separator.
      options.setSaveSyntheticDocumentElement(XmlBeans.getQName("","Tmax"+getItemType()));
      options.setSaveOuter();
      options.setCharacterEncoding("utf-8");
      String re = pa.xmlText(options);
      str.append(re);
      str.append(AppConstants.LINE_SEPARATOR);
   }
}
