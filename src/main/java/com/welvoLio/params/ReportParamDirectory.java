/*
 * Wraps a parameter directory record and lists its parameters and child directories as interface
 * objects built fresh on each call. Parameters come from the inherited item list without
 * directories and are wrapped by the inherited instance factory. Child directories are wrapped
 * directly as new directory objects that share this project. find_all_element_objects feeds both
 * kinds into a list the caller supplies.
 */
package com.welvoLio.params;

import com.maxcontrol.maxproject.TmaxBaseComponent;
import com.maxcontrol.maxproject.TmaxParamDirectory;
import com.calvevio.param.MaxParamBaseFace;
import com.calvevio.param.MaxParamDirectoryFace;
import com.welvoLio.components.DirectoryInfo;
import com.welvoLio.components.Project;

import java.util.List;

public class ReportParamDirectory extends DirectoryInfo implements
      MaxParamDirectoryFace {
   
   private TmaxParamDirectory paramDirectoryInfo(){
      return (TmaxParamDirectory)baseComponent;
   }
   
   public ReportParamDirectory() throws Exception {
      super();
   }
   
   public ReportParamDirectory(TmaxParamDirectory r,Project _Project) throws Exception{
      super(r, _Project);
   }
   
   public MaxParamBaseFace[] getParamArray() throws Exception {
      TmaxBaseComponent[] items = super.__getItems_noDir();
      MaxParamBaseFace[] params = new MaxParamBaseFace[items.length];
      for(int i=0;i<items.length;i++){
         // Each item is cast to MaxParamBaseFace, so an item that is not a parameter makes this
         // throw ClassCastException.
         params[i] = (MaxParamBaseFace)super.__createItemInstance(items[i]);
      }
      return params;
   }
   
   
   public MaxParamBaseFace getParam(String name) throws Exception {
      // A null or empty name fails at once; otherwise the first case-insensitive name match wins,
      // and no match throws.
      if(name==null || name.length()<=0)throw new Exception("can find param:"+name);
      TmaxBaseComponent[] items = super.__getItems_noDir();
      for(int i=0;i<items.length;i++){
         if(name.equalsIgnoreCase(items[i].getName())){
            return (MaxParamBaseFace)super.__createItemInstance(items[i]);
         }
      }
      throw new Exception("can find param:"+name);
   }
   
   
   /**
    * 取得下级参数目录
    */
   public MaxParamDirectoryFace[] getParamDirectoryArray() throws Exception{
      TmaxParamDirectory[] items = this.paramDirectoryInfo().getTmaxParamDirectoryArray();
      MaxParamDirectoryFace[] dirs = new MaxParamDirectoryFace[items.length];
      for(int i=0;i<items.length;i++){
         dirs[i] =  new ReportParamDirectory(items[i],thisProject);
      }
      
      return dirs;
   }
   
   protected void find_all_element_objects(List l) throws Exception{
      // Adds this directory's subdirectories first, then its parameters; it does not descend into
      // the subdirectories.
      MaxParamDirectoryFace[] dirs = this.getParamDirectoryArray();
      for(int i=0;i<dirs.length;i++){
         l.add(dirs[i]);
      }
      MaxParamBaseFace[] params = this.getParamArray();
      for(int i=0;i<params.length;i++){
         l.add(params[i]);
      }
      
   }
}
