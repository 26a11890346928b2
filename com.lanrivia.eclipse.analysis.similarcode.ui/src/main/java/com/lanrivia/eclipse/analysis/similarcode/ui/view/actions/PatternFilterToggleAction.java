/*
 * Check-box action that mirrors and drives the enabled state of a PatternFilter. It listens to the
 * filter, so update rewrites its label and check mark on every settings change. A click writes the
 * check state back to the filter and saves it through SimilarCodeViewFilterPreferences, and
 * dispose unregisters the listener.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.view.actions;

import com.lanrivia.eclipse.analysis.similarcode.ui.IDisposable;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.SimilarCodeViewFilterPreferences;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.filters.ConfigurableFilter;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.filters.FilterSettingsChangedListener;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.filters.PatternFilter;

import org.eclipse.jface.action.Action;

public class PatternFilterToggleAction extends Action implements FilterSettingsChangedListener, IDisposable {
    private final PatternFilter patternFilter;

    public PatternFilterToggleAction(PatternFilter patternFilter) {
        // The label passed here is replaced at once by update, which builds it from the current
        // pattern.
        super("Hide short matches", Action.AS_CHECK_BOX);
        this.patternFilter = patternFilter;
        update();
        patternFilter.addFilterSettingsChangedListener(this);
    }

    public void dispose() {
        patternFilter.removeFilterSettingsChangedListener(this);
    }

    private void update() {
        String pattern = patternFilter.getPattern();
        // A null or empty pattern forces the box unchecked even when the filter itself is enabled.
        if (pattern != null && pattern.length() != 0) {
            setText("Hide matches by pattern: " + pattern);
            setChecked(patternFilter.isEnabled());
        } else {
            setText("Hide matches by pattern (pattern not set)");
            setChecked(false);
        }
    }

    public void filterSettingsChanged(ConfigurableFilter filter) {
        update();
    }

    public void run() {
        patternFilter.setEnabled(isChecked());
        SimilarCodeViewFilterPreferences.setPositiveExpressionEnabled(patternFilter.isEnabled());
    }

}
