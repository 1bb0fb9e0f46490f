/*
 * Declares a task ID and display name, shared by the report and OLAP task infos.
 */
package com.calvevio.taskmanager;

public interface MaxTaskBaseInfoFace {

	String getTaskID();

	String getDisplayName();
}
