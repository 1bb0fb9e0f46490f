/*
 * On each timer tick, resumes report tasks left unfinished and then starts every scheduled report
 * or OLAP task that is due, each on its own thread. The unfinished list comes from the
 * UnfinishedTaskManager singleton, and each report entry gets a ReportTaskThread flagged as
 * unfinished, so the thread drops that entry from the list when it ends. Scheduled tasks come from
 * the TaskManagerImpl singleton, and each one that checkAutoRunTime reports as due starts a
 * ReportTaskThread or a CubeBuildThread. A thread that fails to start is reported with
 * printMessage and does not stop the scan.
 */
package com.report.engine;

import com.calvevio.taskmanager.MaxOLAPTaskInfoFace;
import com.calvevio.taskmanager.MaxReportTaskInfoFace;
import com.calvevio.taskmanager.MaxTaskBaseInfoFace;
import com.calvevio.taskmanager.MaxTaskManagerFace;
import com.elriLix.events.CubeBuildThread;
import com.torvemex.util.PeriodicTimer;
import com.torvemex.util.TimerListener;
import com.torvemex.util.AppConstants;
import com.pelnovia.report.ReportPrinter;
import com.quasania.autorun.UnfinishedTaskManager;
import com.quasania.autorun.TaskManagerImpl;

public class AutoRunChecker implements TimerListener {

    /**
     * The timer calls this method, which runs both passes in order and returns once the threads
     * are started, without waiting for them to finish.
     */
    public void OnTime(PeriodicTimer event) {
        int n;

        try {

            UnfinishedTaskManager uft = UnfinishedTaskManager.getInstance();
            MaxTaskBaseInfoFace mt[] = uft.getUnfinishedTaskArray();
            // A null array means nothing is unfinished, and entries that are not report tasks are
            // skipped in this pass.
            if (mt != null) {
                for (int i = 0; i < mt.length; ++i) {
                    if (mt[i] instanceof MaxReportTaskInfoFace) {
                        MaxReportTaskInfoFace rpf = (MaxReportTaskInfoFace) mt[i];
                        try {
                            // Passing true makes the thread remove this task from the unfinished
                            // list once its run ends.
                            ReportTaskThread reportTaskThread = new ReportTaskThread(rpf, true);
                            reportTaskThread.start();
                        } catch (Exception e1) {
                            ReportPrinter.printMessage(AppConstants.max_ResMessage.getMessage(
                                "autorun.history.run.error", rpf.getReportName(), e1.getMessage()));

                        }

                    }

                }

            }

        } catch (Exception ex) {

        }

        // Any exception in the unfinished pass above is swallowed, so the scheduled pass still
        // runs.
        MaxTaskManagerFace mf = TaskManagerImpl.getInstance();
        n = 0;
        // Retries reading the task list up to 10 times when it fails
        boolean retry = true;
        while (retry) {
            try {
                MaxTaskBaseInfoFace tasks[] = mf.getTaskInfoArray();
                if (tasks != null) {
                    for (int i = 0; i < tasks.length; ++i) {
                        boolean due = mf.checkAutoRunTime(tasks[i]);
                        if (due) {
                            if (tasks[i] instanceof MaxReportTaskInfoFace) {
                                MaxReportTaskInfoFace rpf = (MaxReportTaskInfoFace) tasks[i];
                                try {
                                    ReportTaskThread reportTaskThread = new ReportTaskThread(rpf, false);
                                    reportTaskThread.start();
                                } catch (Exception e1) {
                                    ReportPrinter.printMessage(AppConstants.max_ResMessage.getMessage(
                                        "autorun.history.run.error", rpf.getReportName(), e1.getMessage()));
                                }
                            }
                            // The two type checks are independent ifs, so a task object
                            // implementing both interfaces would start both threads.
                            if (tasks[i] instanceof MaxOLAPTaskInfoFace) {
                                MaxOLAPTaskInfoFace rpf = (MaxOLAPTaskInfoFace) tasks[i];
                                try {
                                    CubeBuildThread cbt = new CubeBuildThread(rpf);
                                    cbt.start();
                                } catch (Exception e1) {
                                    ReportPrinter.printMessage(AppConstants.max_ResMessage.getMessage(
                                        "autorun.history.run.error", rpf.getOLAPName(), e1.getMessage()));
                                }
                            }
                        }
                    }
                }

                // The loop is left only after a full pass, and an exception outside the per-task
                // try blocks restarts the scan from the first task.
                break;
            } catch (Exception ex) {
                n++;
                // For example, after the tenth failed pass n is 10, so retry becomes false and the
                // method returns without any message.
                retry = n < 10;
            }
        }

    }
}
