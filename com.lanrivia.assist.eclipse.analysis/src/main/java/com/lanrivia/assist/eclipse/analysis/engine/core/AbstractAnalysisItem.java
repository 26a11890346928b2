package com.lanrivia.assist.eclipse.analysis.engine.core;

import com.lanrivia.assist.eclipse.analysis.engine.merge.MergeStrategy;

import org.eclipse.core.runtime.Preferences;

/**
 * Almost every getter delegates to the descriptor, so it must be set before use; equality and hash
 * code also depend on it.
 */
public abstract class AbstractAnalysisItem implements AnalysisItem 
{

	/** The AnalysisItemSet containing this AnalysisItem*/
	protected AnalysisItemSet analysisItemSet;

	protected AnalysisItemDescriptor descriptor;

	/**
	 * Appended to the preference identifier; an identifier "x.loc" gives the key "x.loc.enabled".
	 */
	protected static final String ENABLED_PREFERENCE_SUFFIX = ".enabled"; 


	/**
	 * Answer the AnalysisItemSet for this AnalysisItem.
	 */
	public AnalysisItemSet getAnalysisItemSet() {
		return analysisItemSet;
	}

	/**
	 * Set the AnalysisItemSet
	 * @param newAnalysisItemSet the AnalysisItemSet for this AnalysisItem.
	 */
	public void setAnalysisItemSet(AnalysisItemSet newAnalysisItemSet) {
		this.analysisItemSet = newAnalysisItemSet;
	}
	
	public AnalysisItemDescriptor getDescriptor() {
		return this.descriptor;
	}
	
