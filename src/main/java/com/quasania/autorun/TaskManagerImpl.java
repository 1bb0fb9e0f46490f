/*
 * Keeps one in-memory XmlBeans document of scheduled report and OLAP tasks. The document is loaded
 * from a config file and written back to the default config path. Loading compares the file's
 * modification time with the time of the last successful load, so repeated calls parse only a
 * changed file. A missing file is replaced by a new empty document that is saved at once. The
 * query, add and remove methods all work on taskManagerNode, which only a load sets, so a load
 * must come before them; queries wrap each matching XML element and return a new array.
 */
package com.quasania.autorun;

import com.maxcontrol.maxtaskmanager.TmaxOLAPTaskInfo;
import com.maxcontrol.maxtaskmanager.TmaxReportTaskInfo;
import com.maxcontrol.maxtaskmanager.TmaxTaskManagerDocument;
import com.calvevio.taskmanager.MaxOLAPTaskInfoFace;
import com.calvevio.taskmanager.MaxReportTaskInfoFace;
import com.calvevio.taskmanager.MaxTaskBaseInfoFace;
import com.calvevio.taskmanager.MaxTaskManagerFace;
import com.calvevio.util.MaxMessageResources;
import org.apache.xmlbeans.XmlOptions;
import com.torvemex.util.AppConstants;
import com.torvemex.util.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Manager for task schedule.
 * It loads the task config xml file, keeps the report and OLAP tasks in memory
 * and writes the document back with saveTaskManager.
 */
public class TaskManagerImpl implements MaxTaskManagerFace
{
    /**
     * Created lazily on the first getInstance call; every later call returns this same object and
     * so shares one loaded document.
     */
    private  static TaskManagerImpl instance;   // singleton
    private TmaxTaskManagerDocument document;    // xml beans document
    /**
     * Root element of document; null until a load succeeds, and set back to null when a stream
     * parse fails.
     */
    private TmaxTaskManagerDocument.TmaxTaskManager  taskManagerNode = null;
    /**
     * -1 means nothing has been loaded yet, which is below any value File.lastModified returns, so
     * the first load of an existing file always parses it.
     */
    private long lastLoadTime=-1;      // last modified time of the loaded config file
    private MaxMessageResources messages = AppConstants.max_ResMessage;

    public static MaxTaskManagerFace getInstance()
    {
    	if(instance==null)
          instance = new TaskManagerImpl();   
        return instance;
    }

    /**
     * 加载所有的配置文件内容，如果没有配置文件则新建一个配置文件。
     * @throws Exception
     */
    public void loadTaskConfig()throws Exception
    {
       loadTaskConfig(AppConfig.Max_TASK_CONFIG_FILENAME);
    }

    public void loadTaskConfig(String strFileName)throws Exception
    {
      File file = new File(strFileName);
      if(!file.exists())
      {
        document = TmaxTaskManagerDocument.Factory.newInstance();
        taskManagerNode =document.addNewTmaxTaskManager();
        document.save(file, new XmlOptions().setSavePrettyPrint().setUseDefaultNamespace());
        // Taken after the save, so a following load sees the file as unchanged and does not
        // parse it again.
        lastLoadTime = file.lastModified();
        return;
      }
      else if(file.lastModified()<=lastLoadTime)
      {
        return;
      }
      // The time is recorded after a successful parse, so a file that fails to parse is tried
      // again on the next load.
      try
      {
        FileInputStream in = new FileInputStream(file);
        loadTaskConfig(in);
        in.close();
        lastLoadTime = file.lastModified();
      }
      catch(Exception e)
      {
        // Wraps any open or parse failure in a localized message that names the file; the
        // in-memory state is whatever the stream load left behind.
        throw new Exception(messages.getMessage("taskmanager.load.error",strFileName,e.getMessage()));
      }
    }
    
    public void reloadTaskConfig() throws Exception
    {
      // Forgets the last load time so that the default file is parsed even if it is unchanged,
      // which replaces any unsaved in-memory edits.
      lastLoadTime = -1;
      loadTaskConfig();
    }
    
    public MaxReportTaskInfoFace addNewReportTaskInfo()
    {
      TmaxReportTaskInfo taskInfo = taskManagerNode.addNewTmaxReportTaskInfo();
      // New tasks start disabled with a newly generated ID; the element lives only in memory until
      // saveTaskManager writes the document.
      taskInfo.setEnable(false);
      taskInfo.setTaskID(AppConstants.generateID());
      return new ReportTaskInfoWrapper(taskInfo);
    }

