package com.lanrivia.assist.eclipse.analysis.engine.core;

import com.lanrivia.assist.eclipse.core.util.PrintStringWriter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A <code>AnalysisItemGroup</code> allows for a categorization of AnalysisItems into groups.
 * Instances of <code>AnalysisItemGroup</code> are typically created by an {@link AnalysisManager AnalysisManager}.
 *
 */
public class AnalysisItemGroup
{
	/** An empty array of analysis item groups of exactly zero elements.*/
	public static final AnalysisItemGroup[] EMPTY_ARRAY = new AnalysisItemGroup[0];
	
	/** A Comparator that sorts <code>AnalysisItemGroup</code>s by name, ascending. */
	public static final Comparator SORT_BY_NAME =
		new Comparator() {
			// Case is ignored, so "Alpha" and "alpha" compare as equal. getName never returns
			// null, so no null check is needed here.
			public int compare(Object obj1, Object obj2) {
				String name1 = ((AnalysisItemGroup)obj1).getName();
				String name2 = ((AnalysisItemGroup)obj2).getName();
				return name1.compareToIgnoreCase(name2);
			}
		};

	/** A {@link Comparator Comparator} that sorts <code>AnalysisItemGroup</code>s by long name, ascending. */
	public static final Comparator SORT_BY_LONG_NAME =
		new Comparator() {
			// A parent sorts before its children because its long name is a prefix of theirs:
			// "Java" comes before "Java - Style".
			public int compare(Object obj1, Object obj2) {
				String name1 = ((AnalysisItemGroup)obj1).getLongName();
				String name2 = ((AnalysisItemGroup)obj2).getLongName();
				return name1.compareToIgnoreCase(name2);
			}
		};

	/** The descriptor representing this analysis item group. */ 
	private AnalysisItemGroupDescriptor descriptor;

	/** The parent analysis item group. */
	private AnalysisItemGroup parent;
	
	/** The list of sub analysis item groups. */
	private ArrayList subgroups;
	
	/** The list of analysis items contained within this analysis item group. */
	private ArrayList analysisItems = new ArrayList();

	/**
	 * Create a new <code>AnalysisItemGroup</code> using the specified descriptor.
	 * 
	 * @param groupDescriptor the descriptor from which to obtain the name and description (not <code>null</code>)
	 */
	public AnalysisItemGroup(AnalysisItemGroupDescriptor groupDescriptor) {
		// The descriptor is stored as given. Every getter reads through it, so a null descriptor
		// fails on first use rather than here.
		descriptor = groupDescriptor;
	}
	
	/** 
	 * Get the descriptor.  Note that the descriptor values
	 * should only be used for initialization purposes;
	 * call the methods on this object to retrieveName, description, and other details.
	 * 
	 * @return The descriptor, not <code>null</code>.
	 */
	public AnalysisItemGroupDescriptor getDescriptor() {
		return descriptor;
	}

	/**
	 * Get the unique identifier for this group.
	 */
	public String getIdentifier() {
		return descriptor.getIdentifier();
	}

	/**
	 * Get the name.  The name may be displayed as a label in a table of analysis items.
	 *
	 * @return a human-readable name (not <code>null</code>)
	 */
	public String getName() {
		String name = descriptor.getName();
		if (name == null)
			return "<unknown>";
		else
			return name;
	}
	
	/**
	 * Get the long name.  This method is different from {@link #getName() getName} in that
	 * this long name includes the name of other group passed in the parent chain.
	 *
	 * @return a human-readable long name (not <code>null</code>)
	 */
	public String getLongName() {
		// Parent names are prepended one level at a time. For example, "Naming" under "Style"
		// under "Java" gives "Java - Style - Naming". The loop relies on the parent chain ending
		// in a group with no parent.
		String longName = getName();
		AnalysisItemGroup parent = getParent();
		while(parent != null) {
			longName = parent.getName() + " - " + longName; //$NON-NLS-1$
			parent = parent.getParent();
		}
		return longName;
	}

	/**
	 * Get the description.  The description may be displayed as a tooltip in a table of analysis items.
	 *
	 * @return a human-readable description (not <code>null</code>)
	 */
	public String getDescription() {
		// Falls back to the name, so a tooltip always shows at least the group name.
		String description = descriptor.getDescription();
		if (description == null)
			return getName();
		else
			return description;
	}
	
	/**
	 * Get the parent to this <code>AnalysisItemGroup</code>, if any.
	 * 
	 * @return the parent group, may be <code>null</code>
	 */
	public AnalysisItemGroup getParent() {
		return parent;
	}

	/**
	 * Set the parent <code>AnalysisItemGroup</code>.  This group is removed from its old parent, and
	 * the {@link AnalysisItemGroup#addSubgroup(AnalysisItemGroup) addSubgroup} method is
	 * invoked on the new parent group.  Clients should use this method to properly establish bi-directional
	 * relationships between groups.
	 * 
	 * @param parent the parent, may be <code>null</code>
	 */
	public void setParent(AnalysisItemGroup parent) {
		// The group is removed from its old parent before the field changes, so it is never listed
		// under two parents. Setting the same parent again removes it and re-adds it at the end of
		// that parent's list. Passing null only detaches it.
		if (this.parent != null)
			this.parent.removeSubgroup(this);
		this.parent = parent;
		if (this.parent != null)
			this.parent.addSubgroup(this);
	}

	/**
	 * Get the top most parent <code>AnalysisItemGroup</code> for this <code>AnalysisItemGroup</code>.
	 * (not <code>null</code>)
	 * 
	 * @return the top most group (not <code>null</code>)
	 */
	public AnalysisItemGroup getRoot() {
		// Recurses once per level of the parent chain.
		if (parent == null)
			return this;
		else
			return parent.getRoot();
	}
	
