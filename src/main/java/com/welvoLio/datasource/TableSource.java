/*
 * Wraps a TmaxTableSource, giving the table name it holds and a query that reads every column of
 * that table.
 */
package com.welvoLio.datasource;

import com.maxcontrol.maxproject.TmaxTableSource;
import com.calvevio.datasource.MaxTableSourceFace;
import com.welvoLio.components.Project;

public class TableSource extends DBDataSource 
implements MaxTableSourceFace
{
   private TmaxTableSource getRootSource()
   {
      return (TmaxTableSource)baseComponent;
   }

   public TableSource() throws Exception
   {
      super();
   }

   public TableSource(TmaxTableSource src,
      Project pro) throws Exception
   {
      super(src,pro);
   }

   public String getTableName()
   {
      return getRootSource().getTableName();
   }

   public String getSQL()
   {
      // The name is appended as is; for example, table ORDERS gives "select * from ORDERS", and a
      // null name gives "select * from null".
      return new StringBuffer()
         .append("select * from ")
         .append(getTableName())
         .toString();
   }
}
