/*
 * Exposes the project parameters used by a custom-params data source, built lazily from its
 * UseParams property. ana_other_pro_values parses the raw property text into a string array.
 * loadParams reads the UseParams value through getOtherProp, looks up each named parameter in the
 * project's parameter list, applies the entry's value and sort index, and sorts the result.
 * getParamArray and getParam share the cached paramArray, so the first call of either fixes its
 * contents.
 */
package com.welvoLio.datasource;

import com.maxcontrol.maxproject.TmaxCustomParamsSource;
import com.calvevio.datasource.MaxCustomParamsSourceFace;
import com.calvevio.param.MaxParamBaseFace;
import com.calvevio.param.MaxParamListFace;
import com.pelnovia.props.PropertyParser;
import com.pelnovia.props.HexStreamReader;
import com.welvoLio.params.SortIndexComparator;
import com.welvoLio.components.Project;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class CustomParamsSource extends DBDataSource 
implements MaxCustomParamsSourceFace
{
   /**
    * Cached result of loadParams; null until the first load, then kept even when empty.
    */
   private MaxParamBaseFace[] paramArray = null;
   
   public CustomParamsSource() throws Exception
   {
      super();
   }

   public CustomParamsSource(TmaxCustomParamsSource src,
      Project pro) throws Exception
   {
      super(src,pro);
   }

   public MaxParamBaseFace[] getParamArray() throws Exception
   {
      if(paramArray == null)
         loadParams();
      return paramArray;
   }

   public MaxParamBaseFace getParam(String name) throws Exception
   {
      // A null or empty name matches nothing. Matching is case-insensitive, and the first match in
      // sorted order is returned.
      if(name == null || name.length() <= 0)
         return null;
      if(paramArray == null)
         loadParams();
      if(paramArray == null)
         return null;
      for(int i = 0;i < paramArray.length;i++)
      {
         if(!name.equalsIgnoreCase(paramArray[i].getName()))
            continue;
         return paramArray[i];
      }

      return null;
   }

   protected void ana_other_pro_values(HashMap hs)
      throws Exception
   {
      String text = getOtherProp();
      try
      {
         HexStreamReader reader
            = new HexStreamReader(text);
         String[] text_array
            = reader.readCollection();
         // The key is stored lowercased, as "useparams", next to the other values gathered in hs.
         hs.put("UseParams".toLowerCase(),text_array);
      }
      catch(Exception e)
      {
         // unreadable property text leaves UseParams unset
      }
   }

   private void loadParams() throws Exception
   {
      List list = new ArrayList();
      // Without a project there is no parameter list. An empty array is cached, so later calls do
      // not try to load again.
      if(thisProject == null)
      {
         paramArray = new MaxParamBaseFace[list.size()];
         list.toArray(paramArray);
         return;
      }
      MaxParamListFace paramlist
         = thisProject.getParamList();
      String[] useparams
         = (String[])getOtherProp("UseParams");
      // Each entry the parser steps over supplies Param, Value and SortIndex properties.
      PropertyParser p = new PropertyParser(useparams);
      while(p.hasMoreProperty())
      {
         String name = p.getProperty("Param");
         String value = p.getProperty("Value");
         String sortindex = p.getProperty("SortIndex");
         // Names that findParam cannot resolve are dropped without an error.
         MaxParamBaseFace param = paramlist.findParam(name);
         if(param != null)
         {
            // Parameters marked not-editable are still listed, but their run value and sort index
            // are left as they are.
            if(!param.isNotEdit())
            {
               // The entry's value replaces the run value only when the parameter uses its default
               // value.
               if(param.getUseDefValue())
                  param.setrunValue(value);
               int icount = 0;
               try
               {
                  // A missing or non-numeric SortIndex falls back to 0; for example, "abc" gives
                  // 0.
                  icount = Integer.parseInt(sortindex);
               }
               catch(Exception e)
               {
                  icount = 0;
               }
               param.setSortIndex(icount);
            }
            list.add(param);
         }
         p.NextProperty();
      }
      paramArray = new MaxParamBaseFace[list.size()];
      list.toArray(paramArray);
      SortIndexComparator com = new SortIndexComparator();
      // Sorting happens only after every entry has been read. getParam's first match therefore
      // follows SortIndexComparator's order.
      Arrays.sort(paramArray,com);
   }

   protected void _toXmlText(StringBuffer out,Object text_info)
   {
      super._toXmlText(out,text_info);
   }
}