    public MaxOLAPTaskInfoFace addNewOLAPTaskInfo()
    {
      TmaxOLAPTaskInfo taskInfo = taskManagerNode.addNewTmaxOLAPTaskInfo();
      taskInfo.setEnable(false);
      taskInfo.setTaskID(AppConstants.generateID());
      return new OlapTaskInfoWrapper(taskInfo);
    }
  
    public void loadTaskConfig(InputStream input) throws Exception
    {
      try
      {
        // Cleared first so that, if parse throws, later queries fail on a null node instead of
        // reading the previous tasks, although document itself keeps its old value.
        taskManagerNode = null;
        document = 
         com.maxcontrol.maxtaskmanager.TmaxTaskManagerDocument.Factory.parse(input);
        taskManagerNode = document.getTmaxTaskManager();
      }
      catch(Exception e)
      {
        throw new Exception(e.getMessage());
      }
    }

    public MaxReportTaskInfoFace[] getReportTaskInfoArrayByUser(String userID)
    {
      TmaxReportTaskInfo[] tasks = taskManagerNode.getTmaxReportTaskInfoArray();
      List lst = new ArrayList();
      MaxReportTaskInfoFace[] retTasks;
      for(int i=0;i<tasks.length;i++)
      {
        // Exact, case-sensitive match on the stored user ID; no match gives a zero-length array,
        // not null.
        if(tasks[i].getUserID().equals(userID))
          lst.add(new ReportTaskInfoWrapper(tasks[i]));
      }
      retTasks = new MaxReportTaskInfoFace[lst.size()];
      lst.toArray(retTasks);
      return retTasks;
    }
  
    public MaxReportTaskInfoFace[] getReportTaskInfoArray()
    {
      TmaxReportTaskInfo[] tasks = taskManagerNode.getTmaxReportTaskInfoArray();
      List lst = new ArrayList();
      MaxReportTaskInfoFace[] retTasks;
      for(int i=0;i<tasks.length;i++)
      {
        lst.add(new ReportTaskInfoWrapper(tasks[i]));
      }
      retTasks = new MaxReportTaskInfoFace[lst.size()];
      lst.toArray(retTasks);
      return retTasks;
    }
     
    public MaxOLAPTaskInfoFace[] getOLAPTaskInfoArray()
    {
      TmaxOLAPTaskInfo[] tasks = taskManagerNode.getTmaxOLAPTaskInfoArray();
      List lst = new ArrayList();
      MaxOLAPTaskInfoFace[] retTasks;
      for(int i=0;i<tasks.length;i++)
      {
        lst.add(new OlapTaskInfoWrapper(tasks[i]));
      }
      retTasks = new MaxOLAPTaskInfoFace[lst.size()];
      lst.toArray(retTasks);
      return retTasks;
    }

    public MaxTaskBaseInfoFace[] getTaskInfoArrayByUser(String userID)
    {
      List lst = new ArrayList();
      MaxTaskBaseInfoFace[] retTasks;

      TmaxReportTaskInfo[] reportTasks = taskManagerNode.getTmaxReportTaskInfoArray();
      for(int i=0;i<reportTasks.length;i++)
      {
        if(reportTasks[i].getUserID().equals(userID))
          lst.add(new ReportTaskInfoWrapper(reportTasks[i]));
      }
      TmaxOLAPTaskInfo[] olapTasks = taskManagerNode.getTmaxOLAPTaskInfoArray();
      for(int i=0;i<olapTasks.length;i++)
      {
      	lst.add(new OlapTaskInfoWrapper(olapTasks[i]));
      }
      retTasks = new MaxTaskBaseInfoFace[lst.size()];
      lst.toArray(retTasks);
      return retTasks;
    }
    
    public MaxTaskBaseInfoFace[] getTaskInfoArray()
    {
      // Report tasks come first in the result, then OLAP tasks, each kept in document order.
      TmaxReportTaskInfo[] tasks = taskManagerNode.getTmaxReportTaskInfoArray();
      List lst = new ArrayList();
      MaxTaskBaseInfoFace[] retTasks;
      for(int i=0;i<tasks.length;i++)
      {
        lst.add(new ReportTaskInfoWrapper(tasks[i]));
      }
      TmaxOLAPTaskInfo[] olapTasks = taskManagerNode.getTmaxOLAPTaskInfoArray();
      for(int i=0;i<olapTasks.length;i++)
      {
        lst.add(new OlapTaskInfoWrapper(olapTasks[i]));
       }
      retTasks = new MaxTaskBaseInfoFace[lst.size()];
      lst.toArray(retTasks);
      return retTasks; 
    }

