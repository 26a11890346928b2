package org.eclipse.jdt.internal.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.PlatformUI;

public class SelectAllAction_ extends Action {
	private StructuredViewer fViewer;
	
	public SelectAllAction_(StructuredViewer viewer) {
		super("selectAll"); //$NON-NLS-1$
		setText("Select A&ll"); //$NON-NLS-1$
		setToolTipText("Select All"); //$NON-NLS-1$
		PlatformUI.getWorkbench().getHelpSystem().setHelp(this, "org.eclipse.jdt.ui.select_all_action"); //$NON-NLS-1$
		// run() uses the viewer without a null check, so a null viewer is rejected here.
		Assert.isNotNull(viewer);
		fViewer= viewer;
	}
	
	/**
	 * Selects all items of the table or tree viewer and re-applies
	 * the resulting selection so that listeners are notified.
	 */
	public void run() {
		// Selecting through the widget bypasses the viewer, so its current selection is set back
		// to notify listeners.
		if ((Object)fViewer instanceof TableViewer) {
			((TableViewer)(Object)fViewer).getTable().selectAll();
			((TableViewer)(Object)fViewer).setSelection(((TableViewer)(Object)fViewer).getSelection());
		}
		// A viewer that is neither a table nor a tree makes run() do nothing.
		if (fViewer instanceof TreeViewer) {
			((TreeViewer)fViewer).getTree().selectAll();
			((TreeViewer)fViewer).setSelection(((TreeViewer)fViewer).getSelection());
		}
	}
	
}
