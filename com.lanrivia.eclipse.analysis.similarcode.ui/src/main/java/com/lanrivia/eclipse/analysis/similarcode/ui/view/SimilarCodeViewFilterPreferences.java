/*
 * Reads and writes the Similar Code view's filter settings through static accessors over the UI
 * plugin's preference store, and supplies their default values as a preference initializer.
 * SimilarCodeViewFilterManager loads these values into its filters when it binds them and saves
 * the filters' current state back through the setters, so each getter and setter pair must share
 * one key. Every accessor fetches the store afresh through getPS rather than caching it.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.view;

import com.lanrivia.eclipse.analysis.similarcode.ui.internal.SCAnalyzerUIPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Stores the filter preferences of the Similar Code view.
 */
public class SimilarCodeViewFilterPreferences extends AbstractPreferenceInitializer {

	/**
	 * Shared prefix for every key below; renaming it or any key string leaves values saved under
	 * the old name unread, so the filters fall back to their defaults.
	 */
	private final static String VIEW= "similarCodeView.";
	private final static String MIN_LINE_COUNT= VIEW + "minimalLineCount";
	private final static String MIN_LINE_COUNT_ENABLED= VIEW + "minimalLineCountEnabled";
	private final static String MIN_TOKEN_COUNT= VIEW + "minimalTokenCount";
	private final static String MIN_TOKEN_COUNT_ENABLED= VIEW + "minimalTokenCountEnabled";
	private final static String NEGATIVE_EXPRESSION= VIEW + "negativeExpression";
	private final static String NEGATIVE_EXPRESSION_ENABLED= VIEW + "negativeExpressionEnabled";
	private final static String POSITIVE_EXPRESSION= VIEW + "negativeExpression";
	private final static String POSITIVE_EXPRESSION_ENABLED= VIEW + "negativeExpressionEnabled";
	private final static String WARNINGS_ONLY_NABLED= VIEW + "warningsOnlyEnabled";
	private final static String SINGLE_RESOURCE_ENABLED= VIEW + "singleResourceEnabled";

	/**
	 * getInt returns 0 when the key has neither a stored nor a default value; once
	 * initializeDefaultPreferences has run it yields 10 until a user value is saved.
	 */
	public static int getMinimalLineCount() {
		return getPS().getInt(MIN_LINE_COUNT);
	}

	public static void setMinimalLineCount(int minimalLineCount) {
		getPS().setValue(MIN_LINE_COUNT, minimalLineCount);
	}

	public static boolean isMinimalLineCountEnabled() {
		return getPS().getBoolean(MIN_LINE_COUNT_ENABLED);
	}

	public static void setMinimalLineCountEnabled(boolean minimalLineCountEnabled) {
		getPS().setValue(MIN_LINE_COUNT_ENABLED, minimalLineCountEnabled);
	}

	public static int getMinimalTokenCount() {
		return getPS().getInt(MIN_TOKEN_COUNT);
	}

	public static void setMinimalTokenCount(int minimalTokenCount) {
		getPS().setValue(MIN_TOKEN_COUNT, minimalTokenCount);
	}

	public static boolean isMinimalTokenCountEnabled() {
		return getPS().getBoolean(MIN_TOKEN_COUNT_ENABLED);
	}

	public static void setMinimalTokenCountEnabled(boolean minimalTokenCountEnabled) {
		getPS().setValue(MIN_TOKEN_COUNT_ENABLED, minimalTokenCountEnabled);
	}

	/**
	 * With defaults registered this returns "*" until the manager writes back another pattern from
	 * its pattern filter.
	 */
	public static String getNegativeExpression() {
		return getPS().getString(NEGATIVE_EXPRESSION);
	}

	public static void setNegativeExpression(String negativeExpression) {
		getPS().setValue(NEGATIVE_EXPRESSION, negativeExpression);
	}

	public static boolean isNegativeExpressionEnabled() {
		return getPS().getBoolean(NEGATIVE_EXPRESSION_ENABLED);
	}

	public static void setNegativeExpressionEnabled(boolean negativeExpressionEnabled) {
		getPS().setValue(NEGATIVE_EXPRESSION_ENABLED, negativeExpressionEnabled);
	}

	public static String getPositiveExpression() {
		return getPS().getString(POSITIVE_EXPRESSION);
	}

	public static void setPositiveExpression(String positiveExpression) {
		getPS().setValue(POSITIVE_EXPRESSION, positiveExpression);
	}

	public static boolean isPositiveExpressionEnabled() {
		return getPS().getBoolean(POSITIVE_EXPRESSION_ENABLED);
	}

	public static void setPositiveExpressionEnabled(boolean positiveExpressionEnabled) {
		getPS().setValue(POSITIVE_EXPRESSION_ENABLED, positiveExpressionEnabled);
	}

	/**
	 * getBoolean yields false until a value is saved, because initializeDefaultPreferences
	 * registers no default for this key or for the warnings-only key.
	 */
	public static boolean isSingleResourceEnabled() {
		return getPS().getBoolean(SINGLE_RESOURCE_ENABLED);
	}

	public static void setSingleResourceEnabled(boolean singleResourceEnabled) {
		getPS().setValue(SINGLE_RESOURCE_ENABLED, singleResourceEnabled);
	}

	public static boolean isWarningsOnlyEnabled() {
		return getPS().getBoolean(WARNINGS_ONLY_NABLED);
	}

	public static void setWarningsOnlyEnabled(boolean warningsOnlyEnabled) {
		getPS().setValue(WARNINGS_ONLY_NABLED, warningsOnlyEnabled);
	}

	/**
	 * @return preference store to keep the view's filter preferences in
	 */
	private static IPreferenceStore getPS() {
		return SCAnalyzerUIPlugin.getDefault().getPreferenceStore();
	}
	
	/**
	 * Registers the values the getters return when no user value is stored; setDefault leaves
	 * stored values untouched. The line and token filters start enabled with thresholds 10 and 20,
	 * while the pattern filter starts disabled.
	 */
	public void initializeDefaultPreferences() {
		getPS().setDefault(MIN_LINE_COUNT_ENABLED, true);
		getPS().setDefault(MIN_LINE_COUNT, 10);
		getPS().setDefault(MIN_TOKEN_COUNT_ENABLED, true);
		getPS().setDefault(MIN_TOKEN_COUNT, 20);
		getPS().setDefault(NEGATIVE_EXPRESSION, "*");
		getPS().setDefault(NEGATIVE_EXPRESSION_ENABLED, false);
		getPS().setDefault(NEGATIVE_EXPRESSION, "*");
		getPS().setDefault(NEGATIVE_EXPRESSION_ENABLED, false);
		
	}
	
	
}