    public  MaxReportTaskInfoFace getReportTaskInfo(String taskID)
    {
      // Linear search over newly built wrappers; the first task with an equal ID is returned, and
      // null means no task has that ID.
      MaxReportTaskInfoFace[] tasks = getReportTaskInfoArray();
      for(int i=0;i<tasks.length;i++)
        if(tasks[i].getTaskID().equals(taskID))
          return tasks[i];
      return null;
    }

    public MaxOLAPTaskInfoFace getOLAPTaskInfo(String taskID)
    {
       MaxOLAPTaskInfoFace[] tasks = getOLAPTaskInfoArray();
       for(int i=0;i<tasks.length;i++)
         if(tasks[i].getTaskID().equals(taskID))
         	return tasks[i];
       return null;
    }
  
    public MaxTaskBaseInfoFace getTaskInfo(String taskID)
    {
    	// Report tasks are searched before OLAP tasks, so an ID present in both resolves to the
    	// report task.
    	MaxTaskBaseInfoFace taskInfo=getReportTaskInfo(taskID);
    	if(taskInfo==null)
    		taskInfo=getOLAPTaskInfo(taskID);
    	return taskInfo;
    }
    
    public MaxReportTaskInfoFace getReportTaskInfo(String userID,String taskID)
    {
      MaxReportTaskInfoFace[] tasks = getReportTaskInfoArray();
      for(int i=0;i<tasks.length;i++)
        if(tasks[i].getTaskID().equals(taskID)&&
           tasks[i].getUserID().equals(userID))
        return tasks[i];

      return null;
    }
  
    public void removeReportTask(String taskID)
    {
      TmaxReportTaskInfo[] tasks = taskManagerNode.getTmaxReportTaskInfoArray();
      for(int i=0;i<tasks.length;i++)
      {
        // Only the first element with this ID is removed, and an unknown ID leaves the document
        // unchanged; the loop index equals the element's position, which is what
        // removeTmaxReportTaskInfo takes.
        if(tasks[i].getTaskID().equals(taskID))
        {
          tasks[i].setEnable(false);
          taskManagerNode.removeTmaxReportTaskInfo(i);
          return;
        }
      }
    }
      
    public void removeOLAPTask(String taskID)
    {
       TmaxOLAPTaskInfo[] tasks = taskManagerNode.getTmaxOLAPTaskInfoArray();
       for(int i=0;i<tasks.length;i++)
       {
       	 // As for report tasks, position i in the array is the index handed to the remover, and
       	 // only the first match goes.
       	 if(tasks[i].getTaskID().equals(taskID))
       	 {
       	   tasks[i].setEnable(false);
       	   taskManagerNode.removeTmaxOLAPTaskInfo(i);
       	   return;
       	 }
       }
    }
    
    public void saveTaskManager() throws Exception
    {
    	// Always writes to the default config path, even when the document was loaded from another
    	// file name or from a stream.
    	File f= new File(AppConfig.Max_TASK_CONFIG_FILENAME);
    	XmlOptions options=new XmlOptions();
    	options.setSavePrettyPrint();
      options.setUseDefaultNamespace();
      try
      {
      	// Saving leaves lastLoadTime as it was, so a later loadTaskConfig normally sees a newer
      	// modification time and parses the file just written.
      	document.save(f,options);
      }
      catch(Exception e)
      {
      	throw new Exception(messages.getMessage("taskmanager.save.error",AppConfig.Max_TASK_CONFIG_FILENAME,e.getMessage()));
      }
    }
    
   /**
   * 调度服务器判断是否达到自动执行时间
   * @param taskBaseInfo MaxTaskBaseInfoFace
   * @return boolean
   */
  public boolean checkAutoRunTime(MaxTaskBaseInfoFace taskBaseInfo)
  {
    // The argument must be an AutoRunTaskInfo at runtime or the cast throws ClassCastException;
    // the time check itself is left to that object.
    AutoRunTaskInfo taskInfo = (AutoRunTaskInfo)taskBaseInfo;
    return taskInfo.checkAutoRunTime();
  }
 
}
