package com.lanrivia.assist.eclipse.scheduler;

import com.lanrivia.assist.eclipse.CodeProUtils;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.assist.eclipse.workingset.IResourceFilter;
import com.lanrivia.assist.eclipse.workingset.WorkingSetUtils;
import com.lanrivia.eclipse.analysis.utilities.ui.image.ImageUtil;
import com.lanrivia.jlib.util.JLibUtils;
import com.lanrivia.jlib.xml.XMLElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * A scheduled execution of a workbench action. 
 * The action is specified via the <i>WorkbenchActionTask.WorkbenchAction</i> 
 * interface. Various types of actions can be used, e.g., menu/toolbar actions 
 * or keybindings. A working set
 * can be laid on top of the action, to control on which resources it is applied.
 * An additional class defines the specification of selection valid for the
 * action. This define the min/max number of selected resources requires to run
 * the action and which types of resources can be included in the selection.
 * 
 */
 
public class WorkbenchActionTask extends ScheduledTask {
	private WorkbenchAction 	_action;
	private IWorkingSet 		_workingSet;
			
	/**
	 * Create a task for running the specified action. An optional working set may
	 * be provided to provide more specific selection of resources for which to run
	 * the action.
	 */ 
	 
	public WorkbenchActionTask(WorkbenchAction action, IWorkingSet workingSet) {
		// Only the action is required; the working set may be null and is stored as given.
		JLibUtils.checkParameter("action", action != null);
		_action = action;
		_workingSet = workingSet;
	}

	/**
	 * Run the workbench action for the resources in the associated working set.
	 * If no resources are in the set then nothing gets done (besides for the obvious
	 * checks performed by the individual actions).
	 */ 
	 
	public void runScheduledTaskInUI() throws Exception {
		// Resources are gathered from the working set at each run, not at construction, so the
		// set's current contents are used every time.
		_action.run(WorkingSetUtils.resourcesIn(_workingSet));
	}
	
	/**
	 * The workbench action to be run. 
	 */ 
	 
	public WorkbenchAction getAction() {
		return _action;
	}
	
	/**
	 * @see IScheduledTask#getImageDescriptor
	 */ 
	 
	public ImageDescriptor getImageDescriptor() {
		return getAction().getImageDescriptor();
	}
	
	/**
	 * The set of resources on which to run the action (can be null to indicate all resources
	 * in the workspace). Can also be empty (i.e. no containers) to signify no resources
	 * on which the action operates.
	 */ 
	
	public IWorkingSet getWorkingSet() {
		return _workingSet;
	}	

	/**
	 * Interface for classes that specify the number of resources selected from Eclipse,
	 * some stipulation on the resource type(s), as well as a description of the specification.
	 * Contributions in the Workbench for actions are filtered on the selected resources before
	 * being enabled. This is done instead of using the normal mechanism of the Eclipse action 
	 * specification since it that does not allow specifying a generic count, e.g., more than one.
	 */
	
	public static abstract class SelectionSpecification implements IResourceFilter {
		/**
		 * Stands for no upper bound; because acceptsCount compares with <=, every int count at or
		 * above the minimum passes.
		 */
		private static final int PlusInfinity = Integer.MAX_VALUE;
		
		private int 	_minCount;
		private int 	_maxCount;
		private String 	_countDescription;
		
		/**
		 * Maps an enablesFor code to an inclusive count range, e.g. "?" gives 0..1, "+" gives
		 * 1..MAX_VALUE and "3" gives 3..3. A null code is treated as "*".
		 */
		protected SelectionSpecification(String enablesFor) {
			if (enablesFor == null) {
				enablesFor = "*";
			}
			if (enablesFor.equals("*")) {
				initialize(0, PlusInfinity, "any number");
			} else if (enablesFor.equals("?")) {
				initialize(0, 1, "0 or 1");
			} else if (enablesFor.equals("!")) {
				initialize(0, 0, "0");
			} else if (enablesFor.equals("+")) {
				initialize(1, PlusInfinity, "at least 1");
			} else if (enablesFor.equals("multiple") || enablesFor.equals("2+")) {
				initialize(2, PlusInfinity, "at least 2");
			} else {
				// Any other text must be a plain integer meaning exactly that many items.
				int value;
				try {
					value = Integer.parseInt(enablesFor);
				} catch (NumberFormatException exception) {
					// Unparseable text falls back to exactly zero items, the same range as "!".
					value = 0;
				}
				initialize(value, value, String.valueOf(value));
			}
		}
		
