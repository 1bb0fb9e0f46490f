/*
 * Runs one report task on its own thread through a ReportEngine and can notify a feedback object
 * whose class name comes from the project configuration. The constructor captures the task and its
 * report. run builds localized history title and description text, calls beginTask, executes the
 * engine and then calls endTask with the result. For a resumed task, the thread removes the task
 * from the saved unfinished list at the end.
 */
package com.report.engine;

import com.calvevio.history.MaxHistoryFace;
import com.calvevio.report.MaxReportInfoFace;
import com.calvevio.taskmanager.MaxReportTaskInfoFace;
import com.calvevio.taskmanager.MaxTaskControl;
import com.torvemex.util.AppConstants;
import com.pelnovia.report.ReportPrinter;
import com.quasania.autorun.UnfinishedTaskManager;

public class ReportTaskThread extends Thread {
    private MaxReportInfoFace report = null;
    private MaxReportTaskInfoFace taskInfo = null;
    /**
     * True when the task was reloaded from the unfinished list, and only then does
     * clearUnfinishedTask do anything.
     */
    private boolean unfinished = false;

    public ReportTaskThread(MaxReportTaskInfoFace task, boolean unfinished) {
        // With a null task every field keeps its default, so run only calls clearUnfinishedTask,
        // which returns at once because unfinished is false.
        if (task != null) {
            taskInfo = task;
            report = taskInfo.getTaskReport();
            this.unfinished = unfinished;
        }
    }

    /**
     * Removes this task by its ID and saves the list, ignoring errors so cleanup never throws out
     * of run.
     */
    private void clearUnfinishedTask() {
        if (unfinished == false)
            return;
        try {
            UnfinishedTaskManager uft = UnfinishedTaskManager.getInstance();
            uft.removeUnfinishedTask(taskInfo.getTaskID());
            uft.saveUnfinishedTaskList();
        } catch (Exception e) {
        }
    }

    @Override
    public void run() {
        ReportEngine engine = new ReportEngine();
        if ((report == null) || (taskInfo == null)) {
            clearUnfinishedTask();
            return;
        }

		MaxTaskControl taskFeedBack = null;
        // The feedback object is optional, because a class that fails to load or instantiate, or
        // that does not implement MaxTaskControl, leaves taskFeedBack null.
        String className = AppConstants.maxProjectsConfig.getTaskFeedBackClassName();
        try {
            Class<?> taskClass = Class.forName(className);
            Object taskObj = taskClass.newInstance();
            if (taskObj instanceof MaxTaskControl) {
                taskFeedBack = (MaxTaskControl) taskObj;
            }
        } catch (Exception e) {
            taskFeedBack = null;
        }

        String reportMessage = AppConstants.max_ResMessage.getMessage("autorun.history.title",
                report.getDisplayname());
        String descMessage = AppConstants.max_ResMessage.getMessage("autorun.history.desc",
                taskInfo.getDisplayName());
        // A resumed run gets an extra note appended to its history description.
        if (unfinished == true)
            descMessage = descMessage + AppConstants.max_ResMessage
                    .getMessage("autorun.history.desc.next.unfinished");

        try {
            engine.setReport(report);
            // The task and engine are assigned before beginTask so the feedback object can use
            // them, and its errors do not stop the run.
            try {
				if (taskFeedBack != null) {
		            taskFeedBack.taskInfo = taskInfo;
					taskFeedBack.reportEngine = engine;
					taskFeedBack.beginTask();
				}
            } catch (Exception e) {
            }

			engine.caller = engine;
			engine.runType = 2;
            // On success the returned history is passed to the feedback object before
            // endTask(true, null).
            MaxHistoryFace history = engine.execReportEngine(reportMessage, descMessage, 1,
                    taskInfo.getTaskID());
			try {
				if (taskFeedBack != null) {
					taskFeedBack.reportHistoryInfo = history;
					taskFeedBack.endTask(true, null);
				}
			} catch (Exception e) {
			}
        } catch (Exception e) {
            try {
				if (taskFeedBack != null) {
					// When the task allows continuing after errors, the exception is stored on the
					// engine before endTask reports the failure with its message.
					if (taskInfo.errorContinue())
						engine.setErrorMessage(e);
					
					taskFeedBack.endTask(false, e.getMessage());
				}
				else
					ReportPrinter.printMessage(AppConstants.max_ResMessage.getMessage(
							"autorun.history.run.error", taskInfo.getReportName(), e.getMessage()));
            } catch (Exception e1) {
            }
        }
        // Runs after both success and failure, because every exception above is caught.
        clearUnfinishedTask();

    }

 
}
