/*
 * Registry of scheduled task types declared through the scheduler plug-in's extension point,
 * loaded lazily into a static map keyed by ID. The same types are also cached as an array sorted
 * by category order, then name, then ID. Each type can create a menu item or a toolbar action, and
 * both open a TaskWizard for a new task. Loaded types are instances of the private subclass
 * ScheduledTaskTypeFactory, which also restores persisted tasks from XML through the type's own
 * IScheduledTaskFactory.
 */
package com.lanrivia.assist.eclipse.scheduler;

import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.assist.eclipse.core.util.PrintStringWriter;
import com.lanrivia.eclipse.analysis.utilities.ui.image.ImageUtil;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.util.ExtensionPointUtilities;
import com.lanrivia.jlib.task.PersistentTask;
import com.lanrivia.jlib.util.JLibUtils;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLResolver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public abstract class ScheduledTaskType extends JLibUtils {
	private final static String SCHEDULED_TASK_EXT_POINT = "schedulerTaskType";
	/**
	 * Category used when an extension gives no category or an empty one; it sorts after the six
	 * built-in categories.
	 */
	private final static String DEFAULT_TASK_TYPE_CATEGORY = "additions";//$NON-NLS-1$

	private final String _id;
	private final String _name;
	private boolean _canRunAtStartup, _canRunAtShutdown;
	private final ImageDescriptor _imageDescriptor;
	private final ImageDescriptor _toolbarImageDescriptor;
	private final String _category;
	private final IScheduledTaskFactory _factory;

	/**
	 * The id and name must be non-empty and the factory non-null; if any check fails, loadTypes
	 * logs the failure and skips that extension.
	 */
	private ScheduledTaskType(String id, String name, boolean canRunAtStartup, boolean canRunAtShutdown, ImageDescriptor imageDescriptor, ImageDescriptor toolbarImageDescriptor, String category, IScheduledTaskFactory factory) {
		checkParameter("id", id != null && id.length() > 0);
		checkParameter("name", name != null && name.length() > 0);
		checkParameter("factory", factory != null);

		_id = id;
		_name = name;
		_canRunAtStartup = canRunAtStartup;
		_canRunAtShutdown = canRunAtShutdown;
		_imageDescriptor = imageDescriptor;
		_toolbarImageDescriptor = toolbarImageDescriptor;
		_category = category != null && category.length() > 0 ? category : DEFAULT_TASK_TYPE_CATEGORY;
		_factory = factory;
		// The factory receives this type before the constructor returns, so its getType works as
		// soon as the type exists.
		_factory.init(this);

	}

	public String getID() {
		return _id;
	}

	public String getName() {
		return _name;
	}

	public boolean canRunAtStartup() {
		return _canRunAtStartup;
	}

	public boolean canRunAtShutdown() {
		return _canRunAtShutdown;
	}

	public ImageDescriptor getImageDescriptor() {
		return _imageDescriptor;
	}

	public ImageDescriptor getToolbarImageDescriptor() {
		return _toolbarImageDescriptor;
	}

	public String getCategory() {
		return _category;
	}

	public IScheduledTaskFactory getFactory() {
		return _factory;
	}

	/**
	 * Add MenuItems for creating new instances of each ScheduledTaskType to the specified Menu,
	 * with a separator between categories.
	 */
	public static void addNewTaskMenuItems(Menu parent) {
		addNewTaskMenuItems(parent, DefaultTaskWizardCreator);
	}

	/**
	 * A separator is added whenever the category changes between neighbouring sorted types. For
	 * example, the categories build, build, team give two items, a separator, then one item. No
	 * types means no items and no separator.
	 */
	public static void addNewTaskMenuItems(Menu parent, TaskWizardCreator creator) {
		ScheduledTaskType[] types = getSortedTypes();
		if (types.length == 0)
			return;
		String category = types[0].getCategory();
		for (int i = 0; i < types.length; i++) {
			ScheduledTaskType eachType = types[i];
			if (!category.equals(eachType.getCategory())) {
				category = eachType.getCategory();
				new MenuItem(parent, SWT.SEPARATOR);
			}
			eachType.newMenuItem(parent, creator);
		}
	}

	public static void addNewTaskActionItems(IContributionManager toolBar) {
		addNewTaskActionItems(toolBar, DefaultTaskWizardCreator);
	}

	/**
	 * Types without a toolbar image yield a null action and are left off the toolbar.
	 */
	public static void addNewTaskActionItems(IContributionManager toolBar, TaskWizardCreator creator) {
		ScheduledTaskType[] types = getSortedTypes();
		for (int i = 0; i < types.length; i++) {
			IAction action = types[i].newToolBarAction(creator);
			if (action != null)
				toolBar.add(action);
		}
	}

	/**
	 * Create a MenuItem for creating new instances of this ScheduledTaskType.
	 */
	public MenuItem newMenuItem(Menu parent) {
		return newMenuItem(parent, DefaultTaskWizardCreator);
	}

	/**
	 * Labelled with the type name plus an ellipsis and shown with the toolbar image; a failure
	 * while opening the wizard is logged rather than passed to SWT.
	 */
	public MenuItem newMenuItem(Menu parent, TaskWizardCreator creator) {
		MenuItem item = new MenuItem(parent, SWT.NONE);
		item.setText(getName() + "...");//$NON-NLS-1$
		item.setImage(ImageUtil.getImage(getToolbarImageDescriptor()));
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				try {
					openWizard(creator);
				} catch (Exception ex) {
					Logger.log(ex);
				}
			}
		});
		return item;
	}

	/**
	 * Create an IAction for creating new instances of this ScheduledTaskType. This is used by
	 * addNewTaskActionItems(IContributionManager) to create toolbar buttons
	 */
	public IAction newToolBarAction() {
		return newToolBarAction(DefaultTaskWizardCreator);
	}

	public IAction newToolBarAction(TaskWizardCreator creator) {
		// For loaded types the toolbar image falls back to the main icon, so this returns null
		// only when that is missing as well.
		if (getToolbarImageDescriptor() == null)
			return null;

		Action action = new Action(getName()) {
			public void run() {
				try {
					openWizard(creator);
				} catch (Exception ex) {
					Logger.log(ex);
				}
			}
		};
		action.setToolTipText("Create a new " + getName() + " task");
		action.setImageDescriptor(getToolbarImageDescriptor());
		return action;
	}

	/**
	 * Calls init with this type and a null task, whereas ScheduledTaskWrapper.edit passes the
	 * wrapper being edited; the dialog's parent is CodeProUI.getShell().
	 */
	final void openWizard(TaskWizardCreator creator) {
		TaskWizard wizard = new TaskWizard(creator.create());
		wizard.initWorkbenchAndSelection();
		wizard.init(this, null);
		WizardDialog dialog = new WizardDialog(CodeProUI.getShell(), wizard);
		dialog.open();
	}

	public interface TaskWizardCreator {
		public TaskWizardImpl create();
	}

	/**
	 * Makes a fresh TaskWizardImpl on each call, so every wizard gets its own implementation.
	 */
	private static final TaskWizardCreator DefaultTaskWizardCreator = new TaskWizardCreator() {
		public TaskWizardImpl create() {
			return new TaskWizardImpl();
		}
	};

	/*----------------------------------------------------------------*
	 *---------------------- static methods ----------------------*
	 *----------------------------------------------------------------*/

	/**
	 * Return the ScheduledTaskType with the specified ID or <code>null</code> if there is no
	 * such.
	 */
	public static ScheduledTaskType getType(String id) {
		// Loads the types on first use; an unknown ID returns null from the map lookup.
		return (ScheduledTaskType) getTypes().get(id);
	}

	/**
	 * Return a map of ScheduladTaskType ID to ScheduledTaskType.
	 */
	public static Map getTypes() {
		// Loaded once; because loadTypes assigns the map before anything can fail, later calls
		// reuse it even when it is empty.
		if (_types == null)
			loadTypes();
		return _types;
	}

	/**
	 * Return an array of ScheduledTaskTypes sorted by category order and then by name
	 */
	public static ScheduledTaskType[] getSortedTypes() {
		// Cached separately from the map and built from getTypes on first call.
		if (_sortedTypes == null)
			sortTypes();
		return _sortedTypes;
	}

	private static Map _types; // key=<String> id, value=<ScheduledTaskType>
	private static ScheduledTaskType[] _sortedTypes; // value=<ScheduledTaskType>

	private static void loadTypes() {
		// Assigned before the extension point check, so a missing extension point leaves an empty
		// map and loading is not retried.
		_types = new HashMap();
		IExtensionPoint extensionPoint = ExtensionPointUtilities.getExtensionPoint("com.lanrivia.assist.eclipse.scheduler", SCHEDULED_TASK_EXT_POINT);
		if (extensionPoint == null)
			return;
		IConfigurationElement[] extensions = extensionPoint.getConfigurationElements();
		for (int i = 0; i < extensions.length; i++) {
			IConfigurationElement extension = extensions[i];
			try {
				ScheduledTaskType taskType = loadType(extension);
				// put has already replaced the earlier type when the duplicate is detected, so the
				// later extension stays in the map; the exception is only logged by the catch
				// below.
				if ((taskType != null) && (_types.put(taskType.getID(), taskType) != null)) {
					throw new IllegalStateException("Duplicate scheduled task type: " + taskType.getID() + "\n  in: " + ExtensionPointUtilities.getPluginId(extension));
				}
			} catch (Throwable ex) {
				String id = extension.getAttribute("id");
				Logger.log("Failed to initialze scheduled task type: " + (id != null ? id : "<missing id>") + "\n  in: " + ExtensionPointUtilities.getPluginId(extension), ex);
			}
		}
	}

	private static ScheduledTaskType loadType(IConfigurationElement extension) throws CoreException {
		IScheduledTaskFactory factory;
		try {
			// Instantiates the class named in the class attribute; on failure the plug-in ID and a
			// dump of the extension are logged, then the exception goes on to loadTypes, which
			// logs it again.
			factory = (IScheduledTaskFactory) extension.createExecutableExtension("class");
		} catch (CoreException exception) {
			PrintStringWriter writer = new PrintStringWriter();
			writer.print("Could not create extension from plug-in ");
			writer.println(ExtensionPointUtilities.getPluginId(extension));
			ExtensionPointUtilities.printExtension(writer, extension);
			Logger.log(writer.toString());
			throw exception;
		}
		ImageDescriptor imageDescriptor = ImageDescriptor.createFromURL(ExtensionPointUtilities.getUrl(extension, "icon"));
		// A toolbarIcon attribute gets its own descriptor; without one the main icon is used
		// below.
		ImageDescriptor toolbarImageDescriptor = extension.getAttribute("toolbarIcon") != null ? ImageDescriptor.createFromURL(ExtensionPointUtilities.getUrl(extension, "toolbarIcon")) : null;
		if (toolbarImageDescriptor == null)
			toolbarImageDescriptor = imageDescriptor;
		// Both run flags default to true unless the attribute is exactly false.
		return new ScheduledTaskTypeFactory(extension.getAttribute("id"), extension.getAttribute("name"), asBoolean(extension.getAttribute("canRunAtStartup")), asBoolean(extension.getAttribute("canRunAtShutdown")), imageDescriptor, toolbarImageDescriptor, extension.getAttribute("category"), factory);
	}

	/**
	 * A missing attribute means true, and only the exact string false gives false; for example,
	 * False or no both give true.
	 */
	private static boolean asBoolean(String value) {
		if (value == null)
			return true;
		if (value.equals("false"))
			return false;
		return true;
	}

	private static void sortTypes() {
		// Fixed category order; any other category found on a type is appended in the order the
		// map's values iterate, so unknown categories sort after these.
		List categories = new ArrayList();
		categories.add("build");
		categories.add("team");
		categories.add("program");
		categories.add("message");
		categories.add("refresh");
		categories.add("utility"); //$NON-NLS-1$

		Iterator iter = getTypes().values().iterator();
		while (iter.hasNext()) {
			ScheduledTaskType taskType = (ScheduledTaskType) iter.next();
			if (!categories.contains(taskType.getCategory()))
				categories.add(taskType.getCategory());
		}
		// Orders by the category's position in the list, then by name, then by ID. For example, a
		// build type named Zeta comes before a team type named Alpha because index 0 is below
		// index 1.
		Collection sorted = new TreeSet(new Comparator() {
			public int compare(Object o1, Object o2) {
				ScheduledTaskType t1 = (ScheduledTaskType) o1;
				ScheduledTaskType t2 = (ScheduledTaskType) o2;
				int i1 = categories.indexOf(t1.getCategory());
				int i2 = categories.indexOf(t2.getCategory());
				if (i1 != i2)
					return i1 - i2;
				// Types with the same category and name are ordered by ID, so the TreeSet keeps
				// all of them.
				int result = t1.getName().compareTo(t2.getName());
				if (result != 0)
					return result;
				return t1.getID().compareTo(t2.getID());
			}
		});
		sorted.addAll(getTypes().values());
		// Built once; since the map never changes after loading, the cached array stays consistent
		// with it.
		_sortedTypes = (ScheduledTaskType[]) sorted.toArray(new ScheduledTaskType[sorted.size()]);
	}

	/**
	 * The concrete type created by loadType; as a PersistentTask.Factory it rebuilds saved tasks
	 * of this type.
	 */
	private static class ScheduledTaskTypeFactory extends ScheduledTaskType implements PersistentTask.Factory {
		private ScheduledTaskTypeFactory(String id, String name, boolean canRunAtStartup, boolean canRunAtShutdown, ImageDescriptor imageDescriptor, ImageDescriptor toolbarImageDescriptor, String category, IScheduledTaskFactory factory) {
			super(id, name, canRunAtStartup, canRunAtShutdown, imageDescriptor, toolbarImageDescriptor, category, factory);
		}

		public PersistentTask fromXML(XMLElement element, XMLResolver resolver) {
			// The type's factory restores the task-specific data from the element, while the
			// wrapper's XML constructor restores the common persistent-task fields from the same
			// element.
			return new ScheduledTaskWrapper(element, resolver, this, getFactory().restoreTask(element));
		}
	}
}
