package com.lanrivia.assist.eclipse.analysis.engine.core;

import com.lanrivia.assist.eclipse.analysis.engine.filter.AnalysisResourceFilter;
import com.lanrivia.assist.eclipse.analysis.engine.filter.NullAnalysisResourceFilter;
import com.lanrivia.assist.eclipse.analysis.util.DerivedPreferences;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.xml.XMLElement;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.Preferences;

/**
 * Base for a named set of analysis items with its preferences and resource filter. The items and
 * the group map are built lazily on first request under this object's lock. Subclasses supply
 * copying and the XML form.
 */
public abstract class AnalysisItemSet
{
	/** The analysis manager that created this analysis item set. */
	protected AnalysisManager manager;
	
	/** The human-friendly name of this set. */
	protected String name;

	/** The human-friendly description of this set. */
	protected String description;

	/** Plugin preferences associated with this analysis item set. */
	protected Preferences preferences;

	/** Map from the relevant analysis container identifiers to AnalysisItemGroup instances. */
	protected HashMap groupMap;
	
	/** The analysis items in this set. */
	protected AnalysisItem[] analysisItems;

	/** Does this set exclude certain resources to be examined? */
	private boolean resourceFilterEnabled = false;
	
	/** The resource filter for this analysis item set. */
	protected AnalysisResourceFilter resourceFilter = NullAnalysisResourceFilter.DEFAULT;

	/** Have we changed since the last time this was saved? */
	protected boolean hasLocalChange = false;

	/** Is this #AnalysisItemSet active? */
	protected boolean active;

	/** Is this #AnalysisItemSet modifiable? */
	protected boolean modifiable;

	/** Was this #AnalsysisItemSet extracted from a plugin? */
	protected boolean fromPlugin = false;

	/**
	 * A Comparator that sorts <code>AnalysisItemSet</code>s by name, ascending. 
	 */
	public static final Comparator SORT_BY_NAME =
		new Comparator() {
			public int compare(Object o1, Object o2) {
				if (o1 == o2)
					return 0;
				String name1 = ((AnalysisItemSet)o1).getName();
				String name2 = ((AnalysisItemSet)o2).getName();
				// Names are compared ignoring case, as in AnalysisItemGroup.SORT_BY_NAME.
				int result = name1.compareToIgnoreCase(name2);
				if (result != 0)
					return result;
				// Ties on name fall through to the hash codes, so two distinct sets with the same
				// name and different hash codes are not treated as one in a sorted collection.
				int hash1 = o1.hashCode();
				int hash2 = o2.hashCode();
				result = (hash1 < hash2) ? -1 : ((hash1 == hash2) ? 0 : 1);
				if (result != 0)
					return result;
				return 0; // It is equal by hashCode
			}
		};

	/**
	 * Create a new <code>AnalysisItemSet</code> for the specified analysis manager 
	 * with the specified name and preferences.
	 * 
	 * @param analysisManager the analysis manager creating this analysis item group for a project or workbench (not <code>null</code>).
	 * @param name the name of this group (not <code>null</code>)
	 * @param preferences the preferences associated with this group (not <code>null</code>)
	 */
	public AnalysisItemSet(AnalysisManager analysisManager, String name, Preferences preferences) {
		// The arguments are stored as given. The name and preferences are dereferenced later, by
		// hasChanged and isDefaultName.
		this.manager = analysisManager;
		this.name = name;
		this.preferences = preferences;
	}

  /**
	 * Answer the AnalysisManager that manages this analysis item group.
   *
   * @return an AnalysisManager (not null)
   */
  public AnalysisManager getAnalysisManager() {
    return manager;
  }

	/**
	 * Answer the human-friendly name of this set.
	 *
	 * @return a human-readable name (not <code>null</code>)
	 */
  public String getName() {
    return name;
  }

	/**
	 * Set the human-friendly name of this set.
	 * 
	 * @param name the name (not <code>null</code>)
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Answer the human-friendly description of this set.
	 *
	 * @return a human-readable description (not <code>null</code>)
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * Set the human-friendly description of this set.
	 * 
	 * @param description the description (may be <code>null</code>)
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Answer the preference store used to store values for the analysis items in this set.
	 *
	 * @return the preference store, not <code>null</code>
	 */
	public Preferences getPreferenceStore() {
		return preferences;
	}

