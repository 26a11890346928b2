/*
 * A check-box action for the minimum-tokens rule of a LinesFilter, which holds token limits
 * alongside line limits. Its label shows the current token threshold, and its check mark shows
 * whether that rule is on. Toggling it switches the rule and saves the choice to the filter
 * preferences. Filter changes refresh it until dispose.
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
 * Toggles whether matched sequences below a certain minimum token amount
 * is filtered from presentation.
 */
public class MinTokensFilterToggleAction extends Action implements
		FilterSettingsChangedListener,
		IDisposable {

	private final LinesFilter linesFilter;
	
	
	
	
	public MinTokensFilterToggleAction(LinesFilter linesFilter) {
		super("Hide short matches (by tokens)", Action.AS_CHECK_BOX);
		this.linesFilter = linesFilter;
		// Text and check mark come from the filter once, before the listener is added.
		update();
		linesFilter.addFilterSettingsChangedListener(this);
	}
	
	public void dispose() {
		linesFilter.removeFilterSettingsChangedListener(this);
	}
	
	
	/**
	 * The label is regenerated on each update, since the token count itself can change between
	 * notifications.
	 */
	private void update() {
		setText("Hide matches shorter than " +
				NameUtils.formatNumeral
					(linesFilter.getMinTokensCount(), "token", "tokens"));
		setChecked(linesFilter.isMinTokensEnabled());
	}
	
	public void filterSettingsChanged(ConfigurableFilter filter) {
		update();
	}

	
	public void run() {
		// The filter's resulting token flag is what gets saved as the preference.
		linesFilter.setMinTokensEnabled(isChecked());
		SimilarCodeViewFilterPreferences.
			setMinimalTokenCountEnabled(linesFilter.isMinTokensEnabled());
	}
}