		private void initialize(int min, int max, String countDescription) {
			_minCount = min;
			_maxCount = max;
			_countDescription = countDescription;
		}
	
	  	/**
	  	 * A description of how many resources must be selected.
	  	 */
	  	 
		public String getCountDescription() {
			return _countDescription;
		}

		protected int getMinCount() { return _minCount; }
		protected int getMaxCount() { return _maxCount; }
		
	  	/**
	  	 * At least one resource must be selected
	  	 */
	  	 
		public boolean requiresSelection() {			
			// True only for ranges with a positive minimum: "+", "multiple", "2+" and positive
			// numbers.
			if (_minCount > 0) {
				return true;
			} else {	
				return false;
			}
		}		
		
		/**
		 * Return true if the specified number of objects are allowed, and false otherwise.
		 */
		 
		public boolean acceptsCount(int count) {			
			// Both bounds are inclusive; for "?" counts 0 and 1 pass and 2 fails.
			if (_minCount <= count && count <= _maxCount) {
				return true;
			} else {	
				return false;
			}
		}
	  	 
		/**
	  	 * Return true if the supported types are some form of IResource.
	  	 */
	  	 
		public abstract boolean acceptsResources();
		
	  	/**
	  	 * Return true if the specified object is consistent with the
	  	 * specification, false otherwise.
	  	 */
	  	 
		public abstract boolean accepts(Object obj);
	}

	/**
	 * A simple resource filter indicating that no resources can only be
	 * selected (acceptsCount(0) always returns true).
	 */
	
	public static class NoResourceSpecification extends SelectionSpecification {
		/** The unique instance of this class. */	
		public static final NoResourceSpecification SoleInstance = new NoResourceSpecification();

		private NoResourceSpecification() {
			// "0" gives min = max = 0, so only an empty selection fits the count.
			super("0");
		}
		
		public boolean acceptsResources() {
			return false;
		}
		
		/**
		 * Every object passes the type test; the zero count bound alone limits use.
		 */
		public boolean accepts(Object obj) {
			return true;
		}
	}

	/**
	 * A resource filter that encapsulates the same specification as a popup menu
	 * item in plugin.xml, i.e., a "enablesFor" and an "objectClass" attribute.
	 */
	
	public static class PopupMenuSelectionSpecification extends SelectionSpecification {
		private static final String PluginActionBuilder_ATT_ENABLES_FOR = "enablesFor";		
	  	private static final String ActionDescriptor_ATT_ID= "id"; // Must match Eclipse's

		private IConfigurationElement _parentElement;
		private IConfigurationElement _element;
		private Boolean				  _acceptsResources;

		public PopupMenuSelectionSpecification(IConfigurationElement parentElement, IConfigurationElement element) {
			// The enablesFor attribute may be absent, in which case the base constructor treats it
			// as "*". The element itself must not be null.
			super(element.getAttribute(PluginActionBuilder_ATT_ENABLES_FOR));
			_parentElement = parentElement;
			_element = element;
		}
		
		public boolean acceptsResources() {
			// A null Boolean marks "not computed yet"; the result is computed once and then
			// cached.
			if (_acceptsResources == null) {
				_acceptsResources = new Boolean(computeAcceptsResources());
			}
			return _acceptsResources.booleanValue();
		}
		
	  	/*
	  	 * Returns whether the resource supports only resources (only if can specify
	  	 * one object and if the class of this object is a IResource or subclass thereof).
	  	 */
	  	 
