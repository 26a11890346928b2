package com.lanrivia.assist.eclipse.core.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.lanrivia.jlib.task.AbstractPersistentTask;
import com.lanrivia.jlib.task.PersistentTaskManager;
import com.lanrivia.jlib.task.TaskStart;
import com.lanrivia.jlib.task.TaskStartAndRepeat;
import com.lanrivia.jlib.task.TaskStartAtStartup;
import com.lanrivia.jlib.task.TaskStartAtTime;
import com.lanrivia.jlib.util.DateTime;

/**
 * The persistent task scheduler runs a task when it falls due, and not before, and saves the tasks it holds.
 */
public class PersistentTaskManagerTest {

	private static class CountingTask extends AbstractPersistentTask {
		final CountDownLatch ran = new CountDownLatch(1);

		CountingTask(String name, long startTime) {
			super(name, "", 1, new TaskStartAtTime(startTime, 0), null, false);
		}

		protected void runScheduledTask() {
			ran.countDown();
		}

		public String getScheduledTaskType() {
			return "counting";
		}
	}

	@Test
	public void runsDueTaskOnly() throws Exception {
		PersistentTaskManager manager = new PersistentTaskManager("test", Thread.NORM_PRIORITY, 5);
		manager.registerScheduledTaskType("counting", (element, resolver) -> null);
		try {
			CountingTask due = new CountingTask("due", System.currentTimeMillis() + 200);
			CountingTask later = new CountingTask("later", System.currentTimeMillis() + 3600000);
			manager.addTask(due);
			manager.addTask(later);
			due.ran.await(10, TimeUnit.SECONDS);
			assertEquals(0, due.ran.getCount());
			assertEquals(1, later.ran.getCount());
			// The task still waiting is saved with its name.
			File saved = File.createTempFile("tasks", ".xml");
			manager.saveTasksTo(saved);
			assertTrue(new String(Files.readAllBytes(saved.toPath())).contains("later"));
			saved.delete();
		} finally {
			manager.stopRunning(1000);
		}
	}

	/** A task that repeats monthly keeps its interval when it is read back from its saved form. */
	@Test
	public void monthlyRepeatIsReloaded() {
		long month = 30L * 24 * 3600000;
		TaskStart[] starts = { new TaskStartAtTime(System.currentTimeMillis() + 3600000, month), new TaskStartAtStartup(month) };
		for (int i = 0; i < starts.length; i++)
			assertEquals(month, ((TaskStartAndRepeat) TaskStart.fromXML(starts[i].toXML(), null)).getRepeatInterval());
	}

	/** A start with neither date nor time given means now, not a day later. */
	@Test
	public void blankStartIsNow() throws Exception {
		assertTrue(Math.abs(DateTime.parse("", "").getTime() - System.currentTimeMillis()) < 120000);
	}
}
