package com.lanrivia.assist.eclipse.coverage.ui.action;

import com.lanrivia.assist.eclipse.coverage.ui.CodeCoverageReportUtilities;
import com.lanrivia.assist.eclipse.coverage.ui.CodeProCoverageUIPlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate;

/**
 * This class provides a menu item to toggle the display of code coverage in the
 * source code view
 */
public class ShowCodeCoverageAction extends Action implements IWorkbenchWindowPulldownDelegate
{
	/**
	 * The preference store for this plugin
	 */
	private IPreferenceStore preferenceStore = CodeProCoverageUIPlugin.getDefault().getPreferenceStore();


	/**
	 * The first action passed to this delegate
	 * 
	 * @see #run(IAction)
	 */
	private IAction pluginAction;
	
	private Menu oldMenu;


	public void init(IWorkbenchWindow window)
	{
		// Don't care
	}


	/**
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action)
	{
		// Only the first action seen is kept, and later calls never replace it.
		if(pluginAction == null)
		{
			pluginAction = action;
		}
		
		// Each run flips the stored ruler preference, so two runs restore the original value.
		boolean isCoverageShowing =
			preferenceStore.getBoolean("com.lanrivia.assist.eclipse.coverage.showCodeCoverageRuler");
		preferenceStore.setValue("com.lanrivia.assist.eclipse.coverage.showCodeCoverageRuler", !isCoverageShowing);
	}


	/**
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
	 * org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection)
	{
		if(pluginAction == null)
		{
			pluginAction = action;
		}
	}


	/**
	 * @see org.eclipse.ui.IWorkbenchWindowPulldownDelegate#getMenu(org.eclipse.swt.widgets.Control)
	 */
	public Menu getMenu(Control parent)
	{
		// A new menu is built on every request. The previous one is disposed first, so this
		// delegate holds at most one live menu.
		if (oldMenu != null)
		{
			oldMenu.dispose();
		}
		
		oldMenu = CodeCoverageReportUtilities.createCoverageReportMenu(parent);
		return oldMenu;
	}
	
	
	/**
	 * 
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose()
	{
		// Releases the last menu built by getMenu, if there is one.
		if (oldMenu != null)
		{
			oldMenu.dispose();
		}
	}
}
