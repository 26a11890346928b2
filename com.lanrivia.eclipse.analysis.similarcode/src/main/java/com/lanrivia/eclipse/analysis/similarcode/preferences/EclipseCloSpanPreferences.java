/*
 * Exposes the CloSpan and CPMiner mining parameters as typed getters and setters over an Eclipse
 * Preferences store, so the miner reads whatever values were last saved there. The constructor
 * registers a default for every key before anything is read, so each getter falls back to that
 * default when no value has been stored. Numeric setters check a range first and throw
 * IllegalArgumentException without touching the store when the value is outside it. The overlap
 * method and boolean setters store any value. getDefault shares one instance built on the plugin's
 * preferences.
 */
package com.lanrivia.eclipse.analysis.similarcode.preferences;

import com.lanrivia.clospan.core.CloSpanParameters;
import com.lanrivia.cpminer.core.CPMinerParameters;
import com.lanrivia.eclipse.analysis.similarcode.SimilarCodeAnalyzer;

import org.eclipse.core.runtime.Preferences;

/**
 * Implementation of {@link com.lanrivia.clospan.core.CloSpanParameters} 
 * on top of a {@link org.eclipse.core.runtime.Preferences} instance.
 */
public class EclipseCloSpanPreferences implements CloSpanParameters, CPMinerParameters {

	/**
	 * Store that every getter reads and every setter writes. Nothing is cached here, so a value
	 * written to the store elsewhere shows up on the next getter call.
	 */
	private Preferences prefs;
	
	/**
	 * Created on the first getDefault call and reused after that. Instances built directly through
	 * the constructor are separate from it.
	 */
	private static EclipseCloSpanPreferences DefaultPreferences;

	/**
	 * Joined to each key name below, so minSupport is stored as com.lanrivia.clospan.minSupport.
	 * This keeps these keys apart from the source parser keys in the same plugin store.
	 */
	private static final String PREF_PREFIX = "com.lanrivia.clospan.";

	private static final String MIN_SUPPORT = PREF_PREFIX + "minSupport";
	private static final String MAX_GAP = PREF_PREFIX + "maxGap";
	private static final String OVERLAP_METHOD = PREF_PREFIX + "overlapMethod";
	private static final String MAX_TOTAL_GAP = PREF_PREFIX + "maxTotalGap";
	private static final String CONFLICT_RATIO = PREF_PREFIX + "conflictRatio";
	private static final String UNCHANGED_RATIO = PREF_PREFIX + "unchangedRatio";
	private static final String ALGORITHM_QUALITY = PREF_PREFIX + "algorithmQuality";
	private static final String MIN_SIZE = PREF_PREFIX + "minSize";
	private static final String USE_GROUPING = PREF_PREFIX + "useGrouping";
	private static final String COMPLETE_SEQUENCES = PREF_PREFIX + "completeSequences";
	
	private static final String WARNINGS_NOT_RENAMED = PREF_PREFIX + "warningsNotRenamed";

	
	public EclipseCloSpanPreferences(Preferences prefs) {
		this.prefs = prefs;
		// Registering defaults here means a fresh store answers getMinSupport with 2 instead of
		// the store's zero fallback.
		setDefaultValues();
	}

	public static EclipseCloSpanPreferences getDefault() {
		if (DefaultPreferences == null) {
			// The first caller fixes which store all later getDefault callers share.
			DefaultPreferences = new EclipseCloSpanPreferences(SimilarCodeAnalyzer.getDefault().getPluginPreferences());
		}
		return DefaultPreferences;
	}

	public int getMinSupport() {
		return prefs.getInt(MIN_SUPPORT);
	}
	
	public void setMinSupport(int value) {
		// Support below 1 is rejected: setMinSupport(1) stores 1, while setMinSupport(0) throws.
		if (value >= 1) {
			prefs.setValue(MIN_SUPPORT, value);
		} else {
			throw new IllegalArgumentException();
		}
	}

	public int getMaxGap() {
		return prefs.getInt(MAX_GAP);
	}
	
