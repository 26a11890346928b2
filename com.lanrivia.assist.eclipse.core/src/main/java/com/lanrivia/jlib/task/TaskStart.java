/*
 * Describes when a persistent task is started. Subclasses register and remove the task with a
 * PersistentTaskManager through schedule and unschedule, give display text, and write themselves
 * as a "Start" XML element. fromXML reads the "when" attribute and passes the element to the
 * Factory registered under that value. Unregistered values go to the time-based factory. NEVER and
 * SHUTDOWN are shared instances whose schedule and unschedule do nothing.
 */
package com.lanrivia.jlib.task;

import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.util.JLibUtils;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLException;
import com.lanrivia.jlib.xml.XMLResolver;

import java.util.HashMap;
import java.util.Map;

public abstract class TaskStart extends JLibUtils implements PersistentTaskConstants {

	/**
	 * Builds a TaskStart from a "Start" element. The resolver is for values that can only be
	 * looked up after loading.
	 */
	public static interface Factory {
		public TaskStart basicFrom(XMLElement element, XMLResolver resolver);
	}
	
	/**
	 * Serializes to null, and fromXML maps a null element back to this same instance.
	 */
	public static final TaskStart NEVER = new TaskStart() {
		
		public String getRepeatDescription() {
			return "";
		}
		
		public String getNextRunDescription() {
			return "";
		}
		
		public void schedule(PersistentTaskManager scheduler, PersistentTask task, boolean startup) {
			// do nothing
		}
		
		public void unschedule(PersistentTaskManager scheduler, PersistentTask task) {
			// do nothing
		}
		
		public XMLElement toXML() {
			return null;
		}
		
	};
	
	/**
	 * Writes when="shutdown", which SHUTDOWN_FACTORY reads back as this same instance.
	 */
	public static final TaskStart SHUTDOWN = new TaskStart() {
		
		public String getRepeatDescription() {
			return "";
		}
		
		public String getNextRunDescription() {
			return "Shutdown";
		}
		
		public void schedule(PersistentTaskManager scheduler, PersistentTask task, boolean startup) {
			// do nothing
		}
		
		public void unschedule(PersistentTaskManager scheduler, PersistentTask task) {
			// do nothing
		}
		
		public XMLElement toXML() {
			XMLElement elem = new XMLElement("Start");
			elem.setValue("when", "shutdown");
			return elem;
		}
		
	};

	private static final Factory SHUTDOWN_FACTORY = new Factory() {

		public TaskStart basicFrom(XMLElement element, XMLResolver resolver) {
			return TaskStart.SHUTDOWN;
		}
	};
	
	/**
	 * A missing "repeat" defaults to 0. A bad value is logged and yields NEVER.
	 */
	private static final Factory TaskStartAtStartup_FACTORY = new Factory() {
		public TaskStart basicFrom(XMLElement element, XMLResolver resolver) {
			try {
				return new TaskStartAtStartup(element.getLongValue("repeat", 0L));
			} catch (XMLException ex) {
				Logger.log(ex.getMessage(), ex);
				return TaskStart.NEVER;
			}
		}
	};

	/**
	 * A missing or empty taskID yields NEVER. Otherwise the referenced task is filled in later
	 * through the resolver.
	 */
	public static final Factory TaskStartAfterTask_FACTORY = new Factory() {
		public TaskStart basicFrom(XMLElement element, XMLResolver resolver) {
			String taskID = element.getValue("taskID");
			if (taskID != null && taskID.length() > 0) {
				return new TaskStartAfterTask(resolver, taskID);
			}
			return TaskStart.NEVER;				
		}
	};

	public static final Factory TaskStartBeforeLaunch_FACTORY = new Factory() {
		public TaskStart basicFrom(XMLElement element, XMLResolver resolver) {
			// The "class" value is passed on as read, whether present or not.
			return new TaskStartBeforeLaunch(element.getValue("class"));
		}
	};
	
	public abstract String getRepeatDescription();
	public abstract String getNextRunDescription();
	protected abstract void schedule(PersistentTaskManager scheduler, PersistentTask task, boolean startup);
	/**
	 * Does nothing by default. Subclasses that point at another task override it to follow a
	 * replacement.
	 */
	void replaceTask(PersistentTaskManager scheduler, PersistentTask currentTask, PersistentTask oldTask, PersistentTask newTask){}

	protected abstract void unschedule(PersistentTaskManager scheduler, PersistentTask task);
	public abstract XMLElement toXML();

	/**
	 * Must stay declared before the static block below: static initializers run in text order, and
	 * registration would otherwise find this map still null.
	 */
	private static final Map _factories = new HashMap();

	static {
		registerTaskStartType("startup", TaskStartAtStartup_FACTORY);
		registerTaskStartType("afterTask", TaskStartAfterTask_FACTORY);
		registerTaskStartType("launch", TaskStartBeforeLaunch_FACTORY);		
		registerTaskStartType("shutdown", SHUTDOWN_FACTORY);
	}
	
	/**
	 * For example, when="afterTask" selects TaskStartAfterTask_FACTORY, while when="shutdown"
	 * returns SHUTDOWN itself.
	 */
	public static TaskStart fromXML(XMLElement element, XMLResolver resolver) {
		if (element == null) return NEVER;
		String whenValue = element.getValue("when");
		Factory factory = null;
		if (whenValue != null) factory = (Factory) _factories.get(whenValue);
		// unknown or missing "when" values are treated as time-based starts
		if (factory == null) factory = TaskStartAtTime.FACTORY;
		return factory.basicFrom(element, resolver);
	}
	
	/**
	 * Ids must be non-empty and unused, and the factory non-null. "startup", "afterTask", "launch"
	 * and "shutdown" are already taken when the class loads.
	 */
	public static void registerTaskStartType(String whenID, Factory factory) {
		checkParameter("whenID", whenID != null && whenID.length() > 0);
		checkParameter("whenID already registered", _factories.get(whenID) == null);
		checkParameter("factory", factory != null);
		_factories.put(whenID, factory);
	}
	
}
