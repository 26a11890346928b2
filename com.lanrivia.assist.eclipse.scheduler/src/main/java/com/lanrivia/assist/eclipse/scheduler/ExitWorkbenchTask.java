/*
 * Scheduled task that exits the workbench when it runs, unless the workbench is already exiting.
 * It holds whether shutdown-scheduled tasks should run first, and an UnsavedResourceOption policy
 * that decides what happens to dirty editors. The policy is a closed set of four named instances,
 * each with its own perform, and each is found by name through a static map. It persists as an
 * Exit element holding the policy name and the shutdown flag; on reload a missing flag reads as
 * false and an unknown policy name as Save.
 */
package com.lanrivia.assist.eclipse.scheduler;

import com.lanrivia.assist.eclipse.core.ui.WindowManager;
import com.lanrivia.jlib.util.JLibUtils;
import com.lanrivia.jlib.xml.XMLElement;

import java.util.HashMap;
import java.util.Map;

public class ExitWorkbenchTask extends ScheduledTask
{
	private UnsavedResourceOption _unsavedResourceOption;
	private boolean _runShutdownTasks;

	public ExitWorkbenchTask(boolean run, UnsavedResourceOption option)
	{
		// The option must be non-null because both running and saving the task dereference it.
		JLibUtils.checkParameter("option", option != null);
	
		_runShutdownTasks = run;
		_unsavedResourceOption = option;
	}

	public void runScheduledTaskInUI() throws Exception
	{
		if (WindowManager.isWorkbenchExiting()) return;
		_unsavedResourceOption.perform(_runShutdownTasks);
	}

	public boolean shouldRunShutdownTasks()
	{
		return _runShutdownTasks;
	}

	public UnsavedResourceOption getUnsavedResourceOption()
	{
		return _unsavedResourceOption;
	}
	
	public static abstract class UnsavedResourceOption
	{
		/**
		 * Filled by the private constructor as each constant below is initialized. Static
		 * initializers run in textual order, so this map must be declared above the constants or
		 * it would still be null when they register.
		 */
		private static Map NameToInstanceMap = new HashMap();
		
		private static final String UNSAVED_OPTION_LABEL = "forUnsavedResources";
		
		public static final UnsavedResourceOption Cancel = new UnsavedResourceOption("cancel")
		{
			public void perform(boolean run) throws Exception
			{
				// With unsaved editors it returns quietly and does not exit; no error is raised.
				if (WindowManager.hasDirtyEditor()) return;
				exitWorkbench(run);
			}
		};
		public static final UnsavedResourceOption Prompt = new UnsavedResourceOption("prompt")
		{
			public void perform(boolean run) throws Exception
			{
				// Does no editor handling of its own and goes straight to the exit call.
				exitWorkbench(run);
			}
		};
		public static final UnsavedResourceOption Save = new UnsavedResourceOption("save")
		{
			public void perform(boolean run) throws Exception
			{
				// If saving fails, the task fails before any exit is attempted; Discard below does
				// the same when discarding fails.
				if (!WindowManager.saveDirtyEditors(false)) fail("Some editors could not be saved.");
				exitWorkbench(run);
			}
		};
		public static final UnsavedResourceOption Discard = new UnsavedResourceOption("discard")
		{
			public void perform(boolean run) throws Exception
			{
				if (!WindowManager.discardDirtyEditors()) fail("Some editors could not be discarded.");
				exitWorkbench(run);
			}
		};

		
		
		private String _name;
		private UnsavedResourceOption(String name)
		{
			NameToInstanceMap.put(name, this);
			
			_name = name;
		}
		
		public abstract void perform(boolean run) throws Exception;
		
		protected void fail(String msg) throws Exception
		{
			// Failures come out of runScheduledTaskInUI as a plain Exception carrying this
			// message.
			throw new Exception(msg);
		}
		
		protected void exitWorkbench(boolean run) throws Exception
		{
			if (!WindowManager.exitWorkbench(run)) fail("The workbench failed to exit, probably because some resources could not be saved.");
		}
		

		public void addToXML(XMLElement elem)
		{
			elem.setValue(UNSAVED_OPTION_LABEL, _name);
		}

		public static UnsavedResourceOption fromXML(XMLElement element)
		{
			UnsavedResourceOption result = named(element.getValue(UNSAVED_OPTION_LABEL));
			// A missing or unknown name falls back to Save. For example,
			// forUnsavedResources="bogus" gives Save.
			return (result == null) ? Save : result;
		}

		public static UnsavedResourceOption named(String name)
		{
			// Returns null for any name not registered by one of the four constants.
			return (UnsavedResourceOption) NameToInstanceMap.get(name);
		}
	}
	/////////////////////////
	// Persistence section //
	/////////////////////////

	
	private static final String EXIT_TAG = "Exit";
	private static final String RUN_SHUTDOWN_TASKS_LABEL = "runShutdownTasks";
	
	public XMLElement toXML()
	{
		XMLElement elem = new XMLElement(EXIT_TAG);
		_unsavedResourceOption.addToXML(elem);
		elem.setValue(RUN_SHUTDOWN_TASKS_LABEL,  _runShutdownTasks);
		return elem;
	}
	

	public static ExitWorkbenchTask fromXML(XMLElement parent)
	{
		XMLElement elem = parent.getChildNamed(EXIT_TAG);
		
		// A missing runShutdownTasks value reads as false.
		return new ExitWorkbenchTask(elem.getBooleanValueEnsured(RUN_SHUTDOWN_TASKS_LABEL, false), UnsavedResourceOption.fromXML(elem));
	}
	
}
