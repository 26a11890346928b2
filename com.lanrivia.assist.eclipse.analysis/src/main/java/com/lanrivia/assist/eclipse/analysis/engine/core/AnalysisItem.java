package com.lanrivia.assist.eclipse.analysis.engine.core;

import com.lanrivia.assist.eclipse.analysis.engine.merge.MergeStrategy;

import java.util.Comparator;

/**
 * The interface that must be implemented by all of the classes that define items that are usable within the analysis
 * framework.
 */
public interface AnalysisItem {

	/**
	 * A Comparator that sorts objects using only the name of the analysis item in alphabetical order. If used with
	 * classes that are not analysis items, the results are undefined.
	 */
	public static final Comparator SORT_BY_NAME = new Comparator() {
		/**
		 * Compare two analysis items.
		 * @param firstItem the first object being compared
		 * @param secondItem the second object being compared
		 * @return a negative value if the first item should appear before the second, 0 if the order does not matter,
		 * and a positive value if the second item should appear before the first
		 */
		public int compare(Object firstItem, Object secondItem) {
			// Casts without checking, so any non-item argument throws ClassCastException, and a
			// null name throws NullPointerException.
			String firstName = ((AnalysisItem) firstItem).getName();
			String secondName = ((AnalysisItem) secondItem).getName();
			// Case is ignored, so names differing only in case compare as equal, and their
			// relative order then depends on the sort that uses this comparator.
			return firstName.compareToIgnoreCase(secondName);
		}
	};

	/**
	 * A Comparator that sorts objects first by their category and then by the name of the analysis item in
	 * alphabetical order. If used with classes that are not analysis items, the results are undefined.
	 */
	public static final Comparator SORT_BY_CATEGORY_THEN_NAME = new Comparator() {
		/**
		 * Compare two analysis items.
		 * @param first the first object being compared
		 * @param second the second object being compared
		 * @return a negative value if the first item should appear before the second, 0 if the order does not matter,
		 * and a positive value if the second item should appear before the first
		 */
		public int compare(Object first, Object second) {
			AnalysisItem firstItem = (AnalysisItem) first;
			AnalysisItem secondItem = (AnalysisItem) second;
			// Either group may be null for an item outside any group; handling that is left to
			// SORT_BY_LONG_NAME.
			AnalysisItemGroup firstCategory = firstItem.getAnalysisItemGroup();
			AnalysisItemGroup secondCategory = secondItem.getAnalysisItemGroup();
			// Category order dominates, so items in different groups never interleave by name.
			int categoryOrder = AnalysisItemGroup.SORT_BY_LONG_NAME.compare(firstCategory, secondCategory);
			if(categoryOrder != 0) {
				return categoryOrder;
			}
			// Names only break ties between items in the same category, with case ignored as in
			// SORT_BY_NAME.
			String firstName = firstItem.getName();
			String secondName = secondItem.getName();
			return firstName.compareToIgnoreCase(secondName);
		}
	};

	/**
	 * Return the analysis item set that contains the analysis item.
	 * @return the analysis item set that contains the analysis item
	 */
	public AnalysisItemSet getAnalysisItemSet();

	/**
	 * Set the analysis item set that contains the analysis item.
	 * @param set the analysis item set that contains the analysis item
	 */
	public void setAnalysisItemSet(AnalysisItemSet set);

	/**
	 * Return the descriptor that knows how to create the analysis item.
	 * @return the descriptor that knows how to create the analysis item
	 */
	public AnalysisItemDescriptor getDescriptor();

	/**
	 * Set the descriptor that knows how how to create the analysis item.
	 * @param descriptor the descriptor that knows how how to create the analysis item
	 */
	public void setDescriptor(AnalysisItemDescriptor descriptor);

	/**
	 * Return the index that uniquely identifies the analysis item within the analysis item set in which it is defined.
	 * @return the index that uniquely identifies the analysis item
	 */
	public int getIndex();

	/**
	 * Return the name of the item. This name is displayed when the item is shown as part of a collection of items
	 * (such as on the columns of a table view and in the checklist of analysis items shown in the dialog in which
	 * analysis items are enabled).
	 * @return the name of the item
	 */
	public String getName();

	/**
	 * Return the short name of the item. This name is displayed when the item is shown where there is a limited amount
	 * of space.
	 * @return the short name of the item
	 */
	public String getShortName();

	/**
	 * Return the long name of the item. This name is displayed when the analysis item must be described but the
	 * description is not itself constrained by space limitations.
	 * @return the long name of the item
	 */
	public String getLongName();

