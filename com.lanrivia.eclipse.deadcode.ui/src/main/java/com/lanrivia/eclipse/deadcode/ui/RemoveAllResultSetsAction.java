/*
 * An action that clears the whole result history in DeadCodeResultsManager. It registers itself as
 * that manager's listener, so every add or remove event recomputes whether it is enabled.
 */
package com.lanrivia.eclipse.deadcode.ui;

import com.lanrivia.eclipse.analysis.deadcode.history.DeadCodeManagerEvent;
import com.lanrivia.eclipse.analysis.deadcode.history.DeadCodeResultsListener;
import com.lanrivia.eclipse.analysis.deadcode.history.DeadCodeResultsManager;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Removes every stored result set. Enabled while the history holds any.
 */
public class RemoveAllResultSetsAction extends Action implements DeadCodeResultsListener
{
	public RemoveAllResultSetsAction()
	{
		setText("Remove All Result Sets");
		setToolTipText("Remove all result sets");
		setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_ELCL_REMOVEALL));
		update();
		DeadCodeResultsManager.getInstance().addListener(this);
	}

	public void run()
	{
		DeadCodeResultsManager.getInstance().removeAllResultSets();
	}

	private void update()
	{
		// asyncExec runs the check later on the UI thread, so update may be called from any
		// thread. The history is read when the runnable runs, not when update is called.
		Display.getDefault().asyncExec(() -> setEnabled(DeadCodeResultsManager.getInstance().hasResults()));
	}

	public void addedResultSets(DeadCodeManagerEvent event)
	{
		update();
	}

	public void removedResultSets(DeadCodeManagerEvent event)
	{
		update();
	}
}
