/*
 * Opens the filter settings dialog for the similar-code view, filling it from the filters held by
 * SimilarCodeViewFilterManager. If the user confirms, the edited values are copied back to those
 * filters. The dialog is modal to the given shell. The values are written back inside a bulk
 * update on the manager, and preferences are written before that update ends.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.view.actions;

import com.lanrivia.eclipse.analysis.similarcode.ui.internal.SCAnalyzerUIPlugin;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.SimilarCodeViewFilterManager;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.filters.SimilarCodeResultsFilterDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;

public class SetupFiltersAction extends Action {
    private final SimilarCodeViewFilterManager filterManager;
    private final Shell shell;

    public SetupFiltersAction(SimilarCodeViewFilterManager filterManager, Shell shell) {
        super("Filter...");
        this.filterManager = filterManager;
        this.shell = shell;
        setImageDescriptor(SCAnalyzerUIPlugin.getImageDescriptor("elcl16/filter_ps.gif"));
    }

    public void run() {
        // A new dialog is created on each run, so nothing carries over between openings apart from
        // what the filters themselves hold.
        SimilarCodeResultsFilterDialog dialog=new SimilarCodeResultsFilterDialog(shell);
        dialog.setPattern(filterManager.getNegativePatternFilter().getPattern());
        dialog.setPatternEnabled(filterManager.getNegativePatternFilter().isEnabled());
        dialog.setMinLineCount(filterManager.getLinesFilter().getMinLineCount());
        dialog.setMinLinesEnabled(filterManager.getLinesFilter().isMinLinesEnabled());
        dialog.setMinTokensCount(filterManager.getLinesFilter().getMinTokensCount());
        dialog.setMinTokensEnabled(filterManager.getLinesFilter().isMinTokensEnabled());
        // The dialog's show-warnings-only option maps to the enabled flag of the errors filter,
        // both on the way in and on the way back.
        dialog.setShowWarningsOnly(filterManager.getErrorsFilter().isEnabled());
        dialog.setSingleResourceFilter(filterManager.getSingleResourceFilter().isEnabled());
        // Return code 0 is the JFace OK code; cancelling leaves every filter and preference
        // untouched.
        if (dialog.open()==0) {
            // Each setter below fires its own settings-changed event; the bulk-update bracket lets
            // the manager group them, and the finally makes sure endBulkUpdate runs even if a
            // setter or writePreferences throws.
            filterManager.beginBulkUpdate();
            try {
                filterManager.getNegativePatternFilter().setEnabled(dialog.isPatternEnabled());
                filterManager.getNegativePatternFilter().setPattern(dialog.getPattern());
                filterManager.getLinesFilter().setMinLineCount(dialog.getMinLineCount());
                filterManager.getLinesFilter().setMinLinesEnabled(dialog.getMinLinesEnabled());
                filterManager.getLinesFilter().setMinTokensCount(dialog.getMinTokensCount());
                filterManager.getLinesFilter().setMinTokensEnabled(dialog.getMinTokensEnabled());
                filterManager.getErrorsFilter().setEnabled(dialog.getShowWarningsOnly());
                filterManager.getSingleResourceFilter().setEnabled(dialog.getSingleResourceFilter());
                filterManager.writePreferences();
            } finally {
                filterManager.endBulkUpdate();
            }
        }
    }

}
