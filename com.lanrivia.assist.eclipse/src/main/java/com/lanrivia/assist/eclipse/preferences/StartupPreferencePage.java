package com.lanrivia.assist.eclipse.preferences;

import com.lanrivia.assist.eclipse.eval.action.ShowSplashAction;
import com.lanrivia.assist.eclipse.scheduler.IScheduledTask;
import com.lanrivia.assist.eclipse.scheduler.RefreshWorkspaceTask;
import com.lanrivia.assist.eclipse.scheduler.ScheduledTaskType;
import com.lanrivia.assist.eclipse.scheduler.ScheduledTaskWrapper;
import com.lanrivia.assist.eclipse.scheduler.Scheduler;
import com.lanrivia.jlib.task.PersistentTask;
import com.lanrivia.jlib.task.TaskPrompt;
import com.lanrivia.jlib.task.TaskStartAtStartup;

import java.util.Iterator;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * Preference page for startup options: the system workspace refresh task, the splash screen and
 * CodePro menu visibility.
 */
public class StartupPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {

	private static final String CODEPRO_MENU_ID = "com.lanrivia.assist.eclipse.codeproMenu";

	/**
	 * The menu checkbox writes every one of these action set IDs. Only the first entry is read
	 * back to initialize the checkbox.
	 */
	private static final String[] CODEPRO_MENU_IDS = {
			CODEPRO_MENU_ID, "com.lanrivia.assist.eclipse.codeproMenu.audit",
			"com.lanrivia.assist.eclipse.codeproMenu.collaboration",
			"com.lanrivia.assist.eclipse.codeproMenu.dependency",
			"com.lanrivia.assist.eclipse.codeproMenu.doc",
			"com.lanrivia.assist.eclipse.codeproMenu.pluspak",
			"com.lanrivia.assist.eclipse.codeproMenu.test" };

	/**
	 * Workbench preference key prefix. A stored value of true means the action set starts hidden.
	 */
	private static final String INITIALLY_HIDDEN_PREF_ID_PREFIX = "actionSet.initiallyHidden.";

	private Button _refreshOnStartupCheckbox;

	private Button _splashOnStartupCheckbox;

	private Button _showCodeProMenuCheckbox;

	/**
	 * Creates preference page controls on demand.
	 * 
	 * @param parent
	 *            the parent for the preference page
	 */
	public Control createContents(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);

		GridLayout mainLayout = new GridLayout();
		mainLayout.marginWidth = 0;
		mainLayout.marginHeight = 0;
		container.setLayout(mainLayout);

		Group group = new Group(container, SWT.NONE);
		group.setText("Startup Options");

		group.setLayout(new GridLayout());
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Refresh check box
		_refreshOnStartupCheckbox = new Button(group, SWT.CHECK);
		_refreshOnStartupCheckbox
				.setText("&Refresh workspace and scan for new projects");
		// The checkbox reflects whether a system refresh task is currently scheduled, not a stored
		// boolean.
		_refreshOnStartupCheckbox.setSelection(getRefreshWorkspaceTask() != null);

		// Show splash check box (only if the splash plugin exists)
		if (ShowSplashAction.splashPluginExists()) {
			// Without the splash plugin, _splashOnStartupCheckbox stays null. performOk and
			// performDefaults check for that.
			createSplashButtons(group);
		}

		// Show CodePro menu check box
		boolean showCodeProMenu = getVisibilityPreference(CODEPRO_MENU_ID);

		_showCodeProMenuCheckbox = new Button(group, SWT.CHECK);
		_showCodeProMenuCheckbox.setText("Show &CodePro menu");
		_showCodeProMenuCheckbox.setSelection(showCodeProMenu);

		Label label = new Label(group, SWT.WRAP);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalIndent = 16;
		// The width hint lets the wrapping label wrap within the page instead of widening it to
		// the full length of the text.
		gridData.widthHint = 100;
		label.setLayoutData(gridData);
		label
				.setText("Changing the \"Show CodePro Menu\" preference will affect "
						+ "all new perspectives opened from this point forward. Select \"Window > "
						+ "Customize Perspective...\" to remove the CodePro menu from any existing"
						+ " perspectives.");

		PlatformUI.getWorkbench().getHelpSystem().setHelp(group,
				"com.lanrivia.assist.eclipse.startup_preference_page_context");

