/*
 * A check-box action for a LinesFilter's minimum-lines rule. Its label shows the current line
 * threshold, and its check mark shows whether the rule is on. Toggling it switches the rule and
 * saves the choice to the filter preferences. Any later filter settings change relabels and
 * rechecks it until dispose.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.view.actions;

import com.lanrivia.eclipse.analysis.similarcode.ui.IDisposable;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.SimilarCodeViewFilterPreferences;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.filters.ConfigurableFilter;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.filters.FilterSettingsChangedListener;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.filters.LinesFilter;
import com.lanrivia.util.NameUtils;

import org.eclipse.jface.action.Action;

/**
 * Toggles whether matched sequences below a certain "minimum lines of
 * code" threshold is filtered from presentation.
 */
public class MinLinesFilterToggleAction extends Action implements
		FilterSettingsChangedListener,
		IDisposable {

	private final LinesFilter linesFilter;
	
	
	
	
	public MinLinesFilterToggleAction(LinesFilter linesFilter) {
		super("Hide short matches", Action.AS_CHECK_BOX);
		this.linesFilter = linesFilter;
		// Label and check mark are set before listening, so they are right from the start.
		update();
		linesFilter.addFilterSettingsChangedListener(this);
	}
	
	public void dispose() {
		linesFilter.removeFilterSettingsChangedListener(this);
	}
	
	
	/**
	 * update rebuilds the text as well as the check mark, because a settings change may alter the
	 * threshold count and not just the enabled flag.
	 */
	private void update() {
		setText("Hide matches shorter than " + 
				NameUtils.formatNumeral
					(linesFilter.getMinLineCount(), "line", "lines"));
		setChecked(linesFilter.isMinLinesEnabled());
	}
	
	public void filterSettingsChanged(ConfigurableFilter filter) {
		update();
	}

	
	public void run() {
		// The preference takes the filter's resulting flag, not the check box directly.
		linesFilter.setMinLinesEnabled(isChecked());
		SimilarCodeViewFilterPreferences.
			setMinimalLineCountEnabled(linesFilter.isMinLinesEnabled());
	}
}
