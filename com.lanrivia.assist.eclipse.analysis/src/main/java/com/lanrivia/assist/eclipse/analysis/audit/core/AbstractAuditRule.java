package com.lanrivia.assist.eclipse.analysis.audit.core;

import com.lanrivia.assist.eclipse.analysis.engine.core.AbstractAnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemGroup;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemGroupDescriptor;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.assist.eclipse.analysis.engine.parameter.BooleanConfigurationParameter;
import com.lanrivia.assist.eclipse.analysis.engine.parameter.ConfigurationParameter;
import com.lanrivia.assist.eclipse.analysis.engine.parameter.StringConfigurationParameter;

import java.util.ArrayList;

import org.eclipse.core.runtime.Preferences;

/**
 *	The superclass of <code>AuditRule</code>s that contains common functionality. 
 */
public abstract class AbstractAuditRule 
	extends AbstractAnalysisItem 
	implements AuditRule 
{

	// Preference name suffixes.
	protected static final String SEVERITY_PREFERENCE_SUFFIX = ".severity";
	/**
	 * Notes are stored under the ".comment" suffix. Changing this value makes notes that were
	 * already stored unreachable.
	 */
	protected static final String NOTE_PREFERENCE_SUFFIX = ".comment";
	protected static final String AUTO_RESOLUTION_ENABLED_PREFERENCE_SUFFIX = ".autoResolutionEnabled";
	protected static final String AUTO_RESOLVE_PREFERENCE_SEGMENT = ".autoResolve."; 
	
	/**
	 * Stored as a resolution identifier to mean "never auto-resolve". It differs from an empty
	 * value, which lets getAutoResolutionIdentifier pick the only candidate resolution.
	 */
	public static final String NO_AUTO_RESOLUTION_MARKER = "<none>";
	
	public static final String[] EMPTY_PARAMETERS = new String[0];
	
	protected static final AnalysisItemGroup DEFAULT_RULE_GROUP =
		new AnalysisItemGroup(
			new AnalysisItemGroupDescriptor(
				"com.lanrivia.assist.eclipse.auditGroup.default",
				"Missing Results",
				"This group contains all audit rules that represent a problem that prevents the audit from being completed.",
				null));	// None

	
	/*************************************************************** 
	 * AuditRule utility methods.
	 *******/
	
	/* 
	 * Implements the method defined by AuditRule.
	 */
	public AuditRule cloneAuditRule(AnalysisItemSet analysisItemSet) 
		throws InstantiationException, 
				IllegalAccessException 
	{
		// The rule class needs an accessible no-argument constructor. Without one, the reflective
		// exceptions propagate to the caller.
		AuditRule clone = (AuditRule) this.getClass().newInstance();
		clone.setAnalysisItemSet(analysisItemSet);
		// The set is assigned first so that overrides of initializeClonedAuditRule already see the
		// clone's owning set.
		initializeClonedAuditRule(clone);
		return clone;
	}
	
	
	/** 
	 * Initialize data structures and instance variables of the cloned 
	 * <code>AuditRule</code> created by <code>cloneAuditRule()</code>. 
	 * 
	 * @param	clone							The object to initialize.
	 */
	protected void initializeClonedAuditRule(AuditRule clone) {
		// Overrides should call this so the clone keeps the same descriptor as this rule.
		clone.setDescriptor(getDescriptor());
	}

	
	/*************************************************************** 
	 * AnalysisItem methods.
	 *******/
	
	/* 
	 * Implement the method defined in AnalysisItem.
	 */
	public AnalysisItemGroup getAnalysisItemGroup() {
		// A rule that belongs to no set is grouped under "Missing Results".
		if (this.getAnalysisItemSet() == null) {
			return DEFAULT_RULE_GROUP;	// "Missing Results" group.
		} else {
			return super.getAnalysisItemGroup();
		}
	}	
	
	/*
	 * Changes the enabled state and notifies the owning rule set, if any.
	 * 
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#setEnabled(boolean)
	 */
	public void setEnabled(boolean isEnabled) {
		
		super.setEnabled(isEnabled);
		
		// Only rules inside an AnalysisItemSet report the change.
		AuditRuleSet auditRuleSet = (AuditRuleSet) this.getAnalysisItemSet();
		// The owning set must be an AuditRuleSet, or the cast above fails. The change is fired
		// after super.setEnabled, so listeners see the new state.
		if (auditRuleSet != null) {
			auditRuleSet.fireAuditRuleChanged(this);
		}
	}
	
	
	/*************************************************************** 
	 * AuditRule severity methods.
	 *******/
	
	/* 
	 * Implement the method defined by AuditRule.
	 */
	public int getSeverity() {
		// Read from the preference identifier plus ".severity". When unset, getDefaultSeverity()
		// is used, which is 1 here.
		return getIntPreference(SEVERITY_PREFERENCE_SUFFIX, getDefaultSeverity());
	}

	
	/* 
	 * Implement the method defined by AuditRule.
	 */
	public int getDefaultSeverity() {
		return MEDIUM_SEVERITY;
	}
	
	
	/* 
	 * Implement the method defined by AuditRule.
	 */
	public void setSeverity(int newSeverity) {
		setIntPreference(SEVERITY_PREFERENCE_SUFFIX, newSeverity, getDefaultSeverity());
	}
	
	
	/*************************************************************** 
	 * AuditRule identification methods.
	 *******/
	
	/* 
	 * Implement the method defined by AuditRule.
	 */
	public String getNotes() {
		Preferences preferences = getPreferenceStore();
		if (preferences == null) {
			return "";
		}
		String preferenceName = getPreferenceIdentifier() + NOTE_PREFERENCE_SUFFIX;
		// An unset note reads as an empty string. With no preference store the note is always
		// empty and setNotes does nothing.
		preferences.setDefault(preferenceName, "");
		return preferences.getString(preferenceName);
 	}
	
	
	/* 
	 * Implement the method defined by AuditRule.
	 */
	public void setNotes(String newComment) {
		Preferences preferences = getPreferenceStore();
		if (preferences == null) {
			return;
		}
		String preferenceName = getPreferenceIdentifier() + NOTE_PREFERENCE_SUFFIX;
		preferences.setValue(preferenceName, newComment);
	}
	
	
	/*************************************************************** 
	 * AuditRule auto-resolution methods.
	 *******/
	
	/* 
	 * Implement the method defined by AuditRule.
	 */
	public boolean getCanBeAutoResolved() {
		// Every listed violation must be auto-resolvable. A descriptor that lists no violations
		// yields true.
		AuditViolationDescriptor[] violationDescriptors = 
			((AuditRuleDescriptor) getDescriptor()).getViolations();
		for (int i = 0; i < violationDescriptors.length; ++i) {
			if (! violationDescriptors[i].getCanBeAutoResolved()) {
				return false;
			}
		}
		return true;
	}
	
	
	/* 
	 * Implement the method defined by AuditRule.
	 */
	public boolean getAutoResolutionEnabled() {	
		Preferences preferences = getPreferenceStore();
		if (preferences == null) {
			return false;
		}
		String preferenceName = getPreferenceIdentifier() + AUTO_RESOLUTION_ENABLED_PREFERENCE_SUFFIX;
		// The default is taken from the descriptor on every read, so an unset preference follows
		// the descriptor. With no preference store this returns false.
		preferences.setDefault(
			preferenceName, 
			((AuditRuleDescriptor) getDescriptor()).getEnableAutoResolutionByDefault());
		return preferences.getBoolean(preferenceName);
	}
	
	
	/* 
	 * Implement the method defined by AuditRule.
	 */
	public void setAutoResolutionEnabled(boolean isEnabled) {
		Preferences preferences = getPreferenceStore();
		if (preferences == null) {
			return;
		}
		String preferenceName = getPreferenceIdentifier() + AUTO_RESOLUTION_ENABLED_PREFERENCE_SUFFIX;
		preferences.setValue(preferenceName, isEnabled);
	}
	
	
	/*************************************************************** 
	 * AuditRule methods to plug-in interface with default implementations.
	 *******/

	public boolean getIsSecurityRelated() {
		return ((AuditRuleDescriptor) getDescriptor()).getIsSecurityRelated();
	}
	
	
	public AuditViolationDescriptor getViolationDescriptor(String violationIdentifier) {
		return ((AuditRuleDescriptor) getDescriptor()).getViolationDescriptor(violationIdentifier);
	}
	
	
	/**
	 * Returns the resolution to apply automatically. For example, preference identifier "r" and
	 * violation "v" give the key "r.autoResolve.v". An unset key yields the single auto-applicable
	 * resolution when there is exactly one, otherwise null. The marker also yields null. With no
	 * preference store the result is "" rather than null.
	 */
	public String getAutoResolutionIdentifier(AuditViolationDescriptor violationDescriptor) {
		Preferences preferences = getPreferenceStore();
		if (preferences == null) {
			return "";
		}
		String violationIdentifier = violationDescriptor.getIdentifier();
		String preferenceName = 
			getPreferenceIdentifier() + AUTO_RESOLVE_PREFERENCE_SEGMENT + violationIdentifier;
		preferences.setDefault(preferenceName, "");
		String resolutionIdentifier = preferences.getString(preferenceName);
		if (resolutionIdentifier.length() == 0) {
			AuditViolationResolutionDescriptor[] resolutionDescriptors = 
				getPossibleAutoResolutions(violationIdentifier);
			if (resolutionDescriptors.length == 1) {
				return resolutionDescriptors[0].getIdentifier();
			} else {
				return null;
			}
		} else if (resolutionIdentifier.equals(AbstractAuditRule.NO_AUTO_RESOLUTION_MARKER)) {
			return null;
		} else {
			return resolutionIdentifier;
		}
	}
	
	
	/**
	 * Storing NO_AUTO_RESOLUTION_MARKER turns auto-resolution off for this violation. Storing an
	 * empty string restores the automatic choice. The call is ignored when there is no preference
	 * store.
	 */
	public void setAutoResolutionIdentifier(String violationIdentifier, String resolutionIdentifier) {
		Preferences preferences = getPreferenceStore();
		if (preferences == null) {
			return;
		}
		String preferenceName = 
			getPreferenceIdentifier() + AUTO_RESOLVE_PREFERENCE_SEGMENT + violationIdentifier;
		preferences.setValue(preferenceName, resolutionIdentifier);
	}	
	

	/* 
	 * Implement the method defined by AuditRule.
	 */
	public AuditViolationResolutionDescriptor[] getPossibleAutoResolutions(String violationIdentifier) {
		// Keeps only resolutions that can be auto-applied, in descriptor order. Returns an empty
		// array when none qualify.
		ArrayList resolutionDescriptors = new ArrayList();
		AuditViolationDescriptor violationDescriptor = 
			(AuditViolationDescriptor) getViolationDescriptor(violationIdentifier);
		AuditViolationResolutionDescriptor[] allViolationResolutionDescriptors = 
			violationDescriptor.getResolutionDescriptors();
		for (int i = 0; i < allViolationResolutionDescriptors.length; ++i) {
			AuditViolationResolutionDescriptor object = allViolationResolutionDescriptors[i];
			if (object.getCanBeAutoApplied()) {
				resolutionDescriptors.add(object);
			}
		}
		return (AuditViolationResolutionDescriptor[]) resolutionDescriptors.toArray(
				new AuditViolationResolutionDescriptor[resolutionDescriptors.size()]);
	}

	
	/*************************************************************** 
	 * AuditRule configuration parameter methods with default implementation.
	 *******/
	
	/* 
	 * Returns the value of the named boolean parameter, or the default value
	 * when no such parameter is defined.
	 */
	protected boolean getBooleanConfigurationParameter(String name, boolean defaultValue) {
		// A missing parameter is null and fails instanceof, as does a parameter of another type,
		// so both yield defaultValue.
		ConfigurationParameter parameter = getDescriptor().getConfigurationParameter(name);
		if (parameter instanceof BooleanConfigurationParameter) {
			return ((BooleanConfigurationParameter) parameter).getValue(this);
		} else {
			return defaultValue;
		}
	}
	
	
	/* 
	 * Returns the value of the named string parameter, or the default value
	 * when no such parameter is defined.
	 */
	protected String getStringConfigurationParameter(String name, String defaultValue) {
		ConfigurationParameter parameter = getDescriptor().getConfigurationParameter(name);
		if (parameter instanceof StringConfigurationParameter) {
			return ((StringConfigurationParameter) parameter).getValue(this);
		} else {
			return defaultValue;
		}
	}
	
	
	/* 
	 * Implement the method defined by AuditRule.
	 */
	public void setConfigurationParameter(String name, boolean value) {
		// A value for a missing or non-boolean parameter is dropped without notice.
		ConfigurationParameter parameter = getDescriptor().getConfigurationParameter(name);
		if (parameter instanceof BooleanConfigurationParameter) {
			 ((BooleanConfigurationParameter) parameter).setValue(this, value);
		}		
	}

	
	/* 
	 * Implement the method defined by AuditRule.
	 */
	public void setConfigurationParameter(String name, String value) {
		// Likewise ignored unless the named parameter is a string parameter.
		ConfigurationParameter parameter = getDescriptor().getConfigurationParameter(name);
		if (parameter instanceof StringConfigurationParameter) {
			 ((StringConfigurationParameter) parameter).setValue(this, value);
		}
	}
	
}
