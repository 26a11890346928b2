package com.lanrivia.assist.eclipse.analysis.engine.core;

import com.lanrivia.assist.eclipse.analysis.engine.event.AnalysisItemSetListEvent;
import com.lanrivia.assist.eclipse.analysis.engine.event.AnalysisItemSetListListener;
import com.lanrivia.assist.eclipse.core.CodeProCorePlugin;
import com.lanrivia.assist.eclipse.core.admin.SettingsUtils;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.util.PluginUtilities;
import com.lanrivia.jlib.xml.XMLDocument;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLException;
import com.lanrivia.jlib.xml.XMLNode;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class is used to maintain the list of analysis item sets, and keep track
 * of which ones are active, which one is the default, and which one, if any, is
 * the dynamic set.
 */
@SuppressWarnings({"nls", "unchecked", "boxing", "rawtypes"})
public class AnalysisItemSetList
	{
	/**
	 * This instance variable maps each working copy of an analysis item set to
	 * its original or revised analysis item set.
	 */
	protected Map					analysisItemSetMap;

	/**
	 * This instance variable stores the list of all analysis item sets; the
	 * ordering of the list is dictated by the sort-by-name comparator.
	 */
	protected List					analysisItemSetList;

	/**
	 * This instance variable stores the list of only those analysis item sets
	 * that are marked as 'active'.
	 */
	protected List					activeAnalysisItemSetList;

	/**
	 * This instance variable stores the current default analysis item set.
	 */
	protected AnalysisItemSet		defaultAnalysisItemSet;

	/**
	 * This instance variable stores the analysis item set that was tagged as
	 * the default (or forced default) when loading from XML.
	 */
	protected AnalysisItemSet		taggedDefaultAnalysisItemSet = null;

	/**
	 * If a project-specific set is "forced" to be the default set,then this
	 * variable stores that information internally.
	 */
	protected boolean				forceDefault                 = false;

	/**
	 * This instance variable stores the optional dynamic analysis item set.
	 */
	protected AnalysisItemSet		dynamicAnalysisItemSet;

	/**
	 * This instance variable stores the listeners.
	 */
	protected ArrayList				listeners                    = new ArrayList<AnalysisItemSetListListener>();

	/**
	 * This constant defines what is appended to the name of a set to indicate
	 * which set is the default.
	 */
	protected static final String	DEFAULT_MARK                 = " *";

	/**
	 * This constant defines what is appended to the name of a set to indicate a
	 * locked set.
	 */
	protected static final String	LOCKED_MARK                  = " (locked)";

	/**
	 * This constant defines what is appended to the name of a set to indicate
	 * an inactive (unwatched) set.
	 */
	protected static final String	INACTIVE_MARK                = " -";

	/**
	 * Construct an instance of this class that synchronizes its set of analysis
	 * item sets and default analysis item sets with the specified analysis
	 * manager.
	 */
	public AnalysisItemSetList(AnalysisManager manager)
		{
		loadContents(manager);
		}

	/**
	 * Construct an instance of this class storing the list of analysis item
	 * sets from the specified XML file.
	 */
	public AnalysisItemSetList(File file, AnalysisItemSetImporter importer) throws IOException, XMLException
		{
		loadContents(file, importer);
		}

	/**
	 * Construct an instance of this class storing the list of analysis item
	 * sets from the specified XML resource.
	 */
	public AnalysisItemSetList(URL url, AnalysisItemSetImporter importer) throws IOException, XMLException
		{
		loadContents(url, importer);
		}

	/**
	 * Construct an instance of this class storing the list of analysis item
	 * sets from the specified XML element.
	 */
	public AnalysisItemSetList(String sourcePath, AnalysisItemSetImporter importer, XMLElement primaryElem)
		{
		loadContents(sourcePath, importer, primaryElem);
		}

	/**
	 * Construct an instance of this class storing the list of analysis item
	 * sets specified as an argument. If zero sets are specified, no set becomes
	 * the current default; otherwise, the first item becomes the default.
	 * 
	 * @param analysisItemSets
	 *        the list of AnalysisItemSet elements to keep track of
	 */
	public AnalysisItemSetList(AnalysisItemSet[] analysisItemSets)
		{
		loadContents(analysisItemSets);
		}

	/**
	 * Answer the number of active analysis item sets in the list.
	 */
	public int getAnalysisItemSetCount()
		{
		return activeAnalysisItemSetList.size();
		}

	/**
	 * Answer the active item at the specified index in this analysis item set
	 * list.
	 */
	public AnalysisItemSet getAnalysisItemSet(int index)
		{
		// The index refers to the active list; getAllAnalysisItemSet indexes the full list.
		return (AnalysisItemSet)activeAnalysisItemSetList.get(index);
		}

	/**
	 * Answer the item at the specified index in this analysis item set list.
	 */
	public AnalysisItemSet getAllAnalysisItemSet(int index)
		{
		return (AnalysisItemSet)analysisItemSetList.get(index);
		}

	/**
	 * Answer the array of analysis item sets whose indices in this list are
	 * specified by the provided array.
	 */
	public AnalysisItemSet[] getAnalysisItemSets(int[] indices)
		{
		AnalysisItemSet[] analysisItemSets = new AnalysisItemSet[indices.length];
		for(int i = 0; i < analysisItemSets.length; i++)
			{
			analysisItemSets[i] = getAnalysisItemSet(indices[i]);
			}
		return analysisItemSets;
		}

	/**
	 * Answer the array of analysis item sets whose indices in this list are
	 * specified by the provided array.
	 */
	public AnalysisItemSet[] getAllAnalysisItemSets(int[] indices)
		{
		AnalysisItemSet[] analysisItemSets = new AnalysisItemSet[indices.length];
		for(int i = 0; i < analysisItemSets.length; i++)
			{
			analysisItemSets[i] = getAllAnalysisItemSet(indices[i]);
			}
		return analysisItemSets;
		}

	/**
	 * Answer the active analysis item set in this list with the specified
	 * name, or null if there is none.
	 */
	public AnalysisItemSet getAnalysisItemSetNamed(String analysisItemSetName)
		{
		return getAnalysisItemSetNamed(activeAnalysisItemSetList, analysisItemSetName);
		}

	/**
	 * Answer the analysis item set in this list with the specified name, or
	 * null if there is none.
	 */
	public AnalysisItemSet getAllAnalysisItemSetNamed(String analysisItemSetName)
		{
		return getAnalysisItemSetNamed(analysisItemSetList, analysisItemSetName);
		}

	/**
	 * Answer the index of the specified analysis item set among the other items
	 * in this list, as ordered by name; or -1 if the analysis item set is not
	 * present in this list.
	 */
	public int indexOfAnalysisItemSet(AnalysisItemSet analysisItemSet)
		{
		return activeAnalysisItemSetList.indexOf(analysisItemSet);
		}

	/**
	 * Answer the index of the specified analysis item set among the other items
	 * in this list, as ordered by name; or -1 if the analysis item set is not
	 * present in this list.
	 */
	public int indexOfAllAnalysisItemSet(AnalysisItemSet analysisItemSet)
		{
		return analysisItemSetList.indexOf(analysisItemSet);
		}

	/**
	 * Answer the index of the analysis item set with the specified name among
	 * the other items in this list, as ordered by name; or -1 if the analysis
	 * item set is not present in this list.
	 */
	public int indexOfAnalysisItemSetNamed(String analysisItemSetName)
		{
		AnalysisItemSet analysisItemSet = getAnalysisItemSetNamed(analysisItemSetName);
		if(null != analysisItemSet)
			{
			return indexOfAnalysisItemSet(analysisItemSet);
			}
		return -1;
		}

	/**
	 * Answer the array whose elements are the indices in the analysis item set
	 * list corresponding to the elements of the input array, an analysis item
	 * set list. Any element of the answer that is -1 means the corresponding
	 * analysis item set in the input is not present in this analysis item set
	 * list.
	 */
	public int[] indexesOfAnalysisItemSets(AnalysisItemSet[] analysisItemSets)
		{
		int[] indexes = new int[analysisItemSets.length];
		for(int i = 0; i < indexes.length; i++)
			{
			indexes[i] = indexOfAnalysisItemSet(analysisItemSets[i]);
			}
		return indexes;
		}

	/**
	 * Answer the array whose elements are the indices in the analysis item set
	 * list corresponding to the elements of the input array, an analysis item
	 * set list. Any element of the answer that is -1 means the corresponding
	 * analysis item set in the input is not present in this analysis item set
	 * list.
	 */
	public int[] indexesOfAllAnalysisItemSets(AnalysisItemSet[] analysisItemSets)
		{
		int[] indexes = new int[analysisItemSets.length];
		for(int i = 0; i < indexes.length; i++)
			{
			indexes[i] = indexOfAllAnalysisItemSet(analysisItemSets[i]);
			}
		return indexes;
		}

	/** Answer the index of the default analysis item set. */
	public int indexOfDefaultAnalysisItemSet()
		{
		return indexOfAnalysisItemSet(getDefaultAnalysisItemSet());
		}

	/** Answer the index of the default analysis item set. */
	public int indexOfAllDefaultAnalysisItemSet()
		{
		return indexOfAllAnalysisItemSet(getDefaultAnalysisItemSet());
		}

	/** Answer the index of the dynamic analysis item set. */
	public int indexOfDynamicAnalysisItemSet()
		{
		// With no dynamic set this answers -1.
		return indexOfAnalysisItemSet(getDynamicAnalysisItemSetOrNull());
		}

	/**
	 * Answer an array of the active analysis item sets in this analysis item
	 * set list.
	 */
	public AnalysisItemSet[] getAnalysisItemSets()
		{
		return (AnalysisItemSet[])activeAnalysisItemSetList.toArray(new AnalysisItemSet[activeAnalysisItemSetList
				.size()]);
		}

	public AnalysisItemSet[] getAllAnalysisItemSets()
		{
		// Answers every set, inactive ones included, in name order.
		return (AnalysisItemSet[])analysisItemSetList.toArray(new AnalysisItemSet[analysisItemSetList.size()]);
		}

	/**
	 * Answer the array of names of all the analysis item sets in the list, with
	 * marks added to their names.
	 */
	public String[] getAnalysisItemSetNames()
		{
		return getAnalysisItemSetNames(true);
		}

	/**
	 * Answer the array of names of all the analysis item sets in the list, with
	 * marks added to their names.
	 */
	public String[] getAllAnalysisItemSetNames()
		{
		return getAllAnalysisItemSetNames(true);
		}

	/**
	 * Answer the array of names of all the analysis item sets in the list,
	 * optionally with marks added to their names.
	 */
	public String[] getAnalysisItemSetNames(boolean showMarks)
		{
		return getAnalysisItemSetNamesFrom(activeAnalysisItemSetList, showMarks);
		}

	/**
	 * Answer the array of names of all the analysis item sets in the list,
	 * optionally with marks added to their names.
	 */
	public String[] getAllAnalysisItemSetNames(boolean showMarks)
		{
		return getAnalysisItemSetNamesFrom(analysisItemSetList, showMarks);
		}

	private String[] getAnalysisItemSetNamesFrom(List analysisItemSetList, boolean showMarks)
		{
		AnalysisItemSet analysisItemSet;
		String names[];
		int count = analysisItemSetList.size();
		names = new String[count];
		for(int i = 0; i < count; i++)
			{
			analysisItemSet = (AnalysisItemSet)analysisItemSetList.get(i);
			if(showMarks)
				{
				names[i] = addMarksToName(analysisItemSet);
				}
			else
				{
				names[i] = analysisItemSet.getName();
				}
			}
		return names;
		}

	public AnalysisItemSet getTaggedDefaultAnalysisItemSet()
		{
		return taggedDefaultAnalysisItemSet;
		}

	/** Answer the default analysis item set, if any. */
	public AnalysisItemSet getDefaultAnalysisItemSet()
		{
		return defaultAnalysisItemSet;
		}

	/** Set the default analysis item set. */
	public void setDefaultAnalysisItemSet(AnalysisItemSet analysisItemSet)
		{
		// Null, the current default, and any set not in the active list are ignored. An event
		// fires only on an actual change.
		if(analysisItemSet == null || analysisItemSet == defaultAnalysisItemSet)
			{
			return;
			}
		int index = indexOfAnalysisItemSet(analysisItemSet);
		if(index != -1)
			{
			AnalysisItemSet oldDefault = defaultAnalysisItemSet;
			defaultAnalysisItemSet = analysisItemSet;
			fireDefaultAnalysisItemSetChanged(oldDefault, defaultAnalysisItemSet);
			}
		}

	/**
	 * Answer the dynamic analysis item set, if any. Dynamic sets are optional:
	 * the instance variable is allowed to be null. Make sure you handle that
	 * gracefully yourself.
	 */
	public AnalysisItemSet getDynamicAnalysisItemSetOrNull()
		{
		return dynamicAnalysisItemSet;
		}

	/**
	 * Answer the dynamic analysis item set, falling back to the default set if
	 * there is no dynamic set.
	 */
	public AnalysisItemSet getDynamicAnalysisItemSet()
		{
		return dynamicAnalysisItemSet != null ? dynamicAnalysisItemSet : getDefaultAnalysisItemSet();
		}

	/**
	 * Set the dynamic analysis item set. Dynamic sets are optional: null is
	 * allowed and clears the dynamic set.
	 */
	public void setDynamicAnalysisItemSet(AnalysisItemSet analysisItemSet)
		{
		if(analysisItemSet == dynamicAnalysisItemSet)
			{
			return;
			}

		// Null clears the dynamic set. Any other set must be in the active list.
		if(analysisItemSet == null || indexOfAnalysisItemSet(analysisItemSet) != -1)
			{
			AnalysisItemSet oldDynamic = dynamicAnalysisItemSet;
			dynamicAnalysisItemSet = analysisItemSet;
			fireDynamicAnalysisItemSetChanged(oldDynamic, dynamicAnalysisItemSet);
			}
		}

	/**
	 * Add the new analysis item set to this analysis item set list, at its
	 * sorted position.
	 */
	public void addAnalysisItemSet(AnalysisItemSet analysisItemSet)
		{
		addAnalysisItemSets(new AnalysisItemSet[]{analysisItemSet});
		}

	/**
	 * Add the new analysis item sets to this analysis item set list, at their
	 * sorted positions.
	 */
	public void addAnalysisItemSets(AnalysisItemSet[] analysisItemSets)
		{
		ArrayList added = new ArrayList();
		for(int i = 0; i < analysisItemSets.length; i++)
			{
			int index;
			AnalysisItemSet analysisItemSet = analysisItemSets[i];
			// Working copies are the map's keys and originals or revised sets its values, so a set
			// already held as a value is never added as a working copy.
			if(!analysisItemSetMap.containsValue(analysisItemSet))
				{
				// A same-named set, active or not, is replaced. The new set takes over its active
				// flag and its default and dynamic roles, and the old entry is dropped before the
				// search. No default or dynamic change event is fired for this swap.
				AnalysisItemSet possibleDup = getAllAnalysisItemSetNamed(analysisItemSet.getName());
				if(possibleDup != null)
					{
					analysisItemSet.setActive(possibleDup.isActive());
					if(possibleDup == defaultAnalysisItemSet)
						{
						defaultAnalysisItemSet = analysisItemSet;
						}
					if(possibleDup == dynamicAnalysisItemSet)
						{
						dynamicAnalysisItemSet = analysisItemSet;
						}
					analysisItemSetList.remove(possibleDup);
					}

				// The binary search relies on analysisItemSetList being kept in SORT_BY_NAME
				// order, which the manager and XML loaders set up by sorting. A negative result
				// encodes the insertion point, so -3 becomes index 2.
				index = Collections.binarySearch(analysisItemSetList, analysisItemSet, AnalysisItemSet.SORT_BY_NAME);
				if(index < 0)
					{
					index = -index - 1;
					}
				else if(analysisItemSet == analysisItemSetList.get(index))
					{
					// A hit on this very instance means it is already listed, so it is skipped and
					// no added event names it. A different instance that compares equal is still
					// inserted at that index.
					continue;
					}

				analysisItemSetList.add(index, analysisItemSet);
				added.add(analysisItemSet);
				}
			}
		// Rebuilt before listeners are told, so they see the new active list.
		refreshActiveAnalysisItemSets();

		if(added.size() > 0)
			{
			fireAnalysisItemSetsAdded((AnalysisItemSet[])added.toArray(new AnalysisItemSet[added.size()]));
			}
		}

	/**
	 * Remove the specified analysis item set from this analysis item set list.
	 */
	public void removeAnalysisItemSet(AnalysisItemSet analysisItemSet)
		{
		removeAnalysisItemSets(new AnalysisItemSet[]{analysisItemSet});
		}

	/**
	 * Remove the specified analysis item sets from this analysis item set list.
	 * The last remaining set is never removed.
	 */
	public void removeAnalysisItemSets(AnalysisItemSet[] analysisItemSets)
		{
		AnalysisItemSet oldDefault = defaultAnalysisItemSet;
		AnalysisItemSet oldDynamic = dynamicAnalysisItemSet;
		ArrayList removed = new ArrayList();
		// The size check stops the loop once one set is left and ignores the rest of the array, so
		// the list never becomes empty.
		for(int i = 0; i < analysisItemSets.length && analysisItemSetList.size() != 1; i++)
			{
			AnalysisItemSet analysisItemSet = analysisItemSets[i];
			if(analysisItemSetList.remove(analysisItemSet))
				{
				removed.add(analysisItemSet);
				if(defaultAnalysisItemSet == analysisItemSet)
					{
					// Taking index 0 is safe because the list held at least two sets before this
					// removal. The new default is the first set by name, whether it is active or
					// not.
					defaultAnalysisItemSet = (AnalysisItemSet)analysisItemSetList.get(0);
					}
				if(dynamicAnalysisItemSet == analysisItemSet)
					{
					dynamicAnalysisItemSet = null;
					}
				}
			}
		refreshActiveAnalysisItemSets();

		if(removed.size() > 0)
			{
			fireAnalysisItemSetsRemoved((AnalysisItemSet[])removed.toArray(new AnalysisItemSet[removed.size()]));
			// Listeners get the removal first, then the default change, then the dynamic change,
			// each only if it happened.
			if(oldDefault != defaultAnalysisItemSet)
				{
				fireDefaultAnalysisItemSetChanged(oldDefault, defaultAnalysisItemSet);
				}
			if(oldDynamic != dynamicAnalysisItemSet)
				{
				fireDynamicAnalysisItemSetChanged(oldDynamic, dynamicAnalysisItemSet);
				}
			}
		}

	/**
	 * Update this set list to contain the analysis item sets from the other
	 * analysis item set list. A previous element of this list may be thrown
	 * away only if overwrite is true. Otherwise, the analysis item set is
	 * appropriately renamed to avoid collisions.
	 */
	public void updateFrom(AnalysisItemSetList list, boolean overwrite, AnalysisItemSet defaultSet)
		{
		updateFrom(list.getAllAnalysisItemSets(), overwrite, defaultSet);
		}

	/**
	 * Update this set list to contain the analysis item sets from the other
	 * analysis item set array. A previous element of this list may be thrown
	 * away only if overwrite is true. Otherwise, the analysis item set is
	 * appropriately renamed to avoid collisions.
	 */
	public void updateFrom(AnalysisItemSet[] sets, boolean overwrite, AnalysisItemSet defaultSet)
		{
		if(sets == null || sets.length == 0)
			{
			return;
			}
		ArrayList added = new ArrayList();
		ArrayList removed = new ArrayList();
		String defaultAnalysisItemSetName = null;
		String dynamicAnalysisItemSetName = null;
		for(int i = 0; i < sets.length; i++)
			{
			AnalysisItemSet set = sets[i];
			String name = set.getName();
			if(overwrite)
				{
				// With overwrite, only active sets are looked up, so an inactive set with this
				// name is not queued here. The default and dynamic roles are kept by name because
				// the instance is about to be replaced.
				AnalysisItemSet oldSet = getAnalysisItemSetNamed(name);
				if(oldSet != null)
					{
					removed.add(oldSet);
					if(oldSet == getDefaultAnalysisItemSet())
						{
						defaultAnalysisItemSetName = oldSet.getName();
						}
					if(oldSet == getDynamicAnalysisItemSetOrNull())
						{
						dynamicAnalysisItemSetName = oldSet.getName();
						}
					}
				// If the incoming array repeats a name, the first set with that name wins.
				if(getAnalysisItemSetNamed(added, name) == null)
					{
					added.add(set);
					}
				}
			else
				{
				// A free name is found by numbering: if "Base" and "Base (1)" are taken, the set
				// is copied as "Base (2)". Active sets and sets already queued in this call count
				// as taken. An inactive set with the same name does not count, and it is replaced
				// when the sets are added.
				String base = name;
				int index = 0;
				while(true)
					{
					if(getAnalysisItemSetNamed(name) != null || getAnalysisItemSetNamed(added, name) != null)
						{
						name = base + " (" + ++index + ")";
						}
					else
						{
						break;
						}
					}
				if(!name.equals(base))
					{
					// Only a renamed set is copied. An unrenamed one is added as the caller's own
					// instance.
					set = set.copy(name);
					}
				added.add(set);
				}
			}

		// An explicit default overrides any default name remembered from a replaced set.
		if(defaultSet != null)
			{
			defaultAnalysisItemSetName = defaultSet.getName();
			}

		// Adding runs before removing. addAnalysisItemSets already drops any same-named set it
		// replaces, so the removal only affects old sets still in the list.
		addAnalysisItemSets((AnalysisItemSet[])added.toArray(new AnalysisItemSet[added.size()]));
		removeAnalysisItemSets((AnalysisItemSet[])removed.toArray(new AnalysisItemSet[removed.size()]));

		// Roles are restored by name because the instances changed. setDefaultAnalysisItemSet
		// ignores a set that is not active.
		if(defaultAnalysisItemSetName != null)
			{
			AnalysisItemSet defaultAnalysisItemSet = getAnalysisItemSetNamed(defaultAnalysisItemSetName);
			if(defaultAnalysisItemSet != null)
				{
				setDefaultAnalysisItemSet(defaultAnalysisItemSet);
				}
			}

		if(dynamicAnalysisItemSetName != null)
			{
			AnalysisItemSet dynamicAnalysisItemSet = getAnalysisItemSetNamed(dynamicAnalysisItemSetName);
			if(dynamicAnalysisItemSet != null)
				{
				setDynamicAnalysisItemSet(dynamicAnalysisItemSet);
				}
			}
		}

	/**
	 * Mark the given analysis item sets as 'active', or to be 'watched'.
	 */
	public void activateAnalysisItemSets(AnalysisItemSet[] analysisItemSets)
		{
		for(int i = 0; i < analysisItemSets.length; i++)
			{
			analysisItemSets[i].setActive(true);
			// The flag is also set on the revised set, so the next save to the manager carries it.
			getRevisedAnalysisItemSet(analysisItemSets[i]).setActive(true);
			}
		refreshActiveAnalysisItemSets();
		fireAnalysisItemSetsChanged();
		}

	/**
	 * Mark the given analysis item sets as 'inactive', or to be 'unwatched'.
	 */
	public void deactivateAnalysisItemSets(AnalysisItemSet[] analysisItemSets)
		{
		for(int i = 0; i < analysisItemSets.length; i++)
			{
			analysisItemSets[i].setActive(false);
			getRevisedAnalysisItemSet(analysisItemSets[i]).setActive(false);
			}
		refreshActiveAnalysisItemSets();
		fireAnalysisItemSetsChanged();
		}

	/**
	 * Register the specified instance of AnalysisItemSetListListener; tell it
	 * every time something changes in this analysis item set list.
	 */
	public void addAnalysisItemSetListListener(AnalysisItemSetListListener listener)
		{
		if(!listeners.contains(listener))
			{
			listeners.add(listener);
			}
		}

	/**
	 * Deregister the specified instance of AnalysisItemSetListListener from
	 * listening to this analysis item set list.
	 */
	public void removeAnalysisItemSetListListener(AnalysisItemSetListListener listener)
		{
		listeners.remove(listener);
		}

	protected void fireAnalysisItemSetsAdded(AnalysisItemSet[] added)
		{
		AnalysisItemSetListEvent event = null;
		// The listener count is read once before dispatch, and the event is built only if at least
		// one listener exists.
		int listenerCount = listeners.size();
		for(int i = 0; i < listenerCount; i++)
			{
			if(event == null)
				{
				event = new AnalysisItemSetListEvent(this, added);
				}
			((AnalysisItemSetListListener)listeners.get(i)).analysisItemSetsAdded(event);
			}
		}

	protected void fireAnalysisItemSetsRemoved(AnalysisItemSet[] removed)
		{
		AnalysisItemSetListEvent event = null;
		int listenerCount = listeners.size();
		for(int i = 0; i < listenerCount; i++)
			{
			if(event == null)
				{
				event = new AnalysisItemSetListEvent(this, removed);
				}
			((AnalysisItemSetListListener)listeners.get(i)).analysisItemSetsRemoved(event);
			}
		}

	protected void fireDefaultAnalysisItemSetChanged(AnalysisItemSet oldDefault, AnalysisItemSet newDefault)
		{
		AnalysisItemSetListEvent event = null;
		int listenerCount = listeners.size();
		for(int i = 0; i < listenerCount; i++)
			{
			if(event == null)
				{
				event = new AnalysisItemSetListEvent(this, oldDefault, newDefault);
				}
			((AnalysisItemSetListListener)listeners.get(i)).defaultAnalysisItemSetChanged(event);
			}
		}

	protected void fireDynamicAnalysisItemSetChanged(AnalysisItemSet oldDynamic, AnalysisItemSet newDynamic)
		{
		AnalysisItemSetListEvent event = null;
		int listenerCount = listeners.size();
		for(int i = 0; i < listenerCount; i++)
			{
			if(event == null)
				{
				event = new AnalysisItemSetListEvent(this, oldDynamic, newDynamic);
				}
			((AnalysisItemSetListListener)listeners.get(i)).dynamicAnalysisItemSetChanged(event);
			}
		}

	protected void fireAnalysisItemSetsChanged()
		{
		AnalysisItemSetListEvent event = null;
		int listenerCount = listeners.size();
		for(int i = 0; i < listenerCount; i++)
			{
			if(event == null)
				{
				event = new AnalysisItemSetListEvent(this);
				}
			((AnalysisItemSetListListener)listeners.get(i)).analysisItemSetsChanged(event);
			}
		}

	protected void loadContents(AnalysisItemSet[] analysisItemSets)
		{
		// The array order is kept as given, and its first element becomes the default. An empty
		// array leaves no default.
		analysisItemSetList = new ArrayList(Arrays.asList(analysisItemSets));
		analysisItemSetMap = new HashMap();
		defaultAnalysisItemSet = analysisItemSets.length > 0 ? (AnalysisItemSet)analysisItemSetList.get(0) : null;
		dynamicAnalysisItemSet = null;
		refreshActiveAnalysisItemSets();
		}

	/**
	 * Load the entire contents of this set list from the specified analysis
	 * manager.
	 */
	protected void loadContents(AnalysisManager manager)
		{
		// Working copies are kept here, each mapped to its manager original, so edits stay local
		// until saveToAnalysisManager. The default and dynamic sets are redirected to their
		// matching copies.
		analysisItemSetList = new ArrayList();
		analysisItemSetMap = new HashMap();
		defaultAnalysisItemSet = manager.getDefaultAnalysisItemSet();
		dynamicAnalysisItemSet = manager.getDynamicAnalysisItemSetOrNull();

		AnalysisItemSet[] analysisItemSets = manager.getAnalysisItemSets();
		for(int i = 0; i < analysisItemSets.length; i++)
			{
			AnalysisItemSet original = analysisItemSets[i];
			AnalysisItemSet copy = original.copy();
			analysisItemSetList.add(copy);
			analysisItemSetMap.put(copy, original);
			if(defaultAnalysisItemSet == original)
				{
				defaultAnalysisItemSet = copy;
				}
			if(dynamicAnalysisItemSet == original)
				{
				dynamicAnalysisItemSet = copy;
				}
			}
		refreshActiveAnalysisItemSets();
		Collections.sort(analysisItemSetList, AnalysisItemSet.SORT_BY_NAME);
		}

	/**
	 * Load the entire contents of this set list from the specified XML file.
	 */
	protected void loadContents(File file, AnalysisItemSetImporter importer) throws IOException, XMLException
		{
		loadContents(file.getPath(), importer, XMLDocument.fromFile(file));
		}

	/**
	 * Load the entire contents of this set list from the specified XML
	 * resource.
	 */
	protected void loadContents(URL url, AnalysisItemSetImporter importer) throws IOException, XMLException
		{
		loadContents(url.toExternalForm(), importer, XMLDocument.fromURL(url));
		}

	/**
	 * Load the entire contents of this set list from the specified XML
	 * document.
	 */
	protected void loadContents(String sourcePath, AnalysisItemSetImporter importer, XMLDocument doc)
		{
		loadContents(sourcePath, importer, doc.getPrimaryElement());
		}

	/**
	 * Load the entire contents of this set list from the specified XML element.
	 */
	protected void loadContents(String sourcePath, AnalysisItemSetImporter importer, XMLElement primaryElem)
		{
		analysisItemSetList = new ArrayList();
		analysisItemSetMap = new HashMap();
		defaultAnalysisItemSet = null;
		dynamicAnalysisItemSet = null;

		if(primaryElem != null)
			{
			// Two layouts are read: a bare list element, or the settings, plugin, category,
			// xmlfile wrapper that asPreferenceXML writes. Inside the wrapper, either plugin id is
			// accepted and every matching list element is appended to the same list.
			if(primaryElem.getTagName().equals(importer.getAnalysisItemSetListTag()))
				{
				loadContents(sourcePath, importer, primaryElem.getChildren());
				}
			else if(primaryElem.getTagName().equals("settings"))
				{
				XMLNode[] pluginNodes = primaryElem.getChildren();
				for(int i = 0; i < pluginNodes.length; i++)
					{
					if(pluginNodes[i] instanceof XMLElement)
						{
						XMLElement pluginElem = (XMLElement)pluginNodes[i];
						if(pluginElem.getTagName().equals("plugin"))
							{
							String pluginId = pluginElem.getValue("id", "");
							if(pluginId.equals("com.lanrivia.assist.eclipse")
									|| pluginId.equals("com.lanrivia.assist.eclipse.analysis"))
								{
								XMLNode[] categoryNodes = pluginElem.getChildren();
								for(int j = 0; j < categoryNodes.length; j++)
									{
									if(categoryNodes[j] instanceof XMLElement)
										{
										XMLElement categoryElem = (XMLElement)categoryNodes[j];
										if(categoryElem.getTagName().equals("category")
												&& categoryElem.getValue("id", "")
														.equals(importer.getCategoryTagValue()))
											{
											XMLNode[] fileNodes = categoryElem.getChildren();
											for(int k = 0; k < fileNodes.length; k++)
												{
												if(fileNodes[k] instanceof XMLElement)
													{
													XMLElement fileElem = (XMLElement)fileNodes[k];
													if(fileElem.getTagName().equals("xmlfile")
															&& fileElem.getValue("id", "")
																	.equals(importer.getXMLFileTagValue()))
														{
														XMLNode[] childNodes = fileElem.getChildren();
														for(int index = 0; index < childNodes.length; index++)
															{
															if(childNodes[index] instanceof XMLElement)
																{
																XMLElement childElem = (XMLElement)childNodes[index];
																if(childElem.getTagName().equals(
																		importer.getAnalysisItemSetListTag()))
																	{
																	loadContents(sourcePath, importer, childElem
																			.getChildren());
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		// The fallback default is the first set in document order, chosen before the sort.
		if(defaultAnalysisItemSet == null && analysisItemSetList.size() > 0)
			{
			defaultAnalysisItemSet = (AnalysisItemSet)analysisItemSetList.get(0);
			}
		refreshActiveAnalysisItemSets();
		// Sorting restores the name order that the binary search in addAnalysisItemSets depends
		// on.
		Collections.sort(analysisItemSetList, AnalysisItemSet.SORT_BY_NAME);
		}

	/**
	 * Load the entire contents of this set list from the specified array of XML
	 * children.
	 */
	protected void loadContents(String sourcePath, AnalysisItemSetImporter importer, XMLNode[] children)
		{
		// This is reset on every call, so when a settings document holds several list elements,
		// only force tags in the last one count.
		forceDefault = false;

		for(int i = 0; i < children.length; i++)
			{
			XMLNode node = children[i];
			if(node instanceof XMLElement)
				{
				final XMLElement eachElem = (XMLElement)node;
				if(importer.canImportAnalysisItemSet(eachElem))
					{
					try
						{
						// The accessor lets the importer look up other sets by name among those
						// already loaded from this document. An element that appears later cannot
						// be found this way.
						AnalysisItemSet set = importer.fromXML(eachElem, new AnalysisItemSetAccessor()
							{
								public AnalysisItemSet getAnalysisItemSet(String name)
									{
									int count = analysisItemSetList.size();
									for(int i = 0; i < count; i++)
										{
										AnalysisItemSet set = (AnalysisItemSet)analysisItemSetList.get(i);
										if(set.getName().equals(name)) { return set; }
										}
									return null;
									}
							});
						analysisItemSetList.add(set);

						// If several elements carry the default attribute, the last one becomes
						// the default, while the tagged default keeps the first.
						if(eachElem.getBooleanValue(importer.getDefaultSetAttributeName(), false))
							{
							defaultAnalysisItemSet = set;
							if(taggedDefaultAnalysisItemSet == null)
								{
								taggedDefaultAnalysisItemSet = set;
								}
							}

						// A force-default element always becomes the tagged default and turns on
						// forceDefault, which makes the save to the manager use it as the default.
						if(eachElem.getBooleanValue(importer.getForceDefaultSetAttributeName(), false))
							{
							taggedDefaultAnalysisItemSet = set;
							forceDefault = true;
							}

						if(eachElem.getBooleanValue(importer.getDynamicSetAttributeName(), false))
							{
							dynamicAnalysisItemSet = set;
							}
						}
					catch(Exception exception)
						{
						// An element that fails to import is logged and skipped, and the remaining
						// elements still load.
						Logger.log("Failed to load analysis item set from " + sourcePath, exception);
						}
					}
				}
			}
		refreshActiveAnalysisItemSets();
		}

	/**
	 * Save the entire contents of this set list into the given analysis
	 * manager.
	 */
	public void saveToAnalysisManager(AnalysisManager manager)
		{
		// The manager receives the revised copies, not the working copies. Later edits here reach
		// it only on the next save.
		manager.setAnalysisItemSets(getRevisedAnalysisItemSets(), getRevisedDefaultAnalysisItemSet(),
			getRevisedDynamicAnalysisItemSetOrNull());
		}

	/**
	 * Save the entire contents of this set list into the given XML file.
	 */
	public void saveToSimpleFile(File file, AnalysisItemSetImporter importer, boolean saveLockedSets)
			throws IOException
		{
		XMLDocument doc = new XMLDocument();
		doc.addChild(asSimpleXML(importer, saveLockedSets, false));
		doc.saveToFile(file);
		}

	/** Answer the XML representation of this analysis item set list. */
	public XMLElement asPreferenceXML(AnalysisItemSetImporter importer)
		{
		return asPreferenceXML(importer, false, false);
		}

	/** Answer the XML representation of this analysis item set list. */
	public XMLElement asPreferenceXML(AnalysisItemSetImporter importer, boolean saveLockedSets, boolean forceDefault)
		{
		// The wrapper built here follows the path loadContents walks: settings, plugin, category,
		// xmlfile, then the list element.
		String codeProVersion = PluginUtilities.getVersion("com.lanrivia.assist.eclipse.core").toString();
		XMLElement primaryElem = new XMLElement("settings");
		primaryElem.setValue("id", "workspace");
		primaryElem.setValue("codepro_version", codeProVersion);
		primaryElem.setValue("platform_id", CodeProCorePlugin.getIDEIdentifier());

		XMLElement pluginElem = new XMLElement("plugin");
		pluginElem.setValue("id", "com.lanrivia.assist.eclipse.analysis");
		pluginElem.setValue("version", codeProVersion);

		XMLElement categoryElem = new XMLElement("category");
		categoryElem.setValue("id", importer.getCategoryTagValue());

		XMLElement fileElem = new XMLElement("xmlfile");
		fileElem.setValue("id", importer.getXMLFileTagValue());
		fileElem.addChild(asSimpleXML(importer, saveLockedSets, forceDefault));
		categoryElem.addChild(fileElem);
		pluginElem.addChild(categoryElem);
		primaryElem.addChild(SettingsUtils.newSaveComment("\t"));
		primaryElem.addChild(pluginElem);
		return primaryElem;
		}

	/** Answer the XML representation of this analysis item set list. */
	public XMLElement asSimpleXML(AnalysisItemSetImporter importer)
		{
		return asSimpleXML(importer, false, false);
		}

	/** Answer the XML representation of this analysis item set list. */
	public XMLElement asSimpleXML(AnalysisItemSetImporter importer, boolean saveAll, boolean forceDefault)
		{
		// Sort items to make sure any derived sets are exported after their parents
		List exportList 			= sortForExport(analysisItemSetList);	
		XMLElement parent 								= new XMLElement(importer.getAnalysisItemSetListTag());
		int numSets 									= exportList.size();
		for(int i = 0; i < numSets; i++)
			{
			XMLElement elem;
			AnalysisItemSet analysisItemSet = (AnalysisItemSet)exportList.get(i);
			// A set is written in full when saving everything, when it is not from a plugin, or
			// when it is modifiable. Any other set gets only its structure element, and only when
			// that element carries state: inactive, default or dynamic.
			boolean saveWhole = saveAll || analysisItemSet.isFromPlugin() == false || analysisItemSet.isModifiable();
			if(saveWhole)
				{
				try
					{
					elem = analysisItemSet.toXML();
					if(elem != null)
						{
						if(analysisItemSet == defaultAnalysisItemSet)
							{
							elem.setValue(importer.getDefaultSetAttributeName(), true);
							}
						if(analysisItemSet == dynamicAnalysisItemSet)
							{
							elem.setValue(importer.getDynamicSetAttributeName(), true);
							}
						// With forceDefault, the force attribute goes on the default set, or on
						// the only set when there is just one.
						if(forceDefault && (numSets == 1 || analysisItemSet == defaultAnalysisItemSet))
							{
							elem.setValue(importer.getForceDefaultSetAttributeName(), true);
							}
						parent.addChild(elem);
						}
					}
				catch(Exception e)
					{
					Logger.log("Failed to translate analysis item set to XML: "
							+ (analysisItemSet != null ? analysisItemSet.getName() : "null"), e);
					}
				}
			// This is checked outside the try, so a full save whose toXML failed or answered null
			// writes nothing for that set.
			if(!saveWhole)
				{
				elem = analysisItemSet.createXMLStructure();
				if(analysisItemSet == defaultAnalysisItemSet)
					{
					elem.setValue(importer.getDefaultSetAttributeName(), true);
					}
				if(analysisItemSet == dynamicAnalysisItemSet)
					{
					elem.setValue(importer.getDynamicSetAttributeName(), true);
					}
				if(forceDefault && (numSets == 1 || analysisItemSet == defaultAnalysisItemSet))
					{
					elem.setValue(importer.getForceDefaultSetAttributeName(), true);
					}
				if(analysisItemSet.isActive() == false || (analysisItemSet == defaultAnalysisItemSet)
						|| (analysisItemSet == dynamicAnalysisItemSet))
					{
					parent.addChild(elem);
					}
				}
			}
		return parent;
		}

	/** Answer the element in the given collection with the specified name. */
	public static AnalysisItemSet getAnalysisItemSetNamed(Collection analysisItemSets, String analysisItemSetName)
		{
		// Marks are stripped before comparing, so a displayed name like "Base *" finds the set
		// "Base".
		String name = removeMarksFromName(analysisItemSetName);
		Iterator iter = analysisItemSets.iterator();
		while(iter.hasNext())
			{
			AnalysisItemSet analysisItemSet = (AnalysisItemSet)iter.next();
			if(analysisItemSet.getName().equals(name))
				{
				return analysisItemSet;
				}
			}
		return null;
		}

	/**
	 * Answer the name for this set, with marks added for locked sets, inactive
	 * sets, and the default set.
	 */
	public String addMarksToName(AnalysisItemSet analysisItemSet)
		{
		// Marks are appended in a fixed order, so a locked, inactive default set "Base" shows as
		// "Base (locked) * -". The default is tested with equals here, not with ==.
		StringBuffer markedName = new StringBuffer(analysisItemSet.getName());
		if(analysisItemSet.isModifiable() == false)
			{
			markedName.append(LOCKED_MARK);
			}
		if(analysisItemSet.equals(getDefaultAnalysisItemSet()))
			{
			markedName.append(DEFAULT_MARK);
			}
		if(analysisItemSet.isActive() == false)
			{
			markedName.append(INACTIVE_MARK);
			}
		return markedName.toString();
		}

	/**
	 * Answer the name for this set, with marks removed for locked sets,
	 * inactive sets, and the default set.
	 */
	public static String removeMarksFromName(String analysisItemSetName)
		{
		// Each suffix is removed at most once, checked in the reverse of the order addMarksToName
		// appends them: inactive, then default, then locked. For example, "Base * -" becomes "Base".
		String unmarkedName = analysisItemSetName;
		if(unmarkedName.endsWith(INACTIVE_MARK))
			{
			unmarkedName = unmarkedName.substring(0, unmarkedName.length() - INACTIVE_MARK.length());
			}
		if(unmarkedName.endsWith(DEFAULT_MARK))
			{
			unmarkedName = unmarkedName.substring(0, unmarkedName.length() - DEFAULT_MARK.length());
			}
		if(unmarkedName.endsWith(LOCKED_MARK))
			{
			unmarkedName = unmarkedName.substring(0, unmarkedName.length() - LOCKED_MARK.length());
			}
		return unmarkedName;
		}

	protected AnalysisItemSet[] getRevisedAnalysisItemSets()
		{
		int count = analysisItemSetList.size();
		AnalysisItemSet[] result = new AnalysisItemSet[count];
		for(int i = 0; i < count; i++)
			{
			result[i] = getRevisedAnalysisItemSet((AnalysisItemSet)analysisItemSetList.get(i));
			}
		makeDerivedSetsConsistent(result);
		return result;
		}

	protected AnalysisItemSet getRevisedDefaultAnalysisItemSet()
		{
		// A forced default from XML is answered as loaded, without going through the revised
		// copies.
		if(forceDefault)
			{
			return taggedDefaultAnalysisItemSet;
			}
		else
			{
			return getRevisedAnalysisItemSet(defaultAnalysisItemSet);
			}
		}

	protected AnalysisItemSet getRevisedDynamicAnalysisItemSetOrNull()
		{
		return dynamicAnalysisItemSet != null ? getRevisedAnalysisItemSet(dynamicAnalysisItemSet) : null;
		}

	// Answers the set that leaves this list, keyed by its working copy. A fresh copy is made the
	// first time and whenever the working copy has changed since the last call. The change flag is
	// then cleared, so an unchanged set reuses the same revised instance. Once made, the revised
	// copy replaces the original as the map's value.
	protected AnalysisItemSet getRevisedAnalysisItemSet(AnalysisItemSet copy)
		{
		AnalysisItemSet revised = (AnalysisItemSet)analysisItemSetMap.get(copy);
		if(copy.hasChanged() || revised == null)
			{
			revised = copy.copy();
			analysisItemSetMap.put(copy, revised);
			copy.markHasNotChanged();
			}
		return revised;
		}

	// Revised copies may still point at parents outside this array, so each derived set is rebound
	// by name to the parent in the same array. If two sets share a name, the later one wins. A
	// missing parent is logged and the old reference is kept.
	private void makeDerivedSetsConsistent(AnalysisItemSet[] sets)
		{
		int count = sets.length;
		HashMap map = new HashMap(count);
		for(int i = 0; i < count; i++)
			{
			AnalysisItemSet set = sets[i];
			map.put(set.getName(), set);
			}
		for(int i = 0; i < count; i++)
			{
			AnalysisItemSet set = sets[i];
			if(set instanceof DerivedAnalysisItemSet)
				{
				DerivedAnalysisItemSet deriver = (DerivedAnalysisItemSet)set;
				AnalysisItemSet parent = (AnalysisItemSet)map.get(deriver.getParent().getName());
				if(parent == null)
					{
					Logger.log("Derived rule set \"" + set.getName() + "\" references undefined parent set \""
							+ deriver.getParent().getName() + "\"");
					}
				else
					{
					deriver.setParent(parent);
					}
				}
			}
		}

	/** Rebuild the sorted list of active analysis item sets. */
	protected void refreshActiveAnalysisItemSets()
		{
		// The active list is rebuilt from the full list each time, so it matches the current flags
		// and membership.
		activeAnalysisItemSetList = new ArrayList();
		Iterator sets = analysisItemSetList.iterator();
		while(sets.hasNext())
			{
			AnalysisItemSet set = (AnalysisItemSet)sets.next();
			if(set.isActive())
				{
				activeAnalysisItemSetList.add(set);
				}
			}
		Collections.sort(activeAnalysisItemSetList, AnalysisItemSet.SORT_BY_NAME);
		}

	public boolean shouldForceDefault()
		{
		return forceDefault;
		}
	
	/** Answer the analysis set list with derived sets after the parent set. */
	private List sortForExport(List analysisItemSets)
		{
		// First pass:
		//    Process so derived sets that have parents in the list can be added.
		//    If a derived set has a parent that is not yet in the sorted list, then add 
		//    derived set to separate list to process later.
		int count 										= analysisItemSets.size();
		// Parents must be written before their derived sets, because the loader resolves a set
		// only among those read so far. The first pass matches a parent with equals and later
		// passes match it by name. Passes repeat until one adds nothing, so a derived set whose
		// parent is never placed is left out of the result.
		ArrayList sortedList 			= new ArrayList(count);
		ArrayList derivedSetList 	= new ArrayList();
		for(int i = 0; i < count; i++)
			{
			AnalysisItemSet set = (AnalysisItemSet)analysisItemSets.get(i);
			if(set instanceof DerivedAnalysisItemSet)
				{
				AnalysisItemSet parent = ((DerivedAnalysisItemSet)set).getParent();
				if(sortedList.contains(parent))
					{
					sortedList.add(set);
					}
				else
					{
					derivedSetList.add(set);
					}
				}
			else
				{
				sortedList.add(set);
				}
			}

		// Process each previous derived sets from first pass, that are still in derived 
		// list, to see if we can add them to the sorted list
		boolean setsAdded = true;
		while(setsAdded && !derivedSetList.isEmpty())
			{
			setsAdded = addDerivedSets(sortedList, derivedSetList);
			}
		
		return sortedList;
		}

	private boolean addDerivedSets(ArrayList sortedList, ArrayList derivedSetList)
		{
		boolean setsAdded = false;
		int count = derivedSetList.size();
		// Walking backwards lets remove(i) run without shifting entries not yet visited. A set
		// visited before its parent in the same pass waits for the next pass.
		for(int i = count - 1; i >= 0; i--)
			{
			AnalysisItemSet set = (AnalysisItemSet)derivedSetList.get(i);
			AnalysisItemSet parent = ((DerivedAnalysisItemSet)set).getParent();
			if(contains(sortedList, parent))
				{
				sortedList.add(set);
				derivedSetList.remove(i);
				setsAdded = true;
				}
			}
		return setsAdded;
		}

	private boolean contains(ArrayList sortedList, AnalysisItemSet parent)
		{
		int count = sortedList.size();
		for(int i = 0; i < count; i++)
			{
			AnalysisItemSet set = (AnalysisItemSet)sortedList.get(i);
			if(set.getName().equals(parent.getName()))
				{
				return true;
				}
			}
		return false;
		}
	
	}
