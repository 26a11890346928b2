package com.lanrivia.assist.eclipse.scheduler.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanrivia.assist.eclipse.CodeProSchedulerPlugin;
import com.lanrivia.assist.eclipse.scheduler.MessageTask;
import com.lanrivia.assist.eclipse.scheduler.RefreshWorkspaceTask;
import com.lanrivia.assist.eclipse.scheduler.ScheduledTaskType;
import com.lanrivia.assist.eclipse.scheduler.ScheduledTaskWrapper;
import com.lanrivia.assist.eclipse.scheduler.Scheduler;
import com.lanrivia.assist.eclipse.scheduler.TaskWizardImpl;
import com.lanrivia.eclipse.startup.StartupUIManager;
import com.lanrivia.jlib.task.TaskPrompt;
import com.lanrivia.jlib.task.TaskStartAtStartup;
import com.lanrivia.jlib.task.TaskStartAtTime;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.osgi.framework.Bundle;

/**
 * A message task scheduled a second ahead runs once, and comes back from the scheduler's saved
 * file when the plug-in starts again; a refresh task set for startup then runs.
 */
public class SchedulerTest
{
	private final Set<MessageDialog> messages = new HashSet<MessageDialog>();
	private boolean closing;

	/** Closes the message dialogs that open, from within their own event loops. */
	private void closeMessages(Display display)
	{
		Shell[] shells = display.getShells();
		for (int i = 0; i < shells.length; i++)
			if (shells[i].getData() instanceof MessageDialog && messages.add((MessageDialog) shells[i].getData()))
				((MessageDialog) shells[i].getData()).close();
		if (!closing)
			return;
		display.timerExec(50, () -> closeMessages(display));
	}

	/** Runs the event loop until the condition holds. */
	private static boolean spinUntil(BooleanSupplier condition, long millis)
	{
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {});
				display.sleep();
			}
		return condition.getAsBoolean();
	}

	private static ScheduledTaskWrapper find(String name)
	{
		for (Iterator i = Scheduler.getScheduledTasks().iterator(); i.hasNext();) {
			Object task = i.next();
			if (task instanceof ScheduledTaskWrapper && ((ScheduledTaskWrapper) task).getName().equals(name))
				return (ScheduledTaskWrapper) task;
		}
		return null;
	}

	@Test
	public void messageTaskRunsOnceAndIsReloaded() throws Exception
	{
		assertNotNull(CodeProSchedulerPlugin.getDefault());
		closing = true;
		closeMessages(Display.getCurrent());
		try {
			assertTrue(spinUntil(StartupUIManager::hasUIStarted, 30000));

			ScheduledTaskWrapper task = new ScheduledTaskWrapper("Greeting", "", 0,
				new TaskStartAtTime(System.currentTimeMillis() + 1000, 0), null, false,
				ScheduledTaskType.getType(MessageTask.TASK_TYPE_NAME), new MessageTask("Hello"));
			Scheduler.addTask(task);
			assertTrue(spinUntil(() -> task.getLastCompletionTime() != null, 20000));
			spinUntil(() -> false, 1500);
			assertEquals(1, messages.size());

			// A Java project's folder appears in the workspace; a refresh task runs at the next start.
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			File folder = new File(root.getLocation().toFile(), "Found");
			assertTrue(folder.mkdirs() && new File(folder, ".classpath").createNewFile());
			Scheduler.addTask(new ScheduledTaskWrapper("Refresh", "", 0, new TaskStartAtStartup(0), null, false,
				ScheduledTaskType.getType(RefreshWorkspaceTask.TASK_TYPE_NAME), new RefreshWorkspaceTask()));

			// Stopping the plug-in saves its tasks; starting it again loads them, and runs the startup task.
			Bundle bundle = Platform.getBundle(CodeProSchedulerPlugin.PLUGIN_ID);
			bundle.stop();
			assertEquals(0, Scheduler.getScheduledTasks().size());
			bundle.start();
			assertTrue(spinUntil(() -> find("Greeting") != null, 10000));
			assertEquals("Hello", ((MessageTask) find("Greeting").getTask()).getMessage());
			assertTrue(spinUntil(() -> root.getProject("Found").isOpen(), 20000));
			// Its time has passed, so it does not run again.
			spinUntil(() -> false, 1500);
			assertEquals(1, messages.size());
		} finally {
			closing = false;
		}
	}

	@Test
	public void editedTaskKeepsItsName() throws Exception
	{
		assertTrue(spinUntil(StartupUIManager::hasUIStarted, 30000));
		ScheduledTaskWrapper task = new ScheduledTaskWrapper("Reminder", "", 0,
			new TaskStartAtTime(System.currentTimeMillis() + 3600000, 0), TaskPrompt.NEVER, false,
			ScheduledTaskType.getType(MessageTask.TASK_TYPE_NAME), new MessageTask("Stand up"));
		Scheduler.addTask(task);
		try {
			// Finished on its first page, the wizard replaces the task with one of the same name.
			TaskWizardImpl wizard = new TaskWizardImpl();
			wizard.init(task.getTaskType(), task);
			WizardDialog dialog = new WizardDialog(null, wizard);
			dialog.create();
			try {
				assertTrue(wizard.performFinish());
			} finally {
				// close() would cancel the wizard, as the Cancel button does.
				dialog.getShell().dispose();
			}
			assertNotNull(find("Reminder"));
		} finally {
			if (find("Reminder") != null)
				Scheduler.removeTask(find("Reminder"));
		}
	}

	@Test
	public void refreshKeepsTheNaturesOfAFoundProject() throws Exception
	{
		// A checked-out plug-in project: its .project names two natures.
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		File folder = new File(root.getLocation().toFile(), "Checkout");
		assertTrue(folder.mkdirs() && new File(folder, ".classpath").createNewFile());
		Files.writeString(new File(folder, ".project").toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<projectDescription><name>Checkout</name><comment></comment><projects></projects>"
			+ "<buildSpec></buildSpec><natures><nature>org.eclipse.pde.PluginNature</nature>"
			+ "<nature>org.eclipse.jdt.core.javanature</nature></natures></projectDescription>\n");

		new RefreshWorkspaceTask().runScheduledTaskInUI(new NullProgressMonitor());
		IProject project = root.getProject("Checkout");
		assertTrue(project.isOpen());
		assertEquals(Arrays.asList("org.eclipse.pde.PluginNature", "org.eclipse.jdt.core.javanature"),
			Arrays.asList(project.getDescription().getNatureIds()));
	}
}
