/*
 * Wraps a TmaxRootDataSource, reading its master-detail settings and finding its master source
 * through the project's data-source list. Semicolon-separated index field lists are split into
 * string arrays. When written to XML, a virtual query source goes through the inherited writer.
 * Any other source is copied field by field into a new TmaxTableSource, whose name and table name
 * carry the instance ID.
 */
package com.welvoLio.datasource;

import com.maxcontrol.maxproject.TmaxRootDataSource;
import com.maxcontrol.maxproject.TmaxTableSource;
import com.maxcontrol.maxproject.TmaxVirQuerySource;
import com.calvevio.datasource.MaxDataSourceListFace;
import com.calvevio.datasource.MaxRootDataSourceFace;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlOptions;
import com.torvemex.util.AppConstants;
import com.torvemex.util.QuotedTokenizer;
import com.welvoLio.components.ProjectComponent;
import com.welvoLio.components.Project;

import java.util.ArrayList;
import java.util.List;

public class RootDataSource extends ProjectComponent
   implements MaxRootDataSourceFace
{
   private TmaxRootDataSource getRootSource()
   {
      return (TmaxRootDataSource)baseComponent;
   }

   public RootDataSource() throws Exception 
   {
      super();
   }

   public RootDataSource(TmaxRootDataSource src,
      Project pro) throws Exception
   {
      super(src,pro);
   }

   public String getExpandClass()
   {
      return getRootSource().getExpandClass();
   }

   public String getMasterName()
   {
      return getRootSource().getMaster();
   }

   /**
    * A missing master name, a missing list or any exception on the way gives null instead of an
    * error.
    */
   public MaxRootDataSourceFace getMasterSource()
   {
      String masterName = this.getMasterName();
      if(masterName == null || masterName.length() <= 0)
         return null;
      MaxDataSourceListFace dataSourceList = null;
      try
      {
         dataSourceList
            = thisProject.getDataSourceList();
         if(dataSourceList == null)
            return null;
         return dataSourceList.findDataSource(masterName);
      }
      catch(Exception e)
      {
         return null;
      }
   }

   void _fillStringsList(List list,String text)
   {
      // Splits on ';' and keeps tokens in order; for example, "ID;CODE" adds "ID" and then "CODE".
      QuotedTokenizer t = new QuotedTokenizer(text, ";");
      while (t.hasMoreTokens()) 
      {
         String token = t.nextToken();
         list.add(token);
      }
   }

   /**
    * Master-side key fields of the master-detail link, one array element per token of
    * getMasterFieldsIndexName.
    */
   public String[] getMasterIndexName()
   {
      List list = new ArrayList();
      this._fillStringsList(
         list,getRootSource().getMasterFieldsIndexName());
      String[] array = new String[list.size()];
      list.toArray(array);
      return array;
   }

   /**
    * Detail-side key fields, split the same way from getMasterFieldsDetailIndexName.
    */
   public String[] getDetailIndexName()
   {
      List list = new ArrayList();
      this._fillStringsList(
         list,
         getRootSource().getMasterFieldsDetailIndexName());
      String[] array = new String[list.size()];
      list.toArray(array);
      return array;
   }

   public boolean getDetailInMaster()
   {
      return getRootSource().getMasterFieldsDetailInMaster();
   }

   public boolean isLargerData()
   {
      return getRootSource().getLargerData();
   }

   public String getSQL()
   {
      // Always null here.
      return null;
   }

   protected void _toXmlText(StringBuffer out,Object text_info)
   {
      // virtual query sources are written as they are; every other
      // source is written as a plain TmaxTableSource element
      if(baseComponent instanceof TmaxVirQuerySource)
      {
         super._toXmlText(out,text_info);
         return;
      }
      // Only the fields set below are copied; anything else on the root source is not written.
      XmlOptions opt = new XmlOptions();
      TmaxTableSource dbsrc
         = TmaxTableSource.Factory.newInstance();
      dbsrc.setDescriptionText(
         getRootSource().getDescriptionText());
      dbsrc.setDisplayName(
         getRootSource().getDisplayName());
      dbsrc.setMaster(getRootSource().getMaster());
      dbsrc.setMasterFieldsDetailIndexName(
         getRootSource().getMasterFieldsDetailIndexName());
      dbsrc.setMasterFieldsIndexName(
         getRootSource().getMasterFieldsIndexName());

      // With an instance ID, the ID is appended to both the name and the table name. For example,
      // name ORDERS with ID 2 gives ORDERS2, while UseName keeps ORDERS.
      String t_instanceId = this.getInstanceID();
      String t_name = this.getRootSource().getName();
      if(t_instanceId != null)
      {
         dbsrc.setInstanceID(t_instanceId);
         dbsrc.setName(
            new StringBuffer()
               .append(t_name).append(t_instanceId)
               .toString());
         dbsrc.setTableName(
            new StringBuffer()
               .append(t_name).append(t_instanceId)
               .toString());
      }
      else
      {
         dbsrc.setName(t_name);
         dbsrc.setTableName(t_name);
      }
      dbsrc.setUseName(t_name);
      dbsrc.setLargerData(
         this.getRootSource().getLargerData());
      dbsrc.setControlSource(
         this.getRootSource().getControlSource());
      // The synthetic document element name wraps the fragment in a TmaxTableSource element, and
      // setSaveOuter writes that element itself rather than only its contents.
      opt.setSaveSyntheticDocumentElement(
         XmlBeans.getQName("", "TmaxTableSource"));
      opt.setSaveOuter();
      opt.setCharacterEncoding("utf-8");
      String txt = dbsrc.xmlText(opt);
      out.append(txt);
      // A line separator follows each written source so that successive entries in out stay apart.
      out.append(AppConstants.LINE_SEPARATOR);
   }
}
