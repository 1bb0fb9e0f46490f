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
   
   /**
    * Lists only the parameters returned by __getItems_noDir, each wrapped anew on every call. An
    * item that is not a MaxParamBaseFace causes a ClassCastException.
    */
   public MaxParamBaseFace[] getParamArray() throws Exception {
      TmaxBaseComponent[] tx = super.__getItems_noDir();
      MaxParamBaseFace[] v = new MaxParamBaseFace[tx.length];
      for(int i=0;i<tx.length;i++){
         v[i] = (MaxParamBaseFace)super.__createItemInstance(tx[i]);
      }
      return v;
   }
   
   
   public MaxParamBaseFace getParam(String name) throws Exception {
      // Null, empty and unmatched names all throw the same exception. Matching ignores case and
      // the first match wins.
      if(name==null || name.length()<=0)throw new Exception("can find param:"+name);
      TmaxBaseComponent[] ptx = super.__getItems_noDir();
      for(int i=0;i<ptx.length;i++){
         if(name.equalsIgnoreCase(ptx[i].getName())){
            return (MaxParamBaseFace)super.__createItemInstance(ptx[i]);
         }
      }
      throw new Exception("can find param:"+name);
   }
   
   
   /**
    * 取得下级参数目录
    */
   public MaxParamDirectoryFace[] getParamDirectoryArray() throws Exception{
      // Each call builds new wrappers sharing this directory's project.
      TmaxParamDirectory[] fr = this.paramDirectoryInfo().getTmaxParamDirectoryArray();
      MaxParamDirectoryFace[] dirs = new MaxParamDirectoryFace[fr.length];
      for(int i=0;i<fr.length;i++){
         dirs[i] =  new ReportParamDirectory(fr[i],thisProject);
      }
      
      return dirs;
   }
   
   /**
    * Adds immediate subdirectories first, then this directory's parameters, one level only with no
    * recursion. If reading parameters throws, the directories already added stay in the list.
    */
   protected void find_all_element_objects(List l) throws Exception{
      MaxParamDirectoryFace[] id = this.getParamDirectoryArray();
      for(int i=0;i<id.length;i++){
         l.add(id[i]);
      }
      MaxParamBaseFace[] sd = this.getParamArray();
      for(int i=0;i<sd.length;i++){
         l.add(sd[i]);
      }
      
   }
}
