package com.lanrivia.assist.eclipse.junit.editor.core;

import com.lanrivia.assist.eclipse.junit.editor.CodeProTestsEditorPlugin;
import com.lanrivia.assist.eclipse.junit.editor.actions.AutoExecuteTestsAction;
import com.lanrivia.assist.eclipse.junit.editor.actions.DebugTestAction;
import com.lanrivia.assist.eclipse.junit.editor.actions.RunTestAction;
import com.lanrivia.assist.eclipse.junit.editor.actions.SwitchViewAction;
import com.lanrivia.assist.eclipse.junit.editor.preferences.TestsEditorPreferences;
import com.lanrivia.assist.eclipse.junit.editor.view.CodeProTestsEditor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.internal.ui.javaeditor.CompilationUnitEditorActionContributor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.SubActionBars;
import org.eclipse.ui.actions.ActionFactory;

/**
 * This class is derived from
 * org.eclipse.jdt.internal.ui.javaeditor.CompilationUnitEditorActionContributor
 * 
 * It manages how actions are added to the toolbar and to the MenuBar for the
 * CodeProTestsEditor
 */
public class CodeProTestsEditorActionContributor extends
CompilationUnitEditorActionContributor {

	/** Fully qualified names of the editors that were given a focus listener */
	private static List editorsWithListenersList =  new ArrayList(3);

	/**
	 * Determines if the ActionContributor for this CodeProTestsEditor has
	 * previously been notified
	 * 
	 * @param strCompUnit
	 *            resource name passed for Comparison
	 * @return true if this resource has been encountered, false otherwise
	 */
	private static boolean containsCompUnit(final String strCompUnit) {
		// loop through through the resources and compare each one
		for (int i = 0; i < editorsWithListenersList.size(); i++) {
			// The list holds only names added by setActiveEditor, and names are compared by value
			// with equals.
			String element = (String) editorsWithListenersList.get(i);
			// if a match is found return true
			if (element.equals(strCompUnit)) {
				return true;
			}
		}
		// No matches found so return false
		return false;
	}

	/**
	 * When a CodeProTestsEditor is closed, remove it from the list of editors
	 * we have given focus listeners to
	 */
	public static void removeFromListenList(final String fullyQualifiedName) {
		for (int i = 0; i < editorsWithListenersList.size(); i++) {
			String element = (String) editorsWithListenersList.get(i);
			if (element.equals(fullyQualifiedName)) {
				editorsWithListenersList.remove(i);
			}
		}
	}

	/** Keep a reference to the Java Global action when the CodePro tab is selected */
	private HashMap/* <String, IAction> */globalOverriddenJavaActions = new HashMap/* <String, IAction> */();

	/** Set while the grid actions are hooked, so that they are not saved as Java actions */
	private boolean gridActionsHooked = false;

	/** Icons for Toolbar Actions */
	private final ImageDescriptor runTestIcon = CodeProTestsEditorPlugin
	.getImageDescriptor("etool16/runjunit.gif");
	private final ImageDescriptor debugTestIcon = CodeProTestsEditorPlugin
	.getImageDescriptor("etool16/debugjunit.gif");
	private final ImageDescriptor autoExecuteIcon = CodeProTestsEditorPlugin
	.getImageDescriptor("view16/toggle_auto_exec.gif");
	private final ImageDescriptor switchViewIcon = CodeProTestsEditorPlugin
	.getImageDescriptor("view16/switch_source_design.gif");

	/** Toolbar Actions */
	private final RunTestAction runTestAction = new RunTestAction(runTestIcon);
	private final DebugTestAction debugTestAction = new DebugTestAction(
			debugTestIcon);

	/** 
	 * A local instance of the test editor's preference store to observe
	 * and apply preference changes. 
	 */
	private TestsEditorPreferences preferences = TestsEditorPreferences
			.getDefault();
	/** Execution toggle action */
	private AutoExecuteTestsAction autoExecuteTestsAction = new AutoExecuteTestsAction(
			autoExecuteIcon, preferences.getExecutionToggle());
	/** 
	 * Handles events caused from changing the Execute Tests Automatically
	 * preference
	 */
	IPropertyChangeListener autoExecutePropertyChangeListener = new IPropertyChangeListener() {
		/** {@inheritDoc} */
		public void propertyChange(final PropertyChangeEvent event) {
			// Only the "autoExecTests" key affects the toggle. The checked state is reread from
			// the preference store rather than taken from the event.
			if (event.getProperty().equals("autoExecTests")) {
				// update the checked status of the action
				autoExecuteTestsAction.setChecked(preferences
						.getExecutionToggle());
			}
		}
	};

	/** View switch action */
	private final SwitchViewAction switchViewAction = new SwitchViewAction(
			switchViewIcon);

	/**
	 * Registers the listener for the automatic execution preference
	 */
	public CodeProTestsEditorActionContributor() {
		// Keeps the auto-execute toggle's checked state in step with the preference when the
		// preference is changed elsewhere, e.g. from a preference page.
		CodeProTestsEditorPlugin.getDefault().getPreferenceStore()
				.addPropertyChangeListener(autoExecutePropertyChangeListener);
	}

	/** {@inheritDoc} */
	public void contributeToToolBar(final IToolBarManager toolBarManager) {
		// Toolbar order is run, debug, a separator, switch view, then auto-execute.
		toolBarManager.add(runTestAction);
		toolBarManager.add(debugTestAction);
		toolBarManager.add(new Separator());
		toolBarManager.add(switchViewAction);
		toolBarManager.add(autoExecuteTestsAction);
	}

	/** {@inheritDoc} */
	public void dispose() {
		CodeProTestsEditorPlugin.getDefault().getPreferenceStore()
				.removePropertyChangeListener(autoExecutePropertyChangeListener);
		super.dispose();
	}

	/** {@inheritDoc} */
	public void setActiveEditor(final IEditorPart part) {
		// part could be null, act accordingly
		if (part == null) {
			// With a null part nothing is updated, and the actions stay bound to the previous
			// editor.
			return;
		}
		CodeProTestsEditorPlugin
				.debug("[CodeProTestsEditorActionContributor.setActiveEditor]");

		// The auto-execute action is not bound to an editor because it follows the global
		// preference.
		runTestAction.setActiveEditor(part);
		debugTestAction.setActiveEditor(part);
		switchViewAction.setActiveEditor(part);

		// Every part given to this contributor is assumed to be a CodeProTestsEditor, and any
		// other type throws ClassCastException here.
		final CodeProTestsEditor editor = (CodeProTestsEditor) part;
		final IActionBars bars = getActionBars();

		// Hook so that when the Editor gains/looses focus the action bar
		// switches accordingly
		if (!containsCompUnit(editor.getFullyQualifiedName())) {
			CodeProTestsEditorPlugin
					.debug("[CodeProTestsEditorActionContributor.setActiveEditor] adding focus listener to "
							+ editor.getFullyQualifiedName());
			// The list is static and shared by all contributor instances. The name is recorded
			// before the listener is added, so later activations of an editor with the same name
			// add no second listener.
			editorsWithListenersList.add(editor.getFullyQualifiedName());

			editor.addFocusListener(new FocusListener() {
				public void focusGained(final FocusEvent e) {
					// Both focus gain and focus loss rerun setActiveEditor, so the action bars are
					// recomputed for the tab the editor shows at that moment.
					setActiveEditor(editor);
				}

				public void focusLost(final FocusEvent e) {
					setActiveEditor(editor);
				}
			});
		}

		// This runs on every activation, not just the first, so the bars always match the current
		// tab.
		setActivePage(editor, bars);
	}

	/**
	 * Change the CodeProTestsEditor actions to match the selected tab in the
	 * page
	 */
	private void setActivePage(final CodeProTestsEditor editor,
			final IActionBars bars) {
		if (bars != null) {
			if (editor.isJavaSrcSelected()) {
				CodeProTestsEditorPlugin
						.debug("[CodeProTestsEditorActionContributor.setActivePage] restoring actions");

				// The Java contributor is given the editor only while the Java source tab is
				// selected.
				super.setActiveEditor(editor);

				// Reinstates the handlers that were saved when the editor last left the Java tab.
				for (Iterator iter = globalOverriddenJavaActions.keySet()
						.iterator(); iter.hasNext();) {
					String element = (String) iter.next();
					bars
							.setGlobalActionHandler(element,
									(IAction) globalOverriddenJavaActions
											.get(element));
				}
				// Clearing the map leaves it holding only handlers saved on the most recent switch
				// away from the Java tab.
				globalOverriddenJavaActions.clear();
				gridActionsHooked = false;

			} else {
				CodeProTestsEditorPlugin
						.debug("[CodeProTestsEditorActionContributor.setActivePage] clearing actions");
				// Only SubActionBars exposes its handler map. With other IActionBars nothing is
				// saved, so nothing is restored on return to the Java tab.
				if (!gridActionsHooked && bars instanceof SubActionBars) {
					Map mapping = ((SubActionBars) bars)
							.getGlobalActionHandlers();
					for (Iterator iter = mapping.keySet().iterator(); iter
							.hasNext();) {
						String element = (String) iter.next();
						// Ids whose handler is null are not saved, so a restore only sets ids that
						// had a handler.
						IAction action = bars.getGlobalActionHandler(element);
						if (action != null) {
							globalOverriddenJavaActions.put(element, action);
						}
					}
				}
				// Handlers are cleared before the grid actions are hooked, so any id outside
				// GRID_ACTION_IDS has no handler on the grid tab.
				bars.clearGlobalActionHandlers();
				hookGlobalGridActions(editor, bars);
				gridActionsHooked = true;
			}
			// Handler changes only show in menus and the toolbar after updateActionBars.
			bars.updateActionBars();
		} else {
			// With null bars nothing is switched, and the IllegalStateException is logged, not
			// thrown.
			CodeProTestsEditorPlugin.log(new IllegalStateException());
		}
	}

	/** List of supported grid actions */
	private static final String[] GRID_ACTION_IDS = new String[] {
			ActionFactory.CUT.getId(), ActionFactory.COPY.getId(),
			ActionFactory.PASTE.getId(), ActionFactory.SELECT_ALL.getId(),
			ActionFactory.DELETE.getId() };

	/**
	 * Register the global action handlers.
	 * 
	 * @param editor -
	 *            the editor providing the grid actions
	 * @param bars -
	 *            the action bars used to manage the workbench menu and the
	 *            toolbar
	 */
	private void hookGlobalGridActions(final CodeProTestsEditor editor,
			final IActionBars bars) {
		// Add global support for grid actions
		for (int i = 0; i < GRID_ACTION_IDS.length; i++) {
			// Cut, copy, paste, select all and delete are each routed to the editor's grid action
			// for that id.
			bars.setGlobalActionHandler(GRID_ACTION_IDS[i], editor
					.getGridAction(GRID_ACTION_IDS[i]));
		}
	}
}
