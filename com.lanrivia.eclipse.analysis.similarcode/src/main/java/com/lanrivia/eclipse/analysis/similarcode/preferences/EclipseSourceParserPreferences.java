/*
 * Exposes the source parser's normalization switches as boolean getters and setters over an
 * Eclipse Preferences store, each under a key built from a shared prefix. The constructor
 * registers defaults before any read, so an unset key reports the value from setDefaultValues
 * instead of false. Setters write straight through without checks. getDefault lazily creates one
 * instance over the plugin preferences, the same store the CloSpan wrapper uses.
 */
package com.lanrivia.eclipse.analysis.similarcode.preferences;

import com.lanrivia.eclipse.analysis.similarcode.SimilarCodeAnalyzer;
import com.lanrivia.eclipse.analysis.similarcode.parameters.SourceParserParameters;

import org.eclipse.core.runtime.Preferences;

public class EclipseSourceParserPreferences implements SourceParserParameters {

	/**
	 * Backing store for all six switches. No values are cached here, so every getter reflects the
	 * store's current contents.
	 */
	private Preferences preferences;

	/**
	 * Built on the first getDefault call and returned to every later caller.
	 */
	private static EclipseSourceParserPreferences DefaultPreferences;
	
	/**
	 * Differs from the CloSpan prefix so keys cannot collide in the shared plugin store. For
	 * example, mergeConstants is stored as
	 * com.lanrivia.eclipse.analysis.similarcode.mergeConstants.
	 */
	private static final String PREFERENCE_PREFIX = "com.lanrivia.eclipse.analysis.similarcode.";

	private static final String MERGE_CONSTANTS = PREFERENCE_PREFIX + "mergeConstants";
	private static final String MERGE_IDENTIFIERS = PREFERENCE_PREFIX + "mergeIdentifiers";
	private static final String NORMALIZE_ARRAY_DECLARATIONS = PREFERENCE_PREFIX + "normalizeArrayDeclarations";
	private static final String IGNORE_PARENTHESES_IN_EXPRESSIONS = PREFERENCE_PREFIX + "ignoreParenthesesInExpressions";
	private static final String MAP_TO_METATYPE = PREFERENCE_PREFIX + "mapToMetaType";
	private static final String USE_BINDINGS = PREFERENCE_PREFIX + "useBindings";



	public EclipseSourceParserPreferences(Preferences prefs) {
		preferences = prefs;
		// Must run before any getter, so that isMergingConstants on an empty store returns true.
		setDefaultValues();
	}
	
	
	public static EclipseSourceParserPreferences getDefault() {
		// The first caller decides which store every later getDefault caller shares.
		if (DefaultPreferences == null) {
			DefaultPreferences = new EclipseSourceParserPreferences(SimilarCodeAnalyzer.getDefault().getPluginPreferences());
		}
		return DefaultPreferences;
	}
	

	/**
	 * @see SourceParserParameters#isMergingConstants()
	 */
	public boolean isMergingConstants() {
		return preferences.getBoolean(MERGE_CONSTANTS);
	}

	/**
	 * @see com.lanrivia.eclipse.analysis.similarcode.parameters.SourceParserParameters#setMergeConstants(boolean)
	 */
	public void setMergeConstants(boolean value) {
		preferences.setValue(MERGE_CONSTANTS, value);
	}


	/**
	 * @see SourceParserParameters#isMergingIdentifiers()
	 */
	public boolean isMergingIdentifiers() {
		return preferences.getBoolean(MERGE_IDENTIFIERS);
	}

	/**
	 * @see SourceParserParameters#setMergeIdentifiers(boolean)
	 */
	public void setMergeIdentifiers(boolean value) {
		preferences.setValue(MERGE_IDENTIFIERS, value);
	}


	/**
	 * @see SourceParserParameters#isMappingToMetaType()
	 */
	public boolean isMappingToMetaType() {
		return preferences.getBoolean(MAP_TO_METATYPE);
	}

	/**
	 * @see SourceParserParameters#setMapToMetaType(boolean)
	 */
	public void setMapToMetaType(boolean value) {
		preferences.setValue(MAP_TO_METATYPE, value);
	}


	/**
	 * @see SourceParserParameters#isNormalizingArrayDeclarations()
	 */
	public boolean isNormalizingArrayDeclarations() {
		return preferences.getBoolean(NORMALIZE_ARRAY_DECLARATIONS);
	}

	/**
	 * @see com.lanrivia.eclipse.analysis.similarcode.parameters.SourceParserParameters#setNormalizeArrayDeclarations(boolean)
	 */
	public void setNormalizeArrayDeclarations(boolean normalize) {
		preferences.setValue(NORMALIZE_ARRAY_DECLARATIONS, normalize);
	}

	
	/**
	 * @see SourceParserParameters#isIgnoringParenthesesInExpressions()
	 */
	public boolean isIgnoringParenthesesInExpressions() {
		return preferences.getBoolean(IGNORE_PARENTHESES_IN_EXPRESSIONS);
	}

	/**
	 * @see SourceParserParameters#setIgnoreParenthesesInExpressions(boolean)
	 */
	public void setIgnoreParenthesesInExpressions(boolean ignore) {
		preferences.setValue(IGNORE_PARENTHESES_IN_EXPRESSIONS, ignore);
	}


	/**
	 * Off by default.
	 * 
	 * @see SourceParserParameters#isUsingBindings()
	 */
	public boolean isUsingBindings() {
		return preferences.getBoolean(USE_BINDINGS);
	}

	/**
	 * @see SourceParserParameters#setUseBindings(boolean)
	 */
	public void setUseBindings(boolean value) {
		preferences.setValue(USE_BINDINGS, value);
	}


	/**
	 * Merging constants and identifiers, mapping to a meta type and normalizing array declarations
	 * default to on. Using bindings and ignoring parentheses default to off.
	 */
	private void setDefaultValues() {
		preferences.setDefault(MERGE_CONSTANTS, true);
		preferences.setDefault(MERGE_IDENTIFIERS, true);
		preferences.setDefault(MAP_TO_METATYPE, true);
		preferences.setDefault(USE_BINDINGS, false);
		
		preferences.setDefault(NORMALIZE_ARRAY_DECLARATIONS, true);
		preferences.setDefault(IGNORE_PARENTHESES_IN_EXPRESSIONS, false);
	}

}
