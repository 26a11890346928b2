package com.lanrivia.eclipse.analysis.similarcode.ui.search;

import com.lanrivia.eclipse.analysis.similarcode.parameters.HighLevelParameters;
import com.lanrivia.eclipse.analysis.similarcode.parameters.SearchMode;
import com.lanrivia.eclipse.analysis.similarcode.parameters.Strictness;
import com.lanrivia.eclipse.analysis.similarcode.ui.internal.SCAnalyzerUIPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Manages our actual preferences. The default implementation for {@link HighLevelParameters} too.
 */
public class SearchPagePreferences extends AbstractPreferenceInitializer
{
	//--------------------------------------------------//
	// Fields
	//--------------------------------------------------//
	
	private static final String PREFIX = "similarCodeSearchPage.";
	
	private static final String SEARCH_MODE = PREFIX + "searchMode";
	private static final String LONGER_SEARCH = PREFIX + "longerSearch";
	private static final String STRICTNESS = PREFIX + "strictness";
	
	//--------------------------------------------------//
	// Methods
	//--------------------------------------------------//

	/**
	 * Returns the mode for searching. Falls back to {@link SearchMode#FOR_REFACTORING}
	 * if the stored name is unknown.
	 */
	public static SearchMode getSearchMode()
	{
		// When nothing is stored, this yields the default set in initializeDefaultPreferences
		// (FOR_SIMILAR_SNIPPETS). The FOR_REFACTORING fallback below applies only to a name that
		// forName does not recognise.
		final String searchModeName = getPS().getString(SEARCH_MODE);
		
		if (searchModeName != null)
		{
			final SearchMode searchMode = SearchMode.forName(searchModeName);
			if (searchMode != null)
			{
				return searchMode;
			}
		}
		
		return SearchMode.FOR_REFACTORING;
	}
	
	/**
	 * Sets the mode for searching.
	 */
	public static void setSearchMode(SearchMode mode)
	{
		// mode must not be null, and the name written here is read back through
		// SearchMode.forName.
		getPS().setValue(SEARCH_MODE, mode.getName());
	}
	
	/**
	 * Returns the strictness for searching. Falls back to {@link Strictness#LOOSE}
	 * if the stored name is unknown.
	 */
	public static Strictness getStrictness()
	{
		// When nothing is stored, this yields the LOOSE default from initializeDefaultPreferences;
		// the fallback below covers names that forName does not recognise.
		final String strictnessName = getPS().getString(STRICTNESS);
		
		if (strictnessName != null)
		{
			final Strictness strictness = Strictness.forName(strictnessName);
			if (strictness != null)
			{
				return strictness;
			}
		}
		
		return Strictness.LOOSE;
	}
	
	/**
	 * Sets the strictness for searching.
	 */
	public static void setStrictness(Strictness mode)
	{
		getPS().setValue(STRICTNESS, mode.getName());
	}
	
	/**
	 * Returns whether to do a longer search. Returns <code>true</code> as default.
	 */
	public static boolean isLongerSearchEnabled()
	{
		// Without a stored value, this returns the default true set in
		// initializeDefaultPreferences.
		return getPS().getBoolean(LONGER_SEARCH);
	}
	
	/**
	 * Sets whether to do a longer search.
	 */
	public static void setLongerSearchEnabled(boolean longerSearchEnabled)
	{
		getPS().setValue(LONGER_SEARCH, longerSearchEnabled);
	}
	
	//--------------------------------------------------//
	// Implementation details
	//--------------------------------------------------//

	private static IPreferenceStore getPS()
	{
		return SCAnalyzerUIPlugin.getDefault().getPreferenceStore();
	}
	
	//--------------------------------------------------//
	// Implementation details: AbstractPreferenceInitializer
	//--------------------------------------------------//
	
	/** {@inheritDoc} */
	public void initializeDefaultPreferences()
	{
		// Defaults are stored as names so that the getters can parse them with forName.
		getPS().setDefault(SEARCH_MODE,    SearchMode.FOR_SIMILAR_SNIPPETS.getName());
		getPS().setDefault(LONGER_SEARCH,  true);
		getPS().setDefault(STRICTNESS,     Strictness.LOOSE.getName());
	}
	
	//--------------------------------------------------//
	// Copying to/from a HighLevelParameters
	//--------------------------------------------------//
	
	/** Sets <code>params</code> from our settings. */
	public static void applyTo(HighLevelParameters params)
	{
		// Each getter already applies its fallback, so params never receives a null mode or
		// strictness from here.
		params.setSearchMode(getSearchMode());
		params.setLongerSearch(isLongerSearchEnabled());
		params.setStrictness(getStrictness());
	}
	
	/**
	 * Sets our settings from <code>params</code>.
	 */
	public static void copyFrom(HighLevelParameters params)
	{
		// params must hold a non-null search mode and strictness, since the setters call getName
		// on them.
		setSearchMode(params.getSearchMode());
		setLongerSearchEnabled(params.isLongerSearch());
		setStrictness(params.getStrictness());
	}
}