  /**
	 * Answer true if this #AnalysisItemSet was imported from a plugin.
   *
   * @return a boolean
   */
	public boolean isFromPlugin() {
		return fromPlugin;
	}

  /**
	 * Conditionally indicate if this #AnalysisItemSet should be imported from a plugin.
   */
	public void setFromPlugin(boolean newFromPlugin) {
		fromPlugin = newFromPlugin;
	}

	/**
	 * Indicates if this AnalysisItemSet is modifiable, that is to say if it can be deleted or not.
	 */
	public boolean isModifiable() {
		return modifiable;
	} 

	/**
	 * Set whether or not this AnalysisItemSet is modifiable
	 * 
	 * @param modifiable if this AnalysisItemSet is modifiable
	 */
	public void setModifiable(boolean modifiable) {
		this.modifiable = modifiable;
	} 

	/**
	 * Is this #AnalysisItemSet active?
	 */
	public boolean isActive() {
		return active;
	}	

	/**
	 * Mark this #AnalysisItemSet as active.
	 */
	public void setActive(boolean isActive) {
		active = isActive;
	}

	/**
	 * Answer true if this analysis item group is the default group (according to AnalysisManager).
	 *
	 * @return a boolean
	 */
	public boolean isDefault() {
		return equals(manager.getDefaultAnalysisItemSet());
	}

	/**
	 * Answer true if this analysis item group has the default name.  This does not imply that this object is <b>the</b>
	 * default analysis item group according to AnalysisManager.
	 *
	 * @return a boolean
	 */
	public boolean isDefaultName() {
		// Unlike SORT_BY_NAME, this comparison is case-sensitive.
		return getName().equals(manager.getDefaultAnalysisItemSet().getName());
	}

  /**
	 * Answer true if this AnalysisItemSet has one or more AnalysisItems enabled within it.
   *
   * @return a boolean
   */
  public boolean hasEnabledAnalysisItems() {
    AnalysisItem[] items = getAnalysisItems();
    for (int i = 0; i < items.length; i++) {
      if (items[i].isEnabled())
        return true;
    }
    return false;
  }

	/**
	 * Answer the analysis item within this set with the specified identifier.  This will return <code>null</code>
	 * if no analysis item found in this set matches the identifier. 
	 *
	 * @return the analysis item, may be <code>null</code>
	 */
	public AnalysisItem getAnalysisItem(String identifier) {
		// Locking on this means concurrent first callers create the items only once. The same lock
		// guards groupMap.
		synchronized (this) {
			// lazy create analysis items only when asked to respond to client
			if (analysisItems == null)
				analysisItems = createAnalysisItems();
			for (int i = 0; i < analysisItems.length; i++) {
				// The first match wins. A null identifier matches nothing, so null is returned.
				if (analysisItems[i].getPreferenceIdentifier().equals(identifier))
					return analysisItems[i];
			}
			return null;
		}
	}
	
	/**
	 * Answer the analysis items within this set created with the default values.
	 *
	 * @return an array of analysis items, not <code>null</code>
	 */
	public AnalysisItem[] getAnalysisItems() {
		synchronized (this) {
			// lazy create analysis items only when asked to respond to client
			if (analysisItems == null)
				analysisItems = createAnalysisItems();
			// The cached array itself is returned, so every caller shares the same elements.
			return analysisItems;
		}
	}
	
	/**
	 * Returns a count of how many of the analysis items contained within this AnalysisItemSet are enabled. 
	 */
	public int getAnalysisItemEnabledCount() {
		int count = 0; 
		AnalysisItem[] items = getAnalysisItems();
		for(int i=0; i < items.length; i++) {
			if(items[i].isEnabled())
				count++;
		}
		return count;
	}
	
	/**
	 * Returns if this AnalysisItemSet contains an analysis item of the specified class.
	 */
	public AnalysisItem getAnalysisItemOfClass(Class analysisItemClass) {
		AnalysisItem[] items = getAnalysisItems();
		for(int i=0; i<items.length; i++) {
			// Only an exact class matches; an instance of a subclass of analysisItemClass is not
			// returned.
			if(items[i].getClass() == analysisItemClass)
				return items[i];
		}
		return null;
	}

