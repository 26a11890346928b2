/*
 * Callback told that a ConfigurableFilter's settings changed, receiving that filter.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.view.filters;

public interface FilterSettingsChangedListener {
	void filterSettingsChanged(ConfigurableFilter filter);
}