	  	private boolean computeAcceptsResources() {
	  		// With a maximum of 0 no object can be selected, so the object type does not matter.
	  		if (getMaxCount() <= 0) {
	  			return false;
	  		}
	  		
			// objectClass is read from the parent objectContribution element, not from the action
			// element.
			String name = _parentElement.getAttribute("objectClass");
			if (name == null) {
				return false;
	  		}
			
	  		Class cls;
	  		try {
	  			// A class that cannot be loaded here is reported as not a resource rather than
	  			// raising an error.
	  			cls = Class.forName(name);
	  		} catch(ClassNotFoundException exception) {
	  			return false;
	  		}
			// The IResource class is loaded once and kept in the static resourceClass for all
			// instances.
			Class c = resourceClass;
			if (c == null) {
				try {
					c = Class.forName("org.eclipse.core.resources.IResource");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				resourceClass = c;
			}
			// True when objectClass is IResource itself or any subtype of it.
			return c.isAssignableFrom(cls);
	  	}
	  	
		/**
		 * Currently no object is accepted.
		 */
		
		public boolean accepts(Object obj) {
			StructuredSelection selection = createSelectionOf(obj);
			return false;
		}
		
		private StructuredSelection createSelectionOf(Object obj) {
			// Holds getMinCount() copies of the same object; a minimum of 0 gives an empty
			// selection.
			Object[] members = new Object[getMinCount()];
			for (int i = 0; i < members.length; i++) {
				members[i] = obj;
			}
			return new StructuredSelection(members);
		}
	}

	/**
	 * An abstraction of the concept of a workbench action. May include
	 * menu items, toolbar or keybindings. Any wrappers of such
	 * concepts must have equality based on the action ID, and hashcode
	 * based exclusively on the ID as well.
	 */
	
	public static abstract class WorkbenchAction {
	
		public static WorkbenchAction[] toArray(Collection coll) {
			// Every element of coll must be a WorkbenchAction, or toArray throws
			// ArrayStoreException.
			return (WorkbenchAction[]) coll.toArray(new WorkbenchAction[coll.size()]);
		}
		
		private WorkbenchActionFactory _factory;

		public WorkbenchAction(WorkbenchActionFactory factory) {
			_factory = factory;
		}
		
		/*
		 * Must implement hashCode as per the discussion above.
		 */
		
		public int hashCode() {
			// Hashes on the id alone to stay consistent with equals; getId() must not return null
			// here.
			return getId().hashCode();
		}	
		/**
		 * Must implement equals as per the discussion above.
		 * Objects that are not workbench actions are never equal.
		 */
		
		public boolean equals(Object anObject) {
			if (anObject == this) {
				return true;
			}
			if (!(anObject instanceof WorkbenchAction)) {
				return false;
			}
			WorkbenchAction other = (WorkbenchAction) anObject;
			// Actions of different subclasses with the same id compare equal.
			return getId().equals(other.getId());
		}
		
		/**
		 * Return the unique identifier of the action.
		 */
		
		public abstract String getId();
	
		/**
		 * Save this action to the specified XML element. By default,
		 * only the action type, and id are saved.
		 */
		 
		public void saveToXML(XMLElement xml) {
			// The factory writes its type name and the id, which is what fromXML needs to find the
			// action again.
			_factory.saveActionToXML(xml, this);
		}
		
		/**
		 * Return the category under which the action should appear.
		 * This is only used for UI grouping purposes.
		 */
		 
		public abstract String getCategoryLabel();

		protected static String getCategoryLabelFrom(String id) {
			// Drops the last dot segment, e.g. "a.b.save" gives "a.b"; an id without a dot is
			// returned unchanged. id must not be null.
			int index = id.lastIndexOf(".");
			return index < 0 ? id : id.substring(0, index);
		}
		
		/**
		 * The short user-friendly label for the action.
		 */
		
		public final String getLabel() {
			// getLabel is final, so every subclass label passes through removeMenuChars.
			return CodeProUtils.removeMenuChars(getRawLabel());
		}
		
		protected abstract String getRawLabel();
		
		/**
		 * The description of the action.
		 */
		
		public abstract String getDescription();
		
		/**
		 * The optional icon (16x16) associated with the action.
		 */
	
		public abstract ImageDescriptor getImageDescriptor();
		
		/**
		 * Run the action with the specified selection.
		 */
		
		public abstract void run(IResource[] resources);
		
