/*
 * A check-box action that shows and controls whether a WarningsFilter is enabled, saving the
 * user's choice to the view's filter preferences. It listens to the filter, so the check mark
 * follows changes made elsewhere until dispose removes that listener.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.view.actions;

import com.lanrivia.eclipse.analysis.similarcode.ui.IDisposable;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.SimilarCodeViewFilterPreferences;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.filters.ConfigurableFilter;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.filters.FilterSettingsChangedListener;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.filters.WarningsFilter;

import org.eclipse.jface.action.Action;

/**
 * Toggles whether matches are filtered to those with possible
 * errors only.
 */
public class ErrorsFilterToggleAction extends Action implements
		FilterSettingsChangedListener,
		IDisposable {

	private final WarningsFilter warningsFilter;
	
	
	
	
	public ErrorsFilterToggleAction(WarningsFilter warningsFilter) {
		super("Only matches with possible errors", Action.AS_CHECK_BOX);
		this.warningsFilter = warningsFilter;
		warningsFilter.addFilterSettingsChangedListener(this);
		// The initial check mark is taken from the filter's current state.
		update();
	}
	
	public void dispose() {
		warningsFilter.removeFilterSettingsChangedListener(this);
	}
	
	
	private void update() {
		setChecked(warningsFilter.isEnabled());
	}
	
	public void filterSettingsChanged(ConfigurableFilter filter) {
		update();
	}

	
	public void run() {
		// isChecked already holds the toggled value when run is called. The preference is then
		// written from the filter's resulting state rather than from the check box.
		warningsFilter.setEnabled(isChecked());
		SimilarCodeViewFilterPreferences.
			setWarningsOnlyEnabled(warningsFilter.isEnabled());
	}
}
