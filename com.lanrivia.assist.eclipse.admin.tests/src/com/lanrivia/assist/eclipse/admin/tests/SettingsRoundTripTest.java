/*
 * Checks that a plug-in's settings survive a round trip through an XML file: a SettingsGroup
 * holding one plug-in's PluginSettings saves its values, the live state is then changed, and
 * loading the file's primary element must bring the saved state back. One test does this for an
 * instance-scope preference, one for export through the registered FileStorageProvider to a bare
 * relative file name, and one for scheduled tasks, where the import must restore a same-named task
 * while keeping a task made after the export. The preference node and the Scheduler are global to
 * the running platform, so each test changes shared state, and each temporary file is deleted in a
 * finally block.
 */
package com.lanrivia.assist.eclipse.admin.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanrivia.assist.eclipse.CodePro;
import com.lanrivia.assist.eclipse.CodeProSchedulerPlugin;
import com.lanrivia.assist.eclipse.admin.PluginSettings;
import com.lanrivia.assist.eclipse.admin.SettingsGroup;
import com.lanrivia.assist.eclipse.admin.SettingsManager;
import com.lanrivia.assist.eclipse.admin.storage.FileStorageProvider;
import com.lanrivia.assist.eclipse.admin.storage.IStorageLocation;
import com.lanrivia.assist.eclipse.admin.storage.IStorageProvider;
import com.lanrivia.assist.eclipse.scheduler.MessageTask;
import com.lanrivia.assist.eclipse.scheduler.ScheduledTaskType;
import com.lanrivia.assist.eclipse.scheduler.ScheduledTaskWrapper;
import com.lanrivia.assist.eclipse.scheduler.Scheduler;
import com.lanrivia.eclipse.startup.StartupUIManager;
import com.lanrivia.jlib.task.TaskStartAtTime;
import com.lanrivia.jlib.xml.XMLDocument;

import java.io.File;
import java.util.Iterator;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

public class SettingsRoundTripTest
{
	@Test
	public void exportThenImportRestoresAChangedPreference() throws Exception
	{
		// The main plug-in is started, as the first use of its class starts it.
		assertNotNull(CodePro.getDefault());
		// The key is written and flushed before the export, so the saved file holds "exported" for
		// it.
		IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.lanrivia.assist.eclipse");
		prefs.put("comm.port.test", "exported");
		prefs.flush();

		// The settings of the main plug-in, as its contribution to the settings point declares them.
		PluginSettings plugin = SettingsManager.getRoot().getPluginSettings("com.lanrivia.assist.eclipse");
		// A group with a single plug-in limits both the save and the load to that plug-in's
		// settings.
		SettingsGroup group = new SettingsGroup();
		group.add(plugin);
		File file = File.createTempFile("settings", ".xml");
		try {
			// saveValues reports through a status, so isOK is what shows the write succeeded.
			assertTrue(group.saveValues(file).isOK());

			// Changing the value after the export means only loadValues can bring back "exported",
			// so the final assertion really tests the import.
			prefs.put("comm.port.test", "changed");
			prefs.flush();

			XMLDocument doc = XMLDocument.fromFile(file);
			// The group loads from the document's primary element, not from the file itself.
			assertTrue(group.loadValues(doc.getPrimaryElement()).isOK());
			// With null as the default, a missing key fails the comparison instead of matching by
			// accident.
			assertEquals("exported", InstanceScope.INSTANCE.getNode("com.lanrivia.assist.eclipse").get("comm.port.test", null));
		} finally {
			// Deleting in finally removes the temporary file even when an assertion fails.
			file.delete();
		}
	}

	/** Export to a file named without a folder writes it to the current folder. */
	@Test
	public void exportToABareFileNameWritesTheFile() throws Exception
	{
		// The loop keeps the last FileStorageProvider among the registered providers; if there is
		// none, provider stays null and newLocation throws NullPointerException.
		IStorageProvider[] providers = SettingsManager.getStorageManager().getProviders();
		FileStorageProvider provider = null;
		for (int i = 0; i < providers.length; i++)
			if (providers[i] instanceof FileStorageProvider)
				provider = (FileStorageProvider) providers[i];
		// The name has no folder, so it resolves against the process's working directory, and
		// parentExists must hold for that case.
		File file = new File("exported-settings.xml");
		IStorageLocation location = provider.newLocation(file);
		SettingsGroup group = new SettingsGroup();
		group.add(SettingsManager.getRoot().getPluginSettings("com.lanrivia.assist.eclipse"));
		try {
			assertTrue(location.parentExists());
			assertTrue(group.saveValues(location).isOK());
			// isFile checks the relative path, which is the same file the finally block deletes.
			assertTrue(file.isFile());
		} finally {
			file.delete();
		}
	}

	/**
	 * The start time is 3,600,000 ms, one hour, after now, so the message is not due while the
	 * test runs; the empty string, 0, null and false go to the wrapper constructor by position.
	 */
	private static ScheduledTaskWrapper message(String name, String text)
	{
		return new ScheduledTaskWrapper(name, "", 0, new TaskStartAtTime(System.currentTimeMillis() + 3600000, 0), null,
			false, ScheduledTaskType.getType(MessageTask.TASK_TYPE_NAME), new MessageTask(text));
	}

	/**
	 * A linear scan by exact name that returns the first match or null; callers call methods on
	 * the result directly, so a missing name fails the test with NullPointerException.
	 */
	private static ScheduledTaskWrapper find(String name)
	{
		for (Iterator i = Scheduler.getScheduledTasks().iterator(); i.hasNext();) {
			ScheduledTaskWrapper task = (ScheduledTaskWrapper) i.next();
			if (task.getName().equals(name))
				return task;
		}
		return null;
	}

	@Test
	public void exportHoldsTheSessionsTasksAndImportJoinsThemToTheRunningScheduler() throws Exception
	{
		// The scheduler is started and has loaded its saved tasks.
		assertNotNull(CodeProSchedulerPlugin.getDefault());
		// Pumps the display's event loop until startup reports the UI as started;
		// Display.getCurrent() is null off the UI thread, so the test must run on that thread.
		while (!StartupUIManager.hasUIStarted())
			Display.getCurrent().readAndDispatch();
		// The task exists before the export, so the saved file carries it with the text "Hello".
		Scheduler.addTask(message("Exported", "Hello"));

		SettingsGroup group = new SettingsGroup();
		group.add(SettingsManager.getRoot().getPluginSettings(CodeProSchedulerPlugin.PLUGIN_ID));
		File file = File.createTempFile("settings", ".xml");
		try {
			assertTrue(group.saveValues(file).isOK());

			// Before the import the exported task is changed and another task is made.
			Scheduler.replaceTask(find("Exported"), message("Exported", "Changed"));
			Scheduler.addTask(message("Other", "Kept"));

			// After the import "Exported" must read "Hello" again and "Other" must remain, and a
			// count of 2 shows that "Exported" was replaced rather than added a second time.
			assertTrue(group.loadValues(XMLDocument.fromFile(file).getPrimaryElement()).isOK());
			assertEquals("Hello", ((MessageTask) find("Exported").getTask()).getMessage());
			assertNotNull(find("Other"));
			assertEquals(2, Scheduler.getScheduledTasks().size());
		} finally {
			file.delete();
		}
	}
}