		/**
		 * Return the specification for how many and what type of resources
		 * are required to run the contribution, if applicable. The default
		 * implementation returns {@link NoResourceSpecification#SoleInstance}.
		 */
		
		public SelectionSpecification getSelectionSpecification() {
			// By default an action takes no resources.
			return NoResourceSpecification.SoleInstance;
		}
	}

	// Base class for all workbench actions based on some XML
	// specification in plugin.xml.
	
	private static abstract class ExplicitAction extends WorkbenchAction {
	  	private static final String ActionDescriptor_ATT_ICON= "icon";
	  	private static final String ActionDescriptor_ATT_TOOLTIP= "tooltip";
	  	private static final String ActionDescriptor_ATT_DESCRIPTION= "description";
	  	private static final String ActionDescriptor_ATT_LABEL= "label";
	  	private static final String ActionDescriptor_ATT_ID= "id";

		private IConfigurationElement _element;

		public ExplicitAction(WorkbenchActionFactory factory, IConfigurationElement element) {
			super(factory);
			_element = element;
		}
		
		public String getId() {
			return _element.getAttribute(ActionDescriptor_ATT_ID);
		}
		
		public String getRawLabel() {
			return _element.getAttribute(ActionDescriptor_ATT_LABEL);
		}
		
		public String getDescription() {
			String result = _element.getAttribute(ActionDescriptor_ATT_DESCRIPTION);
			// An empty description falls back to the tooltip; the result is never null.
			if (result == null || result.equals("")) {
				result = _element.getAttribute(ActionDescriptor_ATT_TOOLTIP);
			}
			return result == null ? "" : result;
		}
		
		public ImageDescriptor getImageDescriptor() {
			String iconName = _element.getAttribute(ActionDescriptor_ATT_ICON);
			// The icon path is resolved against the namespace of the declaring extension. Without
			// an icon attribute the result is null.
			return iconName == null ? null : ImageUtil.getImageDescriptor(_element.getDeclaringExtension().getNamespace(), iconName);
		}
	
		protected IConfigurationElement getElement() {
			return _element;
		}

		/**
		 * Creates the action's delegate from its class attribute, as the workbench does, hands it
		 * the resources as its selection and runs it.
		 */
		protected void runDelegate(IResource[] resources, IWorkbenchPart part) throws CoreException {
			IActionDelegate delegate = (IActionDelegate) _element.createExecutableExtension("class");
			IAction action = new Action(getRawLabel()) { };
			action.setId(getId());
			try {
				if (delegate instanceof IWorkbenchWindowActionDelegate) {
					((IWorkbenchWindowActionDelegate) delegate).init(CodeProUI.getWorkbenchWindow());
				}
				if (delegate instanceof IActionDelegate2) {
					((IActionDelegate2) delegate).init(action);
				}
				if (delegate instanceof IObjectActionDelegate && part != null) {
					((IObjectActionDelegate) delegate).setActivePart(action, part);
				}
				delegate.selectionChanged(action, new StructuredSelection(resources));
				if (delegate instanceof IActionDelegate2) {
					((IActionDelegate2) delegate).runWithEvent(action, null);
				} else {
					delegate.run(action);
				}
			} finally {
				if (delegate instanceof IWorkbenchWindowActionDelegate) {
					((IWorkbenchWindowActionDelegate) delegate).dispose();
				} else if (delegate instanceof IActionDelegate2) {
					((IActionDelegate2) delegate).dispose();
				}
			}
		}
	}
	
	// A representation of an action declared in the Eclipse specification of action sets.
	
	private static class ActionSetAction extends ExplicitAction {
	  	private static final String PluginActionSetBuilder_ATT_PULLDOWN= "pulldown";
	  	private static final String PluginActionSetBuilder_ATT_LABEL = "label";
		
		private String _categoryLabel;

		public ActionSetAction(WorkbenchActionFactory factory, IConfigurationElement parentElement, IConfigurationElement element) {
			super(factory, element);
			// The category is the label of the enclosing actionSet element.
			_categoryLabel = parentElement.getAttribute(PluginActionSetBuilder_ATT_LABEL);
		}

		public String getCategoryLabel() {
			return _categoryLabel;
		}
		
