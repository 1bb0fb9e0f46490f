/*
 * Gives both task hooks empty bodies, so nothing runs around a task.
 */
package com.calvevio.taskmanager;

public class MaxOLAPTaskControl extends MaxTaskControl {

	public void beginTask() throws Exception {
	}

	public void endTask(boolean ok, String errorMessage) throws Exception {
	}
}