	/**
	 * Answer all of the AnalysisItemGroups known to this AnalysisItemSet.
	 *
	 * @return an array of AnalysisItemGroups, not <code>null</code>
	 */
	public AnalysisItemGroup[] getAnalysisItemGroups() {
		// The order follows the HashMap and is unspecified.
		Collection analysisItemGroups = getAnalysisItemGroupMap().values();
		return (AnalysisItemGroup[]) analysisItemGroups.toArray(new AnalysisItemGroup[analysisItemGroups.size()]);
	}

	/**
	 * Answer all of the top-level AnalysisItemGroups known to this AnalysisItemSet.
	 * This differs from {@link #getAnalysisItemGroups()} in that only those groups that have
	 * no parent will be returned.
	 * 
	 * @return an array of AnalysisItemGroups, not <code>null</code>
	 */
	public AnalysisItemGroup[] getTopLevelAnalysisItemGroups() {
		ArrayList list = new ArrayList();
		Iterator iter = getAnalysisItemGroupMap().values().iterator();
		while(iter.hasNext()) {
			AnalysisItemGroup group = (AnalysisItemGroup) iter.next();
			// This also includes groups whose parent id could not be resolved, since they never
			// got a parent.
			if(group.getParent() == null)
				list.add(group);
		}
		return (AnalysisItemGroup[]) list.toArray(new AnalysisItemGroup[list.size()]);
	}
	
	/**
	 * Answer the AnalysisItemGroup with the specified name.
	 *
	 * @return an AnalysisItemGroup with the name, or <code>null</code>
	 */
	public AnalysisItemGroup getAnalysisItemGroupNamed(String name) {
		// The map is keyed by group identifier, so the argument is matched against identifiers,
		// not display names.
		return (AnalysisItemGroup) getAnalysisItemGroupMap().get(name);
	}

  /**
	 * Answer true if this #AnalysisItemSet has been configured to filter analysis to only include certain resources.
   *
   * @return a boolean
   */
	public boolean isResourceFilterEnabled() {
		return resourceFilterEnabled;
	}

  /**
	 * Set whether or not the user has enable resource filtering.
   *
   * @param value a boolean
   */
	public void setResourceFilterEnabled(boolean value) {
		// Only an actual change marks the set as changed.
		if (value != resourceFilterEnabled) {
			resourceFilterEnabled = value;
			markHasChanged();
		}
	}
	
  /**
	 * Answer the filter this #AnalysisItemSet uses when analyze does not apply to entire project or workbench.
   *
   * @return a resource filter (not null)
   */
  public AnalysisResourceFilter getAnalysisResourceFilter() {
    return resourceFilter;
  }

  /**
	 * Set the filter this #AnalysisItemSet uses when analyze does not apply to entire project or workbench.
   *
   * @param newResourceFilter the analysis resource filter (not null)
   */
  public void setAnalysisResourceFilter(AnalysisResourceFilter newResourceFilter) {
    // The filter starts as NullAnalysisResourceFilter.DEFAULT and is dereferenced here and in
    // isSimilarTo, so it must never be set to null.
    if (!resourceFilter.equals(newResourceFilter)) {
      this.resourceFilter = newResourceFilter;
      markHasChanged();
    }
  }

	/**
	 * Answer true if this AnalysisItemSet has changed.
	 *
	 * @return a boolean
	 */
	public boolean hasChanged() {
		// Either a local change or unsaved preference values counts as a change.
		return hasLocalChange || preferences.needsSaving();
	}

	/**
	 * Mark this AnalysisItemSet as having changed.
	 */
	public void markHasChanged() {
		hasLocalChange = true;
	}