		public void run(IResource[] resources) {
			try {
				runDelegate(resources, null);
			} catch (CoreException e) {
				throw new IllegalStateException("Cannot create the action " + getId(), e);
			}
		}
	}

	// An explicit action from Eclipse declares in a popup menu ("objectContribution").

	private static class PopupMenuAction extends ExplicitAction {
	  	private static final String PluginActionBuilder_ATT_ID = "id";
	  		
		private IConfigurationElement 	_parentElement;
		private SelectionSpecification  _selectionSpecification;

		public PopupMenuAction(WorkbenchActionFactory factory, IConfigurationElement parentElement, IConfigurationElement element) {
			super(factory, element);
			_parentElement = parentElement;
		}
	
		public String getCategoryLabel() {
			// The category comes from the objectContribution id, not from the action id.
			String id = _parentElement.getAttribute(PluginActionBuilder_ATT_ID);
			return getCategoryLabelFrom(id);
		}
		
		public SelectionSpecification getSelectionSpecification() {
			// Built on first request and reused afterwards.
			if (_selectionSpecification == null) {
				_selectionSpecification = new PopupMenuSelectionSpecification(_parentElement, getElement());
			}
			return _selectionSpecification;
		}
		
		public void run(IResource[] resources) {
			IViewPart part = null;
			IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
			for (int i = 0; i < windows.length; i++){
				IWorkbenchPage[] pages = windows[i].getPages();
				for (int j = 0; j < pages.length; j++) {
					IWorkbenchPage page = pages[j];
					IViewReference[] viewRefs = page.getViewReferences();
					if (viewRefs.length > 0){
						// Passing true lets getView restore a view that is not yet instantiated.
						part = viewRefs[0].getView(true);
						// This break ends only the page loop, so every window is still scanned and
						// the last window with a view decides part.
						break;
					}
				}
			}
			if (part == null) {
				// Thrown when no page of any window has a view reference.
				throw new IllegalStateException("No views open");
			}
			try {
				runDelegate(resources, part);
			} catch (CoreException e) {
				throw new IllegalStateException("Cannot create the action " + getId(), e);
			}
		}		
	}

	// An action from the command framework, based on some key-binding definition.

	private static class ActionDefinitionAction extends WorkbenchAction {
		private IAction _action;

		public ActionDefinitionAction(ActionDefinitionActionFactory factory, IAction action) {
			super(factory);
			_action = action;
		}
		
		public String getCategoryLabel() {
			return getCategoryLabelFrom(getId());
		}
		
		public String getId() {
			return _action.getActionDefinitionId();
		}
		
		public String getRawLabel() {
			return _action.getText();
		}
		
		public String getDescription() {
			String result = _action.getDescription();
			return result == null ? "" : result;
		}

		public ImageDescriptor getImageDescriptor() {
			return _action.getImageDescriptor();
		}
		
		public void run(IResource[] resources) {
			// The resources are not passed on; the wrapped IAction runs with no arguments.
			_action.run();
		}
	}

	private static abstract class WorkbenchActionFactory {
		private static final String ACTION_TYPE_LABEL = "type";
		private static final String ACTION_ID_LABEL = "id";
		
		public void saveActionToXML(XMLElement xml, WorkbenchAction action) {
			// The type name later selects the factory in fromXML, and the id is looked up again,
			// so both must stay stable across sessions.
			xml.setValue(ACTION_TYPE_LABEL, getActionTypeName());
			xml.setValue(ACTION_ID_LABEL, action.getId());
		}
		
		public WorkbenchAction createActionFromXML(XMLElement xml) {
			// Returns null when the stored id is no longer registered.
			return findAction(xml.getValue(ACTION_ID_LABEL));
		}

		public abstract WorkbenchAction findAction(String id);
		
		public abstract Collection addActionsTo(Collection result);
		public abstract String getActionTypeName();
	}

	private static abstract class ExplicitActionFactory extends WorkbenchActionFactory {

		private static final String PluginActionBuilder_TAG_ACTION= "action";
		
		public WorkbenchAction createActionFromXML(XMLElement xml, String id) {
			return findAction(id);
		}

