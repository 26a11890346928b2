/*
 * An action that hides results by setting the provider's current result set to null. It listens to
 * that provider so it is enabled only when a real result set is shown, and dispose removes the
 * listener.
 */
package com.lanrivia.eclipse.deadcode.ui;

import com.lanrivia.eclipse.analysis.deadcode.DeadCodeResultSet;
import com.lanrivia.eclipse.analysis.deadcode.history.CurrentResultSetListener;
import com.lanrivia.eclipse.analysis.deadcode.history.CurrentResultSetProvider;

import org.eclipse.jface.action.Action;

public class HideResultsAction extends Action implements CurrentResultSetListener {
    private final CurrentResultSetProvider view;

    public HideResultsAction(CurrentResultSetProvider view) {
        this.view = view;
        setText("Hide Results"); //$NON-NLS-1$
        setDescription("Hide Result Sets"); //$NON-NLS-1$
        setToolTipText("Hide all of the current result sets"); //$NON-NLS-1$
        setEnabled(view.getCurrentResultSet() != null);
        update();
        view.addCurrentResultSetListener(this);
    }

    public void dispose() {
        view.removeCurrentResultSetListener(this);
    }

    /**
     * Clearing the current set notifies the listeners, including this action, which then disables
     * itself through update.
     */
    public void run() {
        view.setCurrentResultSet(null);
    }

    private void update() {
        // The placeholder EMPTY_RESULT_SET counts as nothing shown, so the action stays disabled
        // for it just as it does for null.
        setEnabled(view.getCurrentResultSet() != null && view.getCurrentResultSet() != DeadCodeView.EMPTY_RESULT_SET);
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.lanrivia.eclipse.analysis.deadcode.history.CurrentResultSetListener#currentResultSetChanged(com.lanrivia.eclipse.analysis.deadcode.history.CurrentResultSetProvider,
     *      com.lanrivia.eclipse.analysis.deadcode.DeadCodeResultSet)
     */
    public void currentResultSetChanged(CurrentResultSetProvider provider, DeadCodeResultSet previousResultSet) {
        update();
    }
}
