/*
 * Check-box action that toggles whether code snippets are shown in the view tree, keeping the
 * choice only in SimilarCodeViewPreferences rather than in any filter.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.view.actions;

import com.lanrivia.eclipse.analysis.similarcode.ui.IDisposable;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.SimilarCodeViewPreferences;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.filters.ConfigurableFilter;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.filters.FilterSettingsChangedListener;

import org.eclipse.jface.action.Action;

public class ShowSnippetsToggleActioon extends Action implements FilterSettingsChangedListener, IDisposable {
    public ShowSnippetsToggleActioon() {
        super("Show code snippets in the tree", Action.AS_CHECK_BOX);
        update();
    }

    public void dispose() {
    }

    private void update() {
        setChecked(SimilarCodeViewPreferences.isShowingSnippets());
    }

    public void filterSettingsChanged(ConfigurableFilter filter) {
        update();
    }

    public void run() {
        // The new value is the negation of the stored preference, not the widget's check state,
        // and update then resyncs the check mark to match it.
        SimilarCodeViewPreferences.setShowingSnippets(!SimilarCodeViewPreferences.isShowingSnippets());
        update();
    }

}