		public WorkbenchAction findAction(String id) {
			// Rebuilds every action from the registry on each lookup; the first action with a
			// matching id wins.
			for (Iterator it = addActionsTo(new ArrayList()).iterator(); it.hasNext();) {
				WorkbenchAction action = (WorkbenchAction) it.next();
				if (action.getId().equals(id)) {
					return action;
				}
			}
			return null;
		}

		public Collection addActionsTo(Collection result) {
			// Reads the extension registry on every call; nothing is cached.
			IConfigurationElement[] actionGroupElements = Platform.getExtensionRegistry().getConfigurationElementsFor(getExtensionPointId());
			for (int i = 0; i < actionGroupElements.length; i++) {
				addActionGroupActionsTo(result, actionGroupElements[i]);
			}
			return result;
		}

		private void addActionGroupActionsTo(Collection result, IConfigurationElement actionGroupElement) {
			// Only elements with the expected group tag are used; other elements under the same
			// extension point are skipped.
			if (!actionGroupElement.getName().equals(getActionGroupId())) {
				return;
			}
			IConfigurationElement[] actionElements = actionGroupElement.getChildren();
			for (int i = 0; i < actionElements.length; i++) {
				addActionTo(result, actionGroupElement, actionElements[i]);
			}
		}
		
		private void addActionTo(Collection result, IConfigurationElement actionGroupElement, IConfigurationElement actionElement) {
			// Only "action" children become actions; other children of the group are ignored.
			if (!actionElement.getName().equals(PluginActionBuilder_TAG_ACTION)) {
				return;
			}				
			WorkbenchAction action = createAction(actionGroupElement, actionElement);
			// A null from createAction is never added to result.
			if (action != null) {
				result.add(action);
			}
		}
		
		protected abstract String getExtensionPointId();
		protected abstract String getActionGroupId();
		
		protected abstract WorkbenchAction createAction(IConfigurationElement actionGroupElement, IConfigurationElement actionElement);
	}

	private static class ActionSetActionFactory extends ExplicitActionFactory {
		private static final String PluginActionSetBuilder_TAG_ACTION_SET = "actionSet";
		
		public String getActionTypeName() {
			return PluginActionSetBuilder_TAG_ACTION_SET;
		}
		
		protected String getExtensionPointId() {
			return "org.eclipse.ui.actionSets";
		}
		
		protected String getActionGroupId() {
			return PluginActionSetBuilder_TAG_ACTION_SET;
		}
		
		protected WorkbenchAction createAction(IConfigurationElement actionGroupElement, IConfigurationElement actionElement) {
			return new ActionSetAction(this, actionGroupElement, actionElement);
		}
	}

	private static class PopupMenuActionFactory extends ExplicitActionFactory {
		private static final String ObjectActionContributorReader_TAG_OBJECT_CONTRIBUTION = "objectContribution";
		
		public String getActionTypeName() {
			return "popupMenu";
		}
		
		protected String getExtensionPointId() {
			return "org.eclipse.ui.popupMenus";
		}
		
		protected String getActionGroupId() {
			return ObjectActionContributorReader_TAG_OBJECT_CONTRIBUTION;
		}
		
		protected WorkbenchAction createAction(IConfigurationElement actionGroupElement, IConfigurationElement actionElement) {
			return new PopupMenuAction(this, actionGroupElement, actionElement);
		}
	}

	private static class ActionDefinitionActionFactory extends WorkbenchActionFactory {
		public WorkbenchAction findAction(String id) {
			// An unknown id gives null. Each call creates a new wrapper; equality by id makes such
			// wrappers interchangeable.
			IAction action = (IAction) getPrimitiveActionMap().get(id);
			return action == null ? null : new ActionDefinitionAction(this, action);
		}

		public String getActionTypeName() {
			return "actionDefinition";
		}

		public Collection addActionsTo(Collection result) {
			for (Iterator it = getPrimitiveActionMap().values().iterator(); it.hasNext();) {
				IAction action = (IAction) it.next();
				result.add(new ActionDefinitionAction(this, action));
			}
			return result;
		}
	}
	