	/**
	 * Get all the sub <code>AnalysisItemGroup</code>s for this group.  If there are no subgroups, then
	 * this method returns an empty array and not <code>null</code>.
	 * 
	 * @return the subgroups, not <code>null</code>
	 */
	public AnalysisItemGroup[] getAnalysisItemGroups() {
		// The subgroup list is created only on the first addSubgroup, so null means no subgroup
		// was ever added. The shared zero-length array is returned in that case.
		if (subgroups == null)
			return EMPTY_ARRAY;
		else
			return (AnalysisItemGroup[]) subgroups.toArray(new AnalysisItemGroup[subgroups.size()]);
	}
	
	/**
	 * Get all the <code>AnalysisItem</code>s contained within this <code>AnalysisItemGroup</code>.
	 * If there are no analysis items, an empty array is returned and not <code>null</code>.
	 * This method will not return analysis items contained in any sub <code>AnalysisItemGroup</code>s.
	 */
	public AnalysisItem[] getAnalysisItems() {
		// A new array is built on each call, so callers cannot change this group's list through
		// it.
		return (AnalysisItem[]) analysisItems.toArray(new AnalysisItem[analysisItems.size()]);
	}
	
	/**
	 * Get all the <code>AnalysisItem</code>s contained within this <code>AnalysisItemGroup</code>.
	 * If there are no analysis items, an empty array is returned and not <code>null</code>.
	 * This method will return analysis items found in all sub <code>AnalysisItemGroups</code> as well as this group.
	 */
	public AnalysisItem[] getAllAnalysisItems() {
		// Duplicates are not removed. An item added to both a group and one of its subgroups
		// appears twice.
		List allAnalysisItems = new ArrayList();
		getAllAnalysisItems(allAnalysisItems);
		return (AnalysisItem[]) allAnalysisItems.toArray(new AnalysisItem[allAnalysisItems.size()]);
	}

	/**
	 * Add the specified <code>AnalysisItem</code> to this group.
	 * 
	 * @param analysisItem the analysis item to add (not <code>null</code>)
	 */
	public void addAnalysisItem(AnalysisItem analysisItem) {
		analysisItems.add(analysisItem);
	}

	/**
	 * Indicates if this <code>AnalysisItemGroup</code> has children that are visible.  
	 */
	public boolean hasVisibleChildren()
	{
		// First check each analysis Item
		for(int i=0; i<analysisItems.size(); i++) {
			// Direct items are checked before subgroups, and the search stops at the first visible
			// item. A group whose subgroups hold nothing visible reports false.
			if (((AnalysisItem)analysisItems.get(i)).isVisible())
				return true;
		}
		
		// Then check the subgroups
		if(subgroups != null) {
			for(int i=0; i<subgroups.size(); i++) {
				if(((AnalysisItemGroup)subgroups.get(i)).hasVisibleChildren())
					return true;
			}
			return false;
		}
		
		return false;
	}
	
	/**
	 * Return a string representing this group.  This is intended for debugging information only.
	 */
	public String toString() {
		PrintStringWriter writer = new PrintStringWriter();
		printOn(writer, 0);
		return writer.toString();
	}

	/**
	 * Add another <code>AnalysisItemGroup</code> as a subgroup to this #AnalysisItemGroup.
	 * 
	 * @param subgroup the subgroup (not <code>null</code>)
	 */
	protected void addSubgroup(AnalysisItemGroup subgroup) {
		// There is no duplicate check, so adding the same group twice lists it twice. This does
		// not set the subgroup's parent field; setParent keeps both sides in step.
		if (subgroups == null)
			subgroups = new ArrayList();
		subgroups.add(subgroup);
	}
	
	/**
	 * Remove another <code>AnalysisItemGroup</code> from the list of subgroups.
	 * 
	 * @param subgroup the subgroup (not <code>null</code>)
	 */
	protected void removeSubgroup(AnalysisItemGroup subgroup) {
		if (subgroups != null) {
			// ArrayList.remove(Object) removes the first equal element; a group not in the list is
			// a no-op.
			subgroups.remove(subgroup);
		}
	}

	/**
	 * Get all the <code>AnalysisItem</code>s contained within this <code>AnalysisItemGroup</code>.
	 * This method will return analysis items found in all sub groups as well as this group.  Found
	 * Analysis Items will be added to the passed list provided.
	 */
	private void getAllAnalysisItems(List allAnalysisItems) {
		// Depth-first order: this group's items, then each subgroup's items in list order.
		allAnalysisItems.addAll(analysisItems);
		if (subgroups != null) {
			for (int i=0, length=subgroups.size(); i < length; i++) {
				AnalysisItemGroup group = (AnalysisItemGroup) subgroups.get(i);
				group.getAllAnalysisItems(allAnalysisItems);
			}
		}
	}


	/**
	 * Print a representation of this group to the specified writer.
	 * 
	 * @param writer The writer to print on
	 * @param depth The current depth of the group in the chain of groups (for indenting)
	 */
	private void printOn(PrintStringWriter writer, int depth) {
		// Indents three spaces per level, so depth 2 gives six spaces.
		writer.printMultiple(depth, "   ");
		writer.print(getName());
		writer.print(" (");
		writer.print(getIdentifier());
		writer.println(')');
		AnalysisItemGroup[] subgroups = getAnalysisItemGroups();
		for (int i = 0; i < subgroups.length; i++) {
			subgroups[i].printOn(writer, depth + 1);
		}
	}

}
