package com.lanrivia.assist.eclipse.core.ui.action;

import com.lanrivia.assist.eclipse.core.ui.CodeProUI;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Opens the workbench preferences at a page.
 */
public class OpenCodeProPreferencesAction extends Action
{
	/** The page of the main plug-in, opened when no page is given. */
	public static final String MAIN_PAGE_ID = "com.lanrivia.assist.eclipse.preferences.MainPreferencePage"; //$NON-NLS-1$

	private final String pageId;

	/**
	 * @param label the label of the action
	 * @param pageId the id of the page to select, or <code>null</code> for the main page
	 */
	public OpenCodeProPreferencesAction(String label, String pageId)
	{
		super(label);
		this.pageId = pageId == null ? MAIN_PAGE_ID : pageId;
	}

	public void run()
	{
		PreferencesUtil.createPreferenceDialogOn(CodeProUI.getShell(), pageId, null, null).open();
	}
}
