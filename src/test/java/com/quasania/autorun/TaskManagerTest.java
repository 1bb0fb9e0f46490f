/*
 * Tests task scheduling and task-file loading on fresh AutoRunTaskInfo and TaskManagerImpl
 * instances. The last-day-of-month check is private, so it is reached through reflection with
 * fixed calendar times. The file tests use temporary files and restore the one global file name
 * they change.
 */
package com.quasania.autorun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.maxcontrol.maxtaskmanager.TmaxTaskBaseInfo;
import com.torvemex.util.AppConfig;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;
import org.junit.Test;

/**
 * The task schedule and the task file, on instances of their own: the shared manager that a running
 * server uses is left alone.
 */
public class TaskManagerTest {
	/**
	 * Holds one enabled report task, rt1; the text is also compared byte for byte to show that the
	 * configured file is not rewritten.
	 */
	private static final String TASKS = "<t:TmaxTaskManager xmlns:t=\"http://Maxcontrol.com/Maxtaskmanager\">"
			+ "<TmaxReportTaskInfo TaskID=\"rt1\" Enable=\"true\" DayType=\"2\" ProjectName=\"example\" ReportName=\"sales\"/></t:TmaxTaskManager>";

	/** Checks the task at 10:14 (which clears its run flag) and then at 10:15 of the given day. */
	private static boolean lastDayDue(AutoRunTaskInfo task, int year, int month, int day) throws Exception {
		// getDeclaredMethod with setAccessible is needed because the check is not public; invoke
		// returns its result boxed as a Boolean.
		Method check = AutoRunTaskInfo.class.getDeclaredMethod("checkLastDayOfMonthRun", GregorianCalendar.class);
		check.setAccessible(true);
		check.invoke(task, new GregorianCalendar(year, month, day, 10, 14));
		return (Boolean) check.invoke(task, new GregorianCalendar(year, month, day, 10, 15));
	}

	@Test
	public void lastDayOfMonthTaskIsDueOnThatDayOnly() throws Exception {
		// The task is set for 10:15, so only the second probe in lastDayDue falls on its time.
		TmaxTaskBaseInfo info = TmaxTaskBaseInfo.Factory.newInstance();
		info.setEnable(true);
		info.setDayType(4);
		info.setHour(10);
		info.setMinute(15);
		AutoRunTaskInfo task = new AutoRunTaskInfo(info);
		// Leap years matter: in 2024 February ends on the 29th, so the 28th is not due, while in
		// 2023 the 28th is; April ends on the 30th, but May does not.
		assertTrue(lastDayDue(task, 2024, Calendar.FEBRUARY, 29));
		assertFalse(lastDayDue(task, 2024, Calendar.FEBRUARY, 28));
		assertTrue(lastDayDue(task, 2023, Calendar.FEBRUARY, 28));
		assertTrue(lastDayDue(task, 2024, Calendar.APRIL, 30));
		assertFalse(lastDayDue(task, 2024, Calendar.MAY, 30));
		assertTrue(lastDayDue(task, 2024, Calendar.DECEMBER, 31));
		assertFalse(lastDayDue(task, 2024, Calendar.DECEMBER, 1));
	}

	@Test
	public void missingFileOfItsOwnIsMadeAndTheConfiguredFileKept() throws Exception {
		File dir = Files.createTempDirectory("tasks").toFile();
		File configured = new File(dir, "taskmanager.xml"), own = new File(dir, "own.xml");
		// The global file name is saved here and restored in finally so later users of AppConfig
		// see it unchanged.
		String old = AppConfig.Max_TASK_CONFIG_FILENAME;
		AppConfig.Max_TASK_CONFIG_FILENAME = configured.getPath();
		try {
			Files.write(configured.toPath(), TASKS.getBytes(StandardCharsets.UTF_8));
			TaskManagerImpl manager = new TaskManagerImpl();
			// Loading a path that does not exist yet creates that file and yields no tasks, even
			// though the configured file beside it holds rt1.
			manager.loadTaskConfig(own.getPath());
			assertEquals(0, manager.getTaskInfoArray().length);
			assertTrue(own.isFile());
			assertEquals(TASKS, new String(Files.readAllBytes(configured.toPath()), StandardCharsets.UTF_8));
		} finally {
			AppConfig.Max_TASK_CONFIG_FILENAME = old;
			own.delete();
			configured.delete();
			dir.delete();
		}
	}

	@Test
	public void fileThatFailedToParseIsReadAgain() throws Exception {
		File file = File.createTempFile("tasks", ".xml");
		try {
			// the file is read while it is still being written, then completed in the same clock tick
			Files.write(file.toPath(), TASKS.substring(0, 60).getBytes(StandardCharsets.UTF_8));
			long time = file.lastModified();
			TaskManagerImpl manager = new TaskManagerImpl();
			try {
				// The first 60 characters end inside the root element's namespace URI, so this
				// load is expected to throw.
				manager.loadTaskConfig(file.getPath());
				fail();
			} catch (Exception expected) {
			}
			Files.write(file.toPath(), TASKS.getBytes(StandardCharsets.UTF_8));
			// Restoring the old timestamp makes the completed file look unchanged by its
			// modification time; the test still expects the next load to read rt1.
			file.setLastModified(time);
			manager.loadTaskConfig(file.getPath());
			assertEquals("rt1", manager.getTaskInfoArray()[0].getTaskID());
		} finally {
			file.delete();
		}
	}
}