	public void setDescriptor(AnalysisItemDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	/**
	 * Answers the index of this item
	 * 
	 * @return the index of this item
	 */
	public int getIndex() {
		// Throws NullPointerException when no descriptor has been set, like the other descriptor
		// getters.
		return getDescriptor().getIndex();
	}

	/**
	 * Answer the name for this analysis item: the long name
	 * if the analysis manager uses long names, otherwise the short name.
	 */
	public String getName() {
		AnalysisItemSet set = getAnalysisItemSet();
		// Items not yet attached to a set always use the short name.
		if (set != null && set.getAnalysisManager().getUseLongNames()) {
			return getLongName();
		}
		return getShortName();
	}
	
	public String getShortName() {
		return getDescriptor().getShortName();
	}
	
	public String getLongName() {
		return getDescriptor().getLongName();
	}

	/**
	 * Answer the description for this analysis item.
	 */
	public String getDescription() {
		return getDescriptor().getDescription();
	}

	/**
	 * Answer the group identifier for this analysis item. 
	 * This can be used to group related items all together.
	 */
	public String getGroupIdentifier() {
		return getDescriptor().getGroupIdentifier();
	}
	
	/**
	 * Answer the group identifiers for this analysis item. 
	 * This can be used to group related items all together.
	 */
	public String [] getGroupIdentifiers() {
		return getDescriptor().getGroupIdentifiers();
	}

	/**
	 * Get the AnalysisItemGroup with an id matching this
	 * analysis item's group identifier
	 * 
	 * @return this item's group
	 */
	public AnalysisItemGroup getAnalysisItemGroup() {
		// Requires the item to belong to a set.
		return getAnalysisItemSet().getAnalysisItemGroupNamed(getGroupIdentifier());
	}
	
	/**
	 * Get the AnalysisItemGroups with an id matching this
	 * analysis item's group identifier(s)
	 * 
	 * @return this item's groups
	 */
	public AnalysisItemGroup [] getAnalysisItemGroups() {
		String [] groupIdentifiers = getGroupIdentifiers();
		// A null identifier array gives an empty result; otherwise the result has one slot per
		// identifier, in the same order.
		if (groupIdentifiers == null) {
			return new AnalysisItemGroup[0];
		}
		
		int count = groupIdentifiers.length;
		AnalysisItemGroup [] groups = new AnalysisItemGroup[count];
		for (int i=0; i<count; i++) {
			groups[i] =  getAnalysisItemSet().getAnalysisItemGroupNamed(groupIdentifiers[i]);
		}
		
		return groups;
	}	
	
	public String getParameter(String parameterName) {
		return getDescriptor().getParameter(parameterName);
	}
	
	public String getEditorClassName() {
		return getDescriptor().getEditorClassName();
	}
	
	public String getPreferenceIdentifier() {
		return getDescriptor().getPreferenceIdentifier();
	}

	/**
	 * Answer whether this item should be visible to clients
	 * 
	 * @return whether this item should be visible
	 */
	public boolean isVisible() {
		return getDescriptor().shouldBeVisible();
	}

	/**
	 * Answer whether the analysis item is enabled
	 */
	public boolean isEnabled() {
		// Hidden items are always reported disabled, whatever the stored preference says.
		if (!isVisible()) {
			return false;
		}
		// Defaults to false when no value is stored or there is no store; isEnabledByDefault is
		// not consulted here.
		return getBooleanPreference(ENABLED_PREFERENCE_SUFFIX, false);
	}
	
	/**
	 * Answer whether the analysis item should be enabled
	 * by default.
	 * 
	 * @return whether this item should be 
	 * enabled by default
	 */
	public boolean isEnabledByDefault() {
		return false;
	}

	/**
	 * Change the enablement for this AnalysisItem.
	 */
	public void setEnabled(boolean enabled) {
		// Does nothing when the item has no set and therefore no preference store.
		setBooleanPreference(ENABLED_PREFERENCE_SUFFIX, enabled, false);
	}

	/**
	 * Answer whether this item was created or
	 * modified after the entered date.  Actual
	 * semantics depend on the descriptor
	 * implementation.
	 * 
	 * @param dateTime the last time the caller cares about
	 * @return whether or not this AB item was created or modified
	 * after the given input time
	 */
	public boolean modifiedAfter(long dateTime) {
		return getDescriptor().modifiedAfter(dateTime);
	}

	/**
	 * Answer the MergeStrategy for the data from
	 * the input column.  By default, we're checking
	 * the parameter descriptor.
	 * 
	 * @param columnIdentifier the identifier to
	 * use to find the appropriate strategy
	 * @return the merge strategy for the specified
	 * data, or null if there isn't one.
	 */
	public MergeStrategy getMergeStrategyFor(String columnIdentifier) {
		return getDescriptor().getMergeStrategyFor(columnIdentifier);
	}
	
	/**
	 * Examine whether this item's descriptor is the same as the object's descriptor
	 * @param object the object to compare against
	 * @return whether the object and this AB item share a Descriptor objects
	 */
	public boolean equals(Object object) {
		if (object instanceof AnalysisItem) {
			// Equality is identity of the descriptor object, so two items sharing one descriptor
			// are equal even if their classes differ.
			if (this.getDescriptor() == ((AnalysisItem)object).getDescriptor()) {
				return true;
			}
			return false;
		}
		return false;
	}
	
	/**
	 * Returns the analysis item descriptors's hashcode
	 * @return the descriptor's hashcode
	 */
	public int hashCode() {
		// Matches equals, because equal items share the same descriptor object; throws when the
		// descriptor is null.
		return this.getDescriptor().hashCode();
	}

	/**
	 * Create and add the analysis assistants for an analysis.  Override 
	 * this to change the analysis assistants that an item uses.  By default,
	 * no assistants are created. Its basic purpose is to
	 * declare a dependency on an assistant, so
	 * that the context can guarantee that assistant is created before
	 * the analyzer asks for it.
	 * @param context the context.
	 */
	public void createAnalysisAssistants(AnalysisContext context) { }


	/**
	 * Answer the preference store from the Analysis Item Set
	 * @return the Preference store
	 */
	protected Preferences getPreferenceStore() {
		AnalysisItemSet set = getAnalysisItemSet();
		// Without a set there is no store, so getters answer their default and setters do nothing.
		if (set == null) {
			return null;
		}
		return set.getPreferenceStore();
	}

	/**
	 * Wrapper method for dealing with boolean preferences
	 * for arbitrary parameters.
	 * @param parameterId the preference id
	 * @param defaultValue the default value
	 * @return a boolean for the key preference
	 */
	protected boolean getBooleanPreference(String parameterId, boolean defaultValue) {
		Preferences p = getPreferenceStore();
		if (p == null) {
			return defaultValue;
		}
		String preference = getPreferenceIdentifier() + parameterId;
		// Registering the default first makes the read answer defaultValue for a key that was
		// never stored.
		p.setDefault(preference, defaultValue);
		return p.getBoolean(preference);
	}

	/**
	 * Wrapper method for setting boolean preferences
	 * for arbitrary parameters.
	 * @param parameterId the preference id
	 * @param enabled the boolean to store
	 * @param defaultValue the default value
	 */
	protected void setBooleanPreference(String parameterId, boolean enabled, boolean defaultValue) {
		Preferences p = getPreferenceStore();
		if (p == null) {
			return;
		}
		String preference = getPreferenceIdentifier() + parameterId;
		// The default is registered before the write so the store compares the new value against
		// the right default.
		p.setDefault(preference, defaultValue);
		p.setValue(preference, enabled);
	}

	/**
	 * Wrapper method for dealing with integer preferences
	 * for arbitrary parameters.
	 * @param parameterId the preference id
	 * @param defaultValue the default value
	 * @return a integer for the key preference
	 */
	protected int getIntPreference(String parameterId, int defaultValue) {
		Preferences p = getPreferenceStore();
		if (p == null) {
			return defaultValue;
		}
		String preference = getPreferenceIdentifier() + parameterId;
		p.setDefault(preference, defaultValue);
		return p.getInt(preference);
	}

	/**
	 * Wrapper method for setting integer preferences
	 * for arbitrary parameters.
	 * @param parameterId the preference id
	 * @param number the int to store
	 * @param defaultValue the default value
	 */
	protected void setIntPreference(String parameterId, int number, int defaultValue) {
		Preferences p = getPreferenceStore();
		if (p == null) {
			return;
		}
		String preference = getPreferenceIdentifier() + parameterId;
		p.setDefault(preference, defaultValue);
		p.setValue(preference, number);
	}

}