		return container;
	}

	/**
	 * Creates the checkbox and button to control (and act upon) the splash
	 * screen display.
	 * 
	 * @param mainPanel
	 *            the panel containing the other checkboxes
	 */
	private void createSplashButtons(Composite mainPanel) {
		// Add a panel just for the splash screen buttons
		Composite splashButtonPanel = new Composite(mainPanel, SWT.NONE);

		GridLayout splashButtonLayout = new GridLayout();
		splashButtonLayout.marginHeight = 0;
		splashButtonLayout.marginWidth = 0;
		splashButtonLayout.numColumns = 2;
		splashButtonPanel.setLayout(splashButtonLayout);

		// Add the checkbox
		_splashOnStartupCheckbox = new Button(splashButtonPanel, SWT.CHECK);
		_splashOnStartupCheckbox.setText("&Show splash screen on startup");
		_splashOnStartupCheckbox.setSelection(ShowSplashAction
				.getShowSplashOnStartup());

		// Add the button
		Button showNowButton = new Button(splashButtonPanel, SWT.NONE);
		showNowButton.setText("S&how splash screen now");
		showNowButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				ShowSplashAction.showSplash();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				// Default selection (such as pressing Enter on the button) also shows the splash
				// screen.
				ShowSplashAction.showSplash();
			}
		});
	}

	/**
	 * Initializes this preference page for the given workbench.
	 * <p>
	 * This method is called automatically as the preference page is being
	 * created and initialized. Clients must not call this method.
	 * </p>
	 * 
	 * @param workbench
	 *            the workbench
	 */
	public void init(IWorkbench workbench) {
	}

	/**
	 * Applies the settings on this page.
	 * 
	 * @see org.eclipse.jface.preference.IPreferencePage#performOk()
	 */
	public boolean performOk() {
		// Checking creates the task only when none exists, so pressing OK repeatedly never
		// schedules duplicates. Unchecking removes only the system refresh task that was found, if
		// any.
		if (_refreshOnStartupCheckbox.getSelection()) {
			createRefreshWorkspaceTask();
		} else {
			deleteTask(getRefreshWorkspaceTask());
		}

		if (_splashOnStartupCheckbox != null) {
			ShowSplashAction.setShowSplashOnStartup(_splashOnStartupCheckbox
					.getSelection());
		}

		// Update the CodePro menu preference, which affects perspectives
		// opened from this point forward. The preference is always set.
		boolean showCodeProMenu = _showCodeProMenuCheckbox.getSelection();
		// Every ID in CODEPRO_MENU_IDS is written on each OK, even when the checkbox did not
		// change.
		setVisibilityPreference(CODEPRO_MENU_IDS, showCodeProMenu);

		return true;
	}

	/**
	 * Restores the default values of the startup options.
	 * 
	 * @see org.eclipse.jface.preference.PreferencePage#performDefaults
	 */
	protected void performDefaults() {
		// Defaults are: no refresh task, splash shown. The CodePro menu checkbox is left as it is.
		_refreshOnStartupCheckbox.setSelection(false);
		if (_splashOnStartupCheckbox != null) {
			_splashOnStartupCheckbox.setSelection(true);
		}
	}

	/**
	 * Retrieves the scheduled task to refresh Eclipse's workspace.
	 * 
	 * @return the scheduled workspace refresh task
	 */
	private static PersistentTask getRefreshWorkspaceTask() {
		// Returns the first match. Only wrappers around a RefreshWorkspaceTask that are flagged as
		// system tasks count, so a user-created refresh task is never found or deleted here.
		Iterator iter = Scheduler.getScheduledTasks().iterator();
		while (iter.hasNext()) {
			Object each = iter.next();
			if (each instanceof ScheduledTaskWrapper) {
				ScheduledTaskWrapper task = (ScheduledTaskWrapper) each;
				if (task.getTask() instanceof RefreshWorkspaceTask
						&& task.isSystemTask()) {
					return task;
				}
			}
		}

		return null;
	}

	/**
	 * Creates a workspace refresh scheduled task. If the task is already
	 * scheduled, the previous task is returned.
	 * 
	 * @return the scheduled workspace refresh task
	 */
	private static PersistentTask createRefreshWorkspaceTask() {
		PersistentTask task = getRefreshWorkspaceTask();
		if (task == null) {
			task = scheduleSystemTaskNamed("Refresh Workspace - System",
					ScheduledTaskType.getType("RefreshWorkspaceTask"),
					new RefreshWorkspaceTask());
		}
		return task;
	}

	/**
	 * Registers a task to be run at startup.
	 * 
	 * @param name
	 *            a name for the task in the UI
	 * @param type
	 *            the type of scheduled task
	 * @param scheduledTask
	 *            the actual scheduled task to run
	 */
	private static PersistentTask scheduleSystemTaskNamed(String name,
			ScheduledTaskType type, IScheduledTask scheduledTask) {
		// The system-task flag set here is what getRefreshWorkspaceTask matches on when it later
		// finds this task.
		PersistentTask result = new ScheduledTaskWrapper(name, // Name
				"", // Description
				0,
				new TaskStartAtStartup(0L), // Start at startup
				TaskPrompt.NEVER, // Show prompt
				true, // System task
				type, scheduledTask);
		Scheduler.addTask(result);
		return result;
	}

	/**
	 * Deletes the given task.
	 * 
	 * @param task
	 *            the task to delete
	 */
	private static void deleteTask(PersistentTask task) {
		if (task != null) {
			Scheduler.removeTask(task);
		}
	}

	/**
	 * Determines whether an action set should be visible, based on plugin
	 * preferences.
	 * 
	 * @return true if the action set should be visible; false otherwise
	 */
	private boolean getVisibilityPreference(String actionSetId) {
		IPreferenceStore store = PlatformUI.getPreferenceStore();
		// The key is the prefix followed by the action set ID, giving "actionSet.initiallyHidden."
		// + actionSetId.
		String prefId = new StringBuffer(INITIALLY_HIDDEN_PREF_ID_PREFIX)
				.append(actionSetId).toString();
		// Preference value is true if action set is not visible
		return !store.getBoolean(prefId);
	}

	/**
	 * Sets the initial visibility preference of the given action sets.
	 * 
	 * @param showActionSet
	 *            true shows the action sets; false hides them
	 */
	public static void setVisibilityPreference(String[] actionSetIDs,
			boolean showActionSet) {
		// The stored value is inverted because the key records the hidden state, not the shown
		// state.
		IPreferenceStore store = PlatformUI.getPreferenceStore();
		for (int i = 0; i < actionSetIDs.length; i++) {
			String prefId = new StringBuffer(INITIALLY_HIDDEN_PREF_ID_PREFIX)
					.append(actionSetIDs[i]).toString();
			store.setValue(prefId, !showActionSet);
		}
	}
}