	/**
	 * Mark this AnalysisItemSet as not having changed.
	 */
	public void markHasNotChanged() {
		if (hasChanged()) {
			hasLocalChange = false;
			// DerivedPreferences have their own clean marker. Other Preferences objects reset
			// needsSaving when stored, so they are written to a throwaway buffer whose initial 300
			// bytes grow as needed.
			if (preferences instanceof DerivedPreferences)
				((DerivedPreferences)preferences).markClean();
			else {
				ByteArrayOutputStream out = new ByteArrayOutputStream(300);
				try {
					preferences.store(out, null);
				} catch (IOException ex) {
				    // The failure is only logged, so the preferences may still report a change
				    // afterwards.
				    Logger.log("Failed to mark analysis item group as clean: " + getName(), ex); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * Create a copy of this AnalysisItemSet with the same name.
	 *
	 * @return a copy of this AnalysisItemSet, not <code>null</code>
	 */
	public AnalysisItemSet copy() {
		return copy(getName());
	}

  /**
	 * Create a copy of this AnalysisItemSet with the specified name.
	 *
	 * @return a copy of this AnalysisItemSet, not <code>null</code>
   *
   * @param newName The name of the new, copied set.
	 */
	public abstract AnalysisItemSet copy(String newName);

	/**
	 * Answer true if the receiver shares the same manager, 
	 * preferences, and resource filters. The name and description are not tested.
	 *
	 * @return a boolean
	 */
	public boolean isSimilarTo(AnalysisItemSet set) {
		// Quick out at the start if any obviously different
		if (manager != set.manager
				|| !equals(preferences, set.preferences) 
				|| !equals(set.preferences, preferences)
				|| resourceFilterEnabled != set.resourceFilterEnabled)
			return false;
	
		// Filter is set, so answer whether or not they are the same
		if (resourceFilterEnabled)
			return resourceFilter.isSimilarTo(set.resourceFilter);
	
		// Filter isn't set, and the rest is equal, so they are the same
		return true;
	}
	
  /**
	 * Create an empty XML structure representing this analysis item set.
   *
   * @return a valid XMLElement (not null)
   */
	public abstract XMLElement createXMLStructure();

  /**
	 * Create XML representing the current settings for this analysis item set.
   *
   * @return an XMLElement for storing purposes (not null)
   */
	public abstract XMLElement toXML();
	
	/**
	 * Answer a string representing this analysis item group for reporting purposes.
	 */
	public String toString() {
		return getName();
	}
	
	/**
	 * Answer the AnalysisItemGroups known to this AnalysisItemSet in a Map keyed by
	 * the AnalysisItemGroup identifiers.
	 *
	 * @return a Map keyed by group identifier that maps to an AnalysisItemGroup
	 */
	protected HashMap getAnalysisItemGroupMap() {
		// createAnalysisItemGroupMap calls getAnalysisItems, which takes this same lock. Java
		// monitors are reentrant, so the nested call does not block.
		synchronized (this) {
			// lazy create analysis items only when asked to respond to client
			if (groupMap == null)
				groupMap = createAnalysisItemGroupMap();
			return groupMap;
		}
	}
	
	/**
	 * Answer true if the two sets of preferences have the same properties with the same values.
	 *  
	 * @param first The first set of preferences to test.
	 * @param second The second set of preferences to test.
	 * 
	 * @return a boolean
	 */
	private boolean equals(Preferences first, Preferences second) {
		// Only the property names of first are checked. Comparing both ways is needed to catch
		// properties present only in the second. getString returns an empty string for an unknown
		// name, so value1 is never null.
		String[] names = first.propertyNames();
		for (int i = 0; i < names.length; i++) {
			String name = names[i];
			String value1 = first.getString(name);
			String value2 = second.getString(name);
			if (!value1.equals(value2))
				return false;
		}
		return true;
	}
	
	/**
	 * Create an array of AnalysisItems based on their descriptors.
	 */
	protected AnalysisItem[] createAnalysisItems() {
		AnalysisItemDescriptor[] descriptors = getAnalysisItemDescriptors();
		int count = descriptors.length;
		AnalysisItem[] analysisItems = new AnalysisItem[count];
		int analysisItemIndex = 0;
		for (int i = 0; i < count; i++) {
			AnalysisItemDescriptor descriptor = descriptors[i];
			AnalysisItem analysisItem = descriptor.createAnalysisItem();
			// Descriptors that create no item are skipped. Each item is bound to this set before
			// it is stored.
			if (analysisItem != null) {
				analysisItem.setAnalysisItemSet(this);
				analysisItems[analysisItemIndex++] = analysisItem;
			}
		}
		// The array is trimmed when items were skipped. For example, 5 descriptors of which 2
		// yield null give a 3-element array.
		if (analysisItemIndex < count) {
			AnalysisItem[] copy = analysisItems;
			analysisItems = new AnalysisItem[analysisItemIndex];
			System.arraycopy(copy, 0, analysisItems, 0, analysisItemIndex);
		}
		return analysisItems;
	}
	
	/**
	 * Answer the AnalysisItemDescriptors appropriate to this analysis set.
	 *
	 * @return an array of AnalysisItemDescriptor, not <code>null</code>
	 */
	protected AnalysisItemDescriptor[] getAnalysisItemDescriptors() {
		return getAnalysisManager().getAnalysisItemDescriptors();
	}
	
	/**
	 * Create a map of AnalysisItemGroups known to this AnalysisItemSet.
	 *
	 * @return a Map keyed by group identifier to map to an AnalysisItemGroup
	 */
	protected HashMap createAnalysisItemGroupMap() {
		// Every group is registered before any parent is looked up, so a child descriptor may come
		// before its parent's.
		HashMap groupMap = new HashMap();
		HashMap lonelyGroups = new HashMap();
		AnalysisItemGroupDescriptor[] groupDescriptors = getAnalysisItemGroupDescriptors();
		for (int i = 0; i < groupDescriptors.length; i++) {
			AnalysisItemGroup group = new AnalysisItemGroup(groupDescriptors[i]);
			String parentId = groupDescriptors[i].getParentIdentifier();
			// A repeated identifier makes the later group replace the earlier one in the map.
			groupMap.put(group.getIdentifier(), group);
			if(parentId != null)	
				lonelyGroups.put(group, parentId);
		}
		addSubgroupsToParents(lonelyGroups, groupMap);
		addAnalysisItemsToGroups(groupMap);
		return groupMap;
	}

	/**
	 * Answer the AnalysisItemGroupDescriptors appropriate to this analysis set.
	 *
	 * @return an array of AnalysisItemGroupDescriptor, not <code>null</code>
	 */
	protected AnalysisItemGroupDescriptor[] getAnalysisItemGroupDescriptors() {
		 return getAnalysisManager().getAnalysisItemGroupDescriptors();
	}

	/**
	 * Attach each group to its parent group found in the group map, establishing
	 * the parent and child relationship.  Unresolved parents are logged.
	 * 
	 * @param lonelyGroups A map from the lonely groups to the id of their parents.
	 * @param groupMap  A map from all group ids to their groups (including the parents).
	 */
	protected void addSubgroupsToParents(HashMap lonelyGroups, HashMap groupMap) {
		// HashMap iteration order is unspecified, so subgroups are not attached in descriptor
		// order.
		Iterator iter = lonelyGroups.keySet().iterator();
		while(iter.hasNext()) {
			AnalysisItemGroup group = (AnalysisItemGroup)iter.next();
			String parentId = (String) lonelyGroups.get(group);
			AnalysisItemGroup parent = (AnalysisItemGroup) groupMap.get(parentId);
			// A group whose parent id matches nothing stays top-level; it is logged and not
			// dropped.
			if(parent != null)
				group.setParent(parent);
			else {
				Logger.log("Could not resolve parent id '" + parentId + "' for group '" + group.getName() + "'");
			}
		}
	}

	/**
	 * Add each analysis item to the groups named by its descriptor.  Unknown group identifiers are logged.
	 */
	protected void addAnalysisItemsToGroups(HashMap groupMap) {
		// This triggers lazy creation of the items. One item may be added to several groups, and a
		// null identifier array puts it in none.
		AnalysisItem[] items = getAnalysisItems();
		for (int i = 0; i < items.length; i++) {
			AnalysisItem item = items[i];
			String[] groupIdentifiers = item.getDescriptor().getGroupIdentifiers();
			if (groupIdentifiers != null) {
				for (int j = 0; j < groupIdentifiers.length; j++) {
					String key = groupIdentifiers[j];
					AnalysisItemGroup group = (AnalysisItemGroup) groupMap.get(key);
					if (group != null)
						group.addAnalysisItem(item);
					else
						Logger.log("No such analysis item group: " + groupIdentifiers[j] + "\nas defined by analysis item: " + item.getDescriptor().getPreferenceIdentifier()); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
	}
}
