/*
 * Abstract base for action groups bound to a ResultSetsViewer, with empty key-press and
 * default-action hooks.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.view.actions;

import com.lanrivia.eclipse.analysis.similarcode.ui.view.resultsets.ResultSetsViewer;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.ui.actions.ActionGroup;

public abstract class SimilarCodeActionGroup extends ActionGroup {
	
	protected final ResultSetsViewer view;

    public SimilarCodeActionGroup(ResultSetsViewer view) {
    	this.view = view;
    	// makeActions runs from this constructor, before any subclass constructor body or field
    	// initializer, so implementations can rely on view but not on their own fields.
    	makeActions();
	}

	protected abstract void makeActions();
    public void handleKeyPressed(KeyEvent event) {
    }
    public void runDefaultAction(IStructuredSelection selection) {
    }

}
