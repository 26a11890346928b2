/*
 * A toolbar drop-down over the history held by DeadCodeResultsManager. Clicking the button shows
 * the last result set in the manager's array. The menu lists every set from last to first, with a
 * check on the one the view shows now. Choosing an entry hands that set to the view, and the menu
 * is rebuilt on each opening.
 */
package com.lanrivia.eclipse.deadcode.ui;

import com.lanrivia.eclipse.analysis.deadcode.DeadCodeResultSet;
import com.lanrivia.eclipse.analysis.deadcode.history.DeadCodeResultsManager;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * A drop-down of the stored result sets; choosing one shows it in the view.
 */
public class HistoryDropDownAction extends Action implements IMenuCreator
{
	private final ResultSetsViewer view;
	private Menu menu;

	public HistoryDropDownAction(ResultSetsViewer view)
	{
		super("History", IAction.AS_DROP_DOWN_MENU);
		this.view = view;
		setToolTipText("Show a previous result set");
		setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_UP));
		setMenuCreator(this);
	}

	/**
	 * Shows the newest result set.
	 */
	public void run()
	{
		DeadCodeResultSet[] results = DeadCodeResultsManager.getInstance().getResults();
		// With an empty history the click does nothing.
		if (results.length > 0)
			view.setCurrentResultSet(results[results.length - 1]);
	}

	public Menu getMenu(Control parent)
	{
		// The menu is rebuilt from the manager's current results on every opening, so the previous
		// menu is disposed first rather than left behind.
		dispose();
		menu = new Menu(parent);
		DeadCodeResultSet[] results = DeadCodeResultsManager.getInstance().getResults();
		for (int i = results.length - 1; i >= 0; i--)
		{
			final DeadCodeResultSet resultSet = results[i];
			Action action = new Action(resultSet.getDescription(), IAction.AS_RADIO_BUTTON)
			{
				public void run()
				{
					view.setCurrentResultSet(resultSet);
				}
			};
			// Compared by identity, so only the very object the view holds gets the check.
			action.setChecked(resultSet == view.getCurrentResultSet());
			new ActionContributionItem(action).fill(menu, -1);
		}
		return menu;
	}

	public Menu getMenu(Menu parent)
	{
		return null;
	}

	public void dispose()
	{
		if (menu != null)
			menu.dispose();
		menu = null;
	}
}
