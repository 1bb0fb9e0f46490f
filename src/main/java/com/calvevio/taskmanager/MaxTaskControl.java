package com.calvevio.taskmanager;

import com.calvevio.history.MaxHistoryFace;
import com.maxolap.MaxOLAPEngineFace;
import com.report.engine.ReportEngine;

/**
 * Base of the TaskFeedBackClassName plug-in: the task threads fill the fields, then call
 * beginTask before the run and endTask after it.
 */
public abstract class MaxTaskControl {

	public MaxReportTaskInfoFace taskInfo = null;

	public ReportEngine reportEngine = null;

	public MaxHistoryFace reportHistoryInfo = null;

	public MaxOLAPTaskInfoFace olaptaskInfo = null;

	public MaxOLAPEngineFace olapEngine = null;

	public abstract void beginTask() throws Exception;

	public abstract void endTask(boolean ok, String errorMessage) throws Exception;
}
