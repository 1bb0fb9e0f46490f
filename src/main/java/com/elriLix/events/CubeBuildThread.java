/*
 * Runs one cube build on its own thread. A feedback object, whose class name comes from the
 * project configuration, is created by reflection if possible. It is given the task and the
 * engine, and its begin hook is called. The cube is then built from the task, and success or the
 * failure message is reported through that object. With no feedback object, a build failure is
 * rethrown instead.
 */
package com.elriLix.events;

import com.maxolap.info.MaxOLAPInfoFace;
import com.calvevio.taskmanager.MaxOLAPTaskInfoFace;
import com.calvevio.taskmanager.MaxTaskControl;
import com.torvemex.util.AppConstants;

public class CubeBuildThread extends Thread {
    private MaxOLAPInfoFace olapInfo = null;
    private MaxOLAPTaskInfoFace taskInfo = null;

    public CubeBuildThread(MaxOLAPTaskInfoFace taskInfo) {
        super();
        this.taskInfo = taskInfo;
        // The cube info is read from the task at construction, so a null task fails here and not
        // in run().
        this.olapInfo =this.taskInfo.getTaskOlap();
    }

    @Override
    public void run() {
        MaxTaskControl taskControl =null;
        String name=AppConstants.maxProjectsConfig.getTaskFeedBackClassName();
        try
        {
            // Any failure to load or create the class, or an object that is not a MaxTaskControl,
            // leaves taskControl null, and the build goes on without feedback.
            Class t=Class.forName(name);
            Object obj=t.newInstance();
            if(obj instanceof MaxTaskControl)
                taskControl=(MaxTaskControl)obj;
        }catch(Exception ex)
        {
            taskControl=null;
        }
        CubeEngine olapEngine = new CubeEngine(olapInfo);

        try{
                if(taskControl != null)
                {
                    // Task and engine are set before beginTask so the hook can use them; an
                    // exception from the hook is ignored and the build still runs.
                    taskControl.olaptaskInfo=taskInfo;
                    taskControl.olapEngine =olapEngine;
                    taskControl.beginTask();
                }

            }catch(Exception ex)
            {
            }
        try {
            olapEngine.CreateTaskCube(taskInfo);
            try{
                if(taskControl != null)
               	 taskControl.endTask(true,null);
                }catch(Exception ex)
                {
                	ex.printStackTrace();
                }

        } catch (Exception ex) {
        	
            // A failed build is reported with its message; errors while reporting are swallowed.
            // Without feedback the failure leaves the thread.
            try{
                if(taskControl != null)
               	taskControl.endTask(false,ex.getMessage());
                }catch(Exception e)
                {
                }
            if(taskControl == null)
                throw new RuntimeException(ex);

        }
    }

}
