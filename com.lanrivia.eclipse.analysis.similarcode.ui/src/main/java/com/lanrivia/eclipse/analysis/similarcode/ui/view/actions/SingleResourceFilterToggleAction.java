/*
 * Check-box action kept in step with the enabled flag of a SingleResourceFilter. It listens to the
 * filter to refresh its check mark. A click writes the new state to the filter and saves it
 * through SimilarCodeViewFilterPreferences, and dispose unregisters the listener.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.view.actions;

import com.lanrivia.eclipse.analysis.similarcode.ui.IDisposable;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.SimilarCodeViewFilterPreferences;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.filters.ConfigurableFilter;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.filters.FilterSettingsChangedListener;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.filters.SingleResourceFilter;

import org.eclipse.jface.action.Action;

public class SingleResourceFilterToggleAction extends Action implements FilterSettingsChangedListener, IDisposable {
    private final SingleResourceFilter singleResource;

    public SingleResourceFilterToggleAction(SingleResourceFilter singleResourceFilter) {
        super("Hide matches with all locations in the same file", Action.AS_CHECK_BOX);
        singleResource = singleResourceFilter;
        // The check state starts from the filter, then changes only through filter events or user clicks.
        singleResourceFilter.addFilterSettingsChangedListener(this);
        update();
    }

    public void dispose() {
        singleResource.removeFilterSettingsChangedListener(this);
    }

    private void update() {
        setChecked(singleResource.isEnabled());
    }

    public void filterSettingsChanged(ConfigurableFilter filter) {
        update();
    }

    public void run() {
        // For a check-box action JFace flips the check state before calling run, so isChecked
        // already holds the new value; setEnabled then fires a change that loops back into update
        // without altering the mark.
        singleResource.setEnabled(isChecked());
        SimilarCodeViewFilterPreferences.setSingleResourceEnabled(singleResource.isEnabled());
    }

}