	/**
	 * After the first call the map is kept in a static field and the same instance is returned
	 * every time.
	 */
	public static Map getPrimitiveActionMap() {
		if(primitiveActionMap != null)
			return primitiveActionMap;
		
		final IWorkbenchWindow window = CodeProUI.getWorkbenchWindow();
		
		primitiveActionMap = new HashMap();
		// One action per declared command, keyed by the command id; running it executes the
		// command through the window's handlers.
		IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(COMMANDS_EXTENSION_POINT_ID);
		for (int i = 0; i < elements.length; i++) {
			final String id = elements[i].getAttribute(ID_TAG);
			if (!COMMAND_TAG.equals(elements[i].getName()) || id == null) {
				continue;
			}
			IAction action = new Action(elements[i].getAttribute("name")) {
				public void run() {
					try {
						((IHandlerService) window.getService(IHandlerService.class)).executeCommand(id, null);
					} catch (Exception e) {
						throw new IllegalStateException("Cannot run the command " + id, e);
					}
				}
			};
			action.setActionDefinitionId(id);
			action.setDescription(elements[i].getAttribute("description"));
			primitiveActionMap.put(id, action);
		}
		
		return primitiveActionMap;
	}
	private static HashMap primitiveActionMap = null;
	private static String COMMANDS_EXTENSION_POINT_ID = "org.eclipse.ui.commands";
	private static String COMMAND_TAG = "command";
	private static String ID_TAG = "id";

// Workbench Action Specification

	private static final String TAG_ACTION = "WorkbenchAction";

  	/**
  	 * @see IScheduledTask#toXML
  	 */

  	public XMLElement toXML() {
  		XMLElement element = new XMLElement(TAG_ACTION);
  		_action.saveToXML(element);
  		XMLElement wsElem = WorkingSetUtils.toXML(_workingSet);
  		// A working set element is added only when WorkingSetUtils.toXML returns one.
  		if (wsElem != null) {
  			element.addChild(wsElem);
  		}
  		return element;
  	}
  	
	public static WorkbenchActionTask fromXML(XMLElement parent) {
		XMLElement element = parent.getChildNamed(TAG_ACTION);
		// The stored type must equal the getActionTypeName of one of Factories.
		WorkbenchActionFactory factory = getFactoryNamed(element.getValue(WorkbenchActionFactory.ACTION_TYPE_LABEL));
		// Returns null when the stored id is no longer registered.
		WorkbenchAction action = factory.createActionFromXML(element);
		IWorkingSet workingSet = WorkingSetUtils.fromXML(element);
		return new WorkbenchActionTask(action, workingSet);
	}

	private static final ActionSetActionFactory TheActionSetActionFactory = new ActionSetActionFactory();

	/**
	 * Order sets the order of getWorkbenchActions; type names must be distinct because
	 * getFactoryNamed takes the first match.
	 */
	private static final WorkbenchActionFactory[] Factories = {
		TheActionSetActionFactory,
		new PopupMenuActionFactory(),
		new ActionDefinitionActionFactory()
	};

	public static final String TASK_TYPE_NAME = "WorkbenchActionTask";

	/**
	 * Static cache for the IResource class, filled on first use by computeAcceptsResources.
	 */
	static Class resourceClass;

	public static WorkbenchAction[] getWorkbenchActions() {
		// Each call builds a new list that every factory appends to, in the order of Factories.
		Collection result = new ArrayList();
		for (int i = 0; i < Factories.length; i++) {
			Factories[i].addActionsTo(result);
		}
		return WorkbenchAction.toArray(result);
	}
	
	private static WorkbenchActionFactory getFactoryNamed(String actionTypeName) {
		for (int i = 0; i < Factories.length; i++) {
			WorkbenchActionFactory factory = Factories[i];
			if (factory.getActionTypeName().equals(actionTypeName)) {
				return factory;
			}
		}
		// No factory has this type name.
		return null;
	}

	public static WorkbenchAction getActionSetAction(String id) {
		return TheActionSetActionFactory.findAction(id);
	}
	
	public static WorkbenchAction getActionDefinitionAction(String id) {
		// This literal must match ActionDefinitionActionFactory.getActionTypeName.
		return getFactoryNamed("actionDefinition").findAction(id);
	}
}
