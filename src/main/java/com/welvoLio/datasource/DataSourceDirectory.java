/*
 * Presents one directory of project data sources: its child directories and the data sources
 * listed directly in it. Data-source items come from the inherited __getItems_noDir and are
 * wrapped through __createItemInstance. Subdirectories come from the underlying
 * TmaxDataSourceDirectory and are wrapped as new DataSourceDirectory objects sharing the same
 * project. find_all_element_objects combines both kinds into one list.
 */
package com.welvoLio.datasource;

import com.maxcontrol.maxproject.TmaxBaseComponent;
import com.maxcontrol.maxproject.TmaxDataSourceDirectory;
import com.calvevio.datasource.MaxDataSourceDirectoryFace;
import com.calvevio.datasource.MaxRootDataSourceFace;
import com.welvoLio.components.DirectoryInfo;
import com.welvoLio.components.Project;

import java.util.List;

public class DataSourceDirectory extends DirectoryInfo
   implements MaxDataSourceDirectoryFace
{
   /**
    * Casts the inherited baseComponent, which holds only when this object was built from a
    * TmaxDataSourceDirectory.
    */
   private TmaxDataSourceDirectory getDirectorySource()
   {
      return (TmaxDataSourceDirectory)baseComponent;
   }

   public DataSourceDirectory() throws Exception
   {
      super();
   }

   public DataSourceDirectory(TmaxDataSourceDirectory src,
      Project pro) throws Exception
   {
      super(src,pro);
   }

   public MaxRootDataSourceFace[]
      getDataSourceArray() throws Exception
   {
      TmaxBaseComponent[] items
         = super.__getItems_noDir();
      MaxRootDataSourceFace[] aitems
         = new MaxRootDataSourceFace[
            items.length];
      // The cast requires every non-directory item to produce a root data source.
      for(int i = 0;i < items.length;i++)
         aitems[i] = (MaxRootDataSourceFace)
            super.__createItemInstance(items[i]);
      return aitems;
   }

   public MaxRootDataSourceFace getDataSource(String name)
      throws Exception
   {
      // Names are compared case-insensitively with each item's name, and the first match is
      // returned.
      if(name != null && name.length() > 0)
      {
         TmaxBaseComponent[] items
            = super.__getItems_noDir();
         for(int i = 0;i < items.length;i++)
         {
            if(name.equalsIgnoreCase(items[i].getName()))
               return (MaxRootDataSourceFace)
                  super.__createItemInstance(items[i]);
         }
      }
      // Null, empty and unmatched names all end here with an exception rather than a null result,
      // unlike CustomParamsSource.getParam.
      throw new Exception("can find datasource:"
         + name);
   }

   public MaxDataSourceDirectoryFace[] getDataSourceDirectoryArray()
      throws Exception
   {
      TmaxDataSourceDirectory[] items
         = getDirectorySource().getTmaxDataSourceDirectoryArray();
      MaxDataSourceDirectoryFace[] aitems
         = new MaxDataSourceDirectoryFace[
            items.length];
      // Each child is given thisProject, so nested directories resolve against the same project.
      for(int i = 0;i < items.length;i++)
         aitems[i]
            = new DataSourceDirectory(items[i],thisProject);
      return aitems;
   }

   protected void find_all_element_objects(List list)
      throws Exception
   {
      // Directories are added before data sources, so the list holds all subdirectories first,
      // then all sources.
      MaxDataSourceDirectoryFace[] ds_dirs
         = this.getDataSourceDirectoryArray();
      for(int i = 0;i < ds_dirs.length;i++)
         list.add(ds_dirs[i]);
      MaxRootDataSourceFace[] ds_srcs
         = this.getDataSourceArray();
      for(int i = 0;i < ds_srcs.length;i++)
         list.add(ds_srcs[i]);
   }
}