	/**
	 * Return the description of the item. This description is presented in tool tip windows when mousing over the
	 * container of the item and in the rule that is presented when the item is generated as a rule by the item.
	 * @return the description of the item
	 */
	public String getDescription();

	/**
	 * Return the unique identifier for the analysis item group in which the analysis item is nested, or
	 * <code>null</code> if the analysis item is not nested in an analysis item group.
	 *
	 * @return the unique identifier for the analysis item group in which the analysis item is nested
	 * @see #getAnalysisItemGroup()
	 */
	public String getGroupIdentifier();

	/**
	 * Return the unique identifiers for the analysis item groups in which the analysis item is nested. Returns an empty
	 * array if the analysis item is not nested in an analysis item group.
	 *
	 * @return the unique identifiers for the analysis item groups in which the analysis item is nested
	 * @see #getAnalysisItemGroups()
	 */
	public String[] getGroupIdentifiers();

	/**
	 * Return the analysis item group in which the analysis item is nested. Returns <code>null</code> if the analysis
	 * item is not nested in an analysis item group.
	 *
	 * @return the analysis item group in which the analysis item is nested
	 * @see #getGroupIdentifier()
	 */
	public AnalysisItemGroup getAnalysisItemGroup();

	/**
	 * Return the analysis item groups in which the analysis item is nested. Returns an empty array if the analysis
	 * item is not nested in an analysis item group.
	 *
	 * @return the analysis item groups in which the analysis item is nested
	 * @see #getGroupIdentifiers()
	 */
	public AnalysisItemGroup[] getAnalysisItemGroups();

	/**
	 * Return the name of the class that knows how to create an editor for configuring the analysis item.
	 * @return the name of the class that knows how to create an editor for configuring the analysis item
	 */
	public String getEditorClassName();

	/**
	 * Return the unique identifier used to access the preference state associated with this analysis item, or
	 * <code>null</code> if the analysis item is not associated with any preference state.
	 * <p>
	 * The use of this preference is optional, but the same preference identifier must not be used by more than one
	 * analysis item or a conflict will occur and the results will be incorrect.
	 * @return the name of the preference identifier used for this analysis item
	 */
	public String getPreferenceIdentifier();

	/**
	 * Return <code>true</code> if the analysis item should be visible to the user.
	 * @return <code>true</code> if the analysis item should be visible to the user
	 */
	public boolean isVisible();

	/**
	 * Return <code>true</code> if the analysis item is currently to be used.
	 * @return <code>true</code> if the analysis item is currently to be used
	 */
	public boolean isEnabled();

	/**
	 * Return <code>true</code> if the analysis item is to be enabled by default.
	 * @return <code>true</code> if the analysis item is to be enabled by default.
	 */
	public boolean isEnabledByDefault();

	/**
	 * Set whether the item is to be currently to be used.
	 * @param newState <code>true</code> if the item is to be currently to be used
	 */
	public void setEnabled(boolean newState);

	/**
	 * Return <code>true</code> if the item was modified after the given date.
	 * @param date the date to be compared against the modification date
	 * @return <code>true</code> if the item was modified after the given date
	 */
	public boolean modifiedAfter(long date);

	/**
	 * Return the merge strategy in effect for the given preference suffix.
	 *
	 * @param configurationParameterId configuration parameter identifier to find the merge strategy for
	 * @return the merge strategy in effect for the given configuration parameter identifier
	 * @see MergeStrategy#NO_STRATEGY
	 */
	public MergeStrategy getMergeStrategyFor(String configurationParameterId);

	/**
	 * Return <code>true</code> if the analysis item can be appropriately applied to resources of the given type.
	 * @param targetType the type of analysis target on which the analysis item can be applied
	 * @return <code>true</code> if the analysis item can be appropriately applied to resources of the given type
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType);

  	/**
	 * Return <code>true</code> if the analysis item can be appropriately applied to the given target.
	 * @param target the target to which the analysis item can be applied
	 * @return <code>true</code> if the analysis item can be appropriately applied to the given target
	 */
	public boolean isAppropriateFor(AnalysisTarget target);

	/**
	 * Ask the receiver to create that appropriate analysis assistants in the given context.
	 *
	 * @param context the context in which the assistants are created
	 */
	public void createAnalysisAssistants(AnalysisContext context);

	/**
	 * Return the analyzer that will process the targets defined by the analysis item set once analysis assistants
	 * have been created.
	 *
	 * @param context the context in which the analysis items were created
	 * @return the analyzer that will process the targets defined by the analysis item set
	 */
	public Analyzer createAnalyzer(AnalysisContext context);

}
