/*
 * Wraps the tree and list label providers so that the label of any element recorded as an entry
 * point shows a reason in parentheses. Callers add or remove elements in one of two sets through
 * the four marking methods. They can also supply DescribedEntryPoints, whose reasons take priority
 * over a default text. They call refresh so that viewers ask for the labels again. The wrapping
 * providers are built before the superclass constructor runs and linked back to the group after
 * it, so until then a label is the plain wrapped text.
 */
package com.lanrivia.eclipse.deadcode.ui;

import com.lanrivia.eclipse.analysis.deadcode.DescribedEntryPoints;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.jdt.internal.ui.jarpackager.CheckboxTreeAndListGroup;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * A checkable tree with a checkable list of the members of the selected tree item. Elements found
 * as implicit (framework) or dynamic (main method, test) entry points are named so in their labels,
 * with the reason given by the finders.
 */
public class CheckboxTreeAndTableGroup extends CheckboxTreeAndListGroup
{
	/**
	 * Membership uses element equality, and one element can sit in both sets.
	 */
	private final Set implicitEntryPoints = new HashSet();
	private final Set dynamicEntryPoints = new HashSet();
	/**
	 * The empty default means getMark falls back to its default text until setDescriptions is
	 * called.
	 */
	private Collection descriptions = Collections.EMPTY_LIST;
	private final MarkingLabelProvider treeLabels;
	private final MarkingLabelProvider listLabels;

	public CheckboxTreeAndTableGroup(Composite parent, Object rootObject, ITreeContentProvider treeContentProvider,
			ILabelProvider treeLabelProvider, IStructuredContentProvider listContentProvider,
			ILabelProvider listLabelProvider, int style, int width, int height)
	{
		// The providers are wrapped here and passed through the private constructor, so the same
		// wrapper objects reach both the superclass and the fields.
		this(parent, rootObject, treeContentProvider, new MarkingLabelProvider(treeLabelProvider), listContentProvider,
			new MarkingLabelProvider(listLabelProvider), style, width, height);
	}

	private CheckboxTreeAndTableGroup(Composite parent, Object rootObject, ITreeContentProvider treeContentProvider,
			MarkingLabelProvider treeLabels, IStructuredContentProvider listContentProvider,
			MarkingLabelProvider listLabels, int style, int width, int height)
	{
		super(parent, rootObject, treeContentProvider, treeLabels, listContentProvider, listLabels, style, width, height);
		this.treeLabels = treeLabels;
		this.listLabels = listLabels;
		// This link can only be made after the super call. Until it is set, getText returns the
		// unwrapped label.
		treeLabels.group = this;
		listLabels.group = this;
	}

	/**
	 * The tree items that are checked with all their contents.
	 */
	public Set getCheckedItems()
	{
		return getWhiteCheckedTreeItems();
	}

	/**
	 * Marking does not update the viewers. Calling this afterwards makes both of them fetch every
	 * label again.
	 */
	public void refresh()
	{
		treeLabels.changed();
		listLabels.changed();
	}

	/**
	 * @param describedEntryPoints the {@link DescribedEntryPoints} whose reasons the labels show
	 */
	public void setDescriptions(Collection describedEntryPoints)
	{
		// The collection is kept as given, and its order matters because the first
		// DescribedEntryPoints that claims an element supplies the reason.
		descriptions = describedEntryPoints;
	}

	/**
	 * The list and tree variants of each kind share one set, so they differ only in name.
	 */
	public void setListItemIsImplicitEntryPoint(Object element, boolean isEntryPoint)
	{
		mark(implicitEntryPoints, element, isEntryPoint);
	}

	public void treeItemIsImplicitEntryPoint(Object element, boolean isEntryPoint)
	{
		mark(implicitEntryPoints, element, isEntryPoint);
	}

	public void setListItemIsDynamicEntryPoint(Object element, boolean isEntryPoint)
	{
		mark(dynamicEntryPoints, element, isEntryPoint);
	}

	public void treeItemIsDynamicEntryPoint(Object element, boolean isEntryPoint)
	{
		mark(dynamicEntryPoints, element, isEntryPoint);
	}

	private static void mark(Set set, Object element, boolean isEntryPoint)
	{
		if (isEntryPoint)
			set.add(element);
		else
			set.remove(element);
	}

	/**
	 * Returns null for an unmarked element. Otherwise it returns the first matching reason, or a
	 * default text: an element only in the dynamic set with no matching description gets "entry
	 * point", and one in the implicit set gets "implicit entry point".
	 */
	String getMark(Object element)
	{
		if (!implicitEntryPoints.contains(element) && !dynamicEntryPoints.contains(element))
			return null;
		for (Iterator iterator = descriptions.iterator(); iterator.hasNext();)
		{
			DescribedEntryPoints points = (DescribedEntryPoints) iterator.next();
			if (points.isEntryPoint(element))
				return points.getReason(element);
		}
		return implicitEntryPoints.contains(element) ? "implicit entry point" : "entry point";
	}

	private static class MarkingLabelProvider extends LabelProvider
	{
		private final ILabelProvider labels;
		CheckboxTreeAndTableGroup group;

		MarkingLabelProvider(ILabelProvider labels)
		{
			this.labels = labels;
		}

		public String getText(Object element)
		{
			String mark = group == null ? null : group.getMark(element);
			// For example, a wrapped text "Foo" with mark "test" becomes "Foo (test)".
			return mark == null ? labels.getText(element) : labels.getText(element) + " (" + mark + ")";
		}

		public Image getImage(Object element)
		{
			return labels.getImage(element);
		}

		void changed()
		{
			// An event that names no elements tells the viewers to refresh all labels.
			fireLabelProviderChanged(new LabelProviderChangedEvent(this));
		}

		public void dispose()
		{
			// Disposing the wrapper also disposes the wrapped provider, so the group takes
			// ownership of the providers passed to its constructor.
			labels.dispose();
			super.dispose();
		}
	}
}
