/*
 * Keeps the IDs of tasks not yet completed in an XML document loaded from unfinishedtask.xml under
 * the configured web and config paths, through one shared instance. Add and remove calls change
 * only the in-memory document; saveUnfinishedTaskList must be called to write it back to the same
 * file. getUnfinishedTaskArray turns the stored IDs into task objects through the TaskManagerImpl
 * singleton.
 */
package com.quasania.autorun;

import com.maxcontrol.maxunfinishedtask.TmaxUnfinishedListDocument;
import com.maxcontrol.maxunfinishedtask.TmaxUnfinishedTask;
import com.calvevio.taskmanager.MaxTaskBaseInfoFace;
import org.apache.xmlbeans.XmlOptions;
import com.torvemex.util.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * 功能：没有完成的任务清单
 */
public class UnfinishedTaskManager {
  /**
   * Created on the first getInstance call; the constructor loads the file at that moment.
   */
  private static UnfinishedTaskManager instance;
  public static UnfinishedTaskManager getInstance(){
    if(instance==null){
      instance=new UnfinishedTaskManager();
    }
    return instance;

  }

  private TmaxUnfinishedListDocument taskListDocument;
  public void loadUnfinishedTaskList(){
    try {
      // Any failure, including a missing file, falls through to an empty document.
      taskListDocument = TmaxUnfinishedListDocument.
          Factory.parse(new File(AppConfig.Max_REAL__WEB_PATH +
                                 AppConfig.Max_CONFIG__HOME +
                                 "unfinishedtask.xml"));

    } catch (Exception e) {
      taskListDocument = TmaxUnfinishedListDocument.Factory.newInstance();
      // Adding the root list element lets every later getTmaxUnfinishedList call return an element
      // to work on.
      taskListDocument.addNewTmaxUnfinishedList();
    }

  }


  protected UnfinishedTaskManager(){
      loadUnfinishedTaskList();
  }

  private TmaxUnfinishedTask[] getUnfinishedTasks() {
    return this.taskListDocument.getTmaxUnfinishedList().
        getTmaxUnfinishedTaskArray();
  }

  public MaxTaskBaseInfoFace[] getUnfinishedTaskArray(){
   TmaxUnfinishedTask[] taskList = this.taskListDocument.getTmaxUnfinishedList().
       getTmaxUnfinishedTaskArray();
   List taskInfos=new ArrayList();
   if(taskList!=null){
      for(int i=0;i<taskList.length;i++){
        // Each stored ID yields one entry, in file order, whatever getTaskInfo returns for it.
        MaxTaskBaseInfoFace taskInfo=TaskManagerImpl.getInstance().getTaskInfo(taskList[i].getTaskID());
        taskInfos.add(taskInfo);
      }
   }

   MaxTaskBaseInfoFace[] tasks=new MaxTaskBaseInfoFace[taskInfos.size()];
   taskInfos.toArray(tasks);
   return tasks;
  }

  public void addUnfinishedTask(String taskID){
    TmaxUnfinishedTask[] taskList = this.getUnfinishedTasks();
    if(taskList!=null){
      for(int i=0;i<taskList.length;i++){
        // IDs compare case-insensitively, so with "T1" stored, adding "t1" does nothing.
        if (taskID.equalsIgnoreCase(taskList[i].getTaskID())) {
          return;
        }
      }
    }
    TmaxUnfinishedTask newTask=taskListDocument.getTmaxUnfinishedList().addNewTmaxUnfinishedTask();
    newTask.setTaskID(taskID);

  }

  public void removeUnfinishedTask(String taskID){
    TmaxUnfinishedTask[] taskList = this.getUnfinishedTasks();
    // Stays -1 when no ID matches; only the first case-insensitive match is removed.
    int index = -1;

    if(taskList!=null){
      for(int i=0;i<taskList.length;i++){
        if(taskID.equalsIgnoreCase(taskList[i].getTaskID())){
         index=i;
         break;
        }
      }
    }

    if(index>-1){
      taskListDocument.getTmaxUnfinishedList().removeTmaxUnfinishedTask(index);
    }

  }

  public void removeAllUnfinishedTask(){
    // Removes index 0 repeatedly until the list is empty, so positions never shift past the loop's
    // reach.
    while(taskListDocument.getTmaxUnfinishedList().sizeOfTmaxUnfinishedTaskArray()>0){
      taskListDocument.getTmaxUnfinishedList().removeTmaxUnfinishedTask(0);
    }
  }

  public void saveUnfinishedTaskList() {
     XmlOptions options = new XmlOptions();
     options.setCharacterEncoding("UTF-8");
     options.setUseDefaultNamespace();
     options.setSavePrettyPrint();
     // Writes UTF-8, pretty-printed, to the file it loaded from; any write failure is silently
     // ignored.
     try {
         this.taskListDocument.save(new File(AppConfig.Max_REAL__WEB_PATH +
                                   AppConfig.Max_CONFIG__HOME +
                                   "unfinishedtask.xml"),
                               options);
       } catch (Exception e) {
       }

  }

}