	public void setMaxGap(int value) {
		// Zero is a valid gap and only negative values are rejected. setMaxTotalGap applies the
		// same rule.
		if (value >= 0) {
			prefs.setValue(MAX_GAP, value);
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * @see com.lanrivia.clospan.core.CloSpanParameters#getOverlapMethod()
	 */
	public int getOverlapMethod() {
		return prefs.getInt(OVERLAP_METHOD);
	}

	public void setOverlapMethod(int overlapMethod) {
		prefs.setValue(OVERLAP_METHOD, overlapMethod);
	}

	/**
	 * @see com.lanrivia.clospan.core.CloSpanParameters#getMaxTotalGap()
	 */
	public int getMaxTotalGap() {
		return prefs.getInt(MAX_TOTAL_GAP);
	}

	
	public void setMaxTotalGap(int value) {
		if (value >= 0) {
			prefs.setValue(MAX_TOTAL_GAP, value);
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * @see com.lanrivia.clospan.core.CloSpanParameters#getConflictRatio()
	 */
	public double getConflictRatio() {
		return prefs.getDouble(CONFLICT_RATIO);
	}
	
	public void setConflictRatio(double value) {
		// Both ends are inclusive, so 0.0 and 1.0 are stored while 1.5 or -0.1 throws.
		// setUnchangedRatio and setAlgorithmQuality use the same bounds.
		if (value >= 0.0 && value <= 1.0) {
			prefs.setValue(CONFLICT_RATIO, value);
		} else {
			throw new IllegalArgumentException();
		}
	}


	/**
	 * @see com.lanrivia.clospan.core.CloSpanParameters#getMinSize()
	 */
	public int getMinSize() {
		return prefs.getInt(MIN_SIZE);
	}

	
	public void setMinSize(int value) {
		if (value >= 1) {
			prefs.setValue(MIN_SIZE, value);
		} else {
			throw new IllegalArgumentException();
		}
	}


	public double getUnchangedRatio() {
		return prefs.getDouble(UNCHANGED_RATIO);
	}
	
	public void setUnchangedRatio(double value) {
		if (value >= 0.0 && value <= 1.0) {
			prefs.setValue(UNCHANGED_RATIO, value);
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * @see com.lanrivia.clospan.core.CloSpanParameters#getAlgorithmQuality()
	 */
	public double getAlgorithmQuality() {
		return prefs.getDouble(ALGORITHM_QUALITY);
	}

	public void setAlgorithmQuality(double quality) {
		if (quality >= 0.0 && quality <= 1.0) {
			prefs.setValue(ALGORITHM_QUALITY, quality);
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * @see com.lanrivia.clospan.core.CloSpanParameters#isUseGrouping()
	 */
	public boolean isUseGrouping() {
		return prefs.getBoolean(USE_GROUPING);
	}

	public void setUseGrouping(boolean useGrouping) {
		prefs.setValue(USE_GROUPING, useGrouping);
	}
	
	/**
	 * @see com.lanrivia.clospan.core.CloSpanParameters#isCompleteSequences()
	 */
	public boolean isCompleteSequences() {
		return prefs.getBoolean(COMPLETE_SEQUENCES);
	}
	
	/**
	 * @see com.lanrivia.clospan.core.CloSpanParameters#setCompleteSequences(boolean)
	 */
	public void setCompleteSequences(boolean completeSequences) {
		prefs.setValue(COMPLETE_SEQUENCES, completeSequences);
	}

	public boolean isWarningsNotRenamed() {
		return prefs.getBoolean(WARNINGS_NOT_RENAMED);
	}

	public void setWarningsNotRenamed(boolean warningsNotRenamed) {
		prefs.setValue(WARNINGS_NOT_RENAMED, warningsNotRenamed);
	}
	
	/**
	 * These calls only change what getters return for unset keys; values already saved in the
	 * store still take priority.
	 */
	private void setDefaultValues() {

		prefs.setDefault(MIN_SUPPORT, 2);
		prefs.setDefault(MAX_GAP, 1);
		
		prefs.setDefault(MAX_TOTAL_GAP, 3);
		prefs.setDefault(OVERLAP_METHOD, 2);
		
		prefs.setDefault(CONFLICT_RATIO, .60);
		prefs.setDefault(UNCHANGED_RATIO, .4);
		
		prefs.setDefault(MIN_SIZE, 30);
		
		prefs.setDefault(ALGORITHM_QUALITY, 0);
		prefs.setDefault(USE_GROUPING, false);
		
		prefs.setDefault(COMPLETE_SEQUENCES, false);

		prefs.setDefault(WARNINGS_NOT_RENAMED, true);
	}

}
