/*
 * Declares loading the task config, listing tasks, finding one by ID and checking its auto-run
 * time.
 */
package com.calvevio.taskmanager;

public interface MaxTaskManagerFace {

	void loadTaskConfig() throws Exception;

	MaxTaskBaseInfoFace[] getTaskInfoArray();

	MaxTaskBaseInfoFace getTaskInfo(String taskID);

	boolean checkAutoRunTime(MaxTaskBaseInfoFace taskBaseInfo);
}
