/*
 * Binds a TmaxQuerySource to the query-source interface and takes all of its behaviour from
 * CustomQuerySource.
 */
package com.welvoLio.datasource;

import com.maxcontrol.maxproject.TmaxQuerySource;
import com.calvevio.datasource.MaxQuerySourceFace;
import com.welvoLio.components.Project;

public class QuerySource extends CustomQuerySource
   implements MaxQuerySourceFace
{
   public QuerySource() throws Exception
   {
      super();
   }

   public QuerySource(TmaxQuerySource src,
      Project pro) throws Exception
   {
      super(src,pro);
   }
}
