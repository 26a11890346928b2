/*
 * Connects a search field to the viewer of an AbstractEnumeratedValueSelector. Each edit turns the
 * text into a trimmed, lower-case pattern. A non-empty pattern installs both a viewer filter and a
 * label decorator that colours the matches. The filter keeps non-members, members whose name
 * contains the pattern, and types with any matching member nested inside, found by recursion.
 * Typing has no effect on a viewer until setSelector has been called.
 */
package com.lanrivia.eclipse.deadcode.ui.utils;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IParent;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A filter bar: members whose name does not contain the typed text (ignoring case) are hidden,
 * types stay while one of their members matches, and the matching text is highlighted.
 */
public class FilterControl
{
	public static final String HIGHLIGHT_COLOR = "com.lanrivia.deadcode.filterMatch";

	private Text text;
	private AbstractEnumeratedValueSelector selector;
	/**
	 * Kept trimmed and lower-case by setPattern; the empty string means no filtering.
	 */
	private String pattern = "";

	private final IRichTextDecorator highlighter = new IRichTextDecorator()
	{
		public StyledString decorateRichText(StyledString label)
		{
			String string = label.getString().toLowerCase();
			StyledString.Style style = new StyledString.Style(null, HIGHLIGHT_COLOR);
			// Searches the lower-cased label, so case is ignored. Each search resumes after the
			// previous match, so pattern "aa" in "aaa" colours only 0 to 2. The length check stops
			// an empty pattern from looping forever at index 0.
			for (int index = string.indexOf(pattern); pattern.length() > 0 && index >= 0; index = string.indexOf(pattern, index + pattern.length()))
				label.colorize(index, pattern.length(), style);
			return label;
		}
	};

	private final ViewerFilter filter = new ViewerFilter()
	{
		public boolean select(Viewer viewer, Object parentElement, Object element)
		{
			return !(element instanceof IMember) || matches((IJavaElement) element);
		}
	};

	public void createControl(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);
		new Label(composite, SWT.NONE).setText("Filter:");
		text = new Text(composite, SWT.SINGLE | SWT.BORDER | SWT.SEARCH | SWT.ICON_CANCEL);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		text.addModifyListener(event -> setPattern(text.getText()));
	}

	public void setSelector(AbstractEnumeratedValueSelector selector)
	{
		this.selector = selector;
	}

	void setPattern(String newPattern)
	{
		pattern = newPattern.trim().toLowerCase();
		// Without a selector the pattern is only stored.
		if (selector == null)
			return;
		// Both are removed first so that repeated edits never install them twice.
		selector.removeDecorator(highlighter);
		selector.getViewer().removeFilter(filter);
		// Adding a filter makes the viewer refresh, so only the cleared case refreshes explicitly,
		// to redraw the labels without highlights.
		if (pattern.length() > 0)
		{
			selector.addDecorator(highlighter);
			selector.getViewer().addFilter(filter);
		}
		else
			selector.getViewer().refresh();
	}

	private boolean matches(IJavaElement element)
	{
		if (element.getElementName().toLowerCase().contains(pattern))
			return true;
		try
		{
			if (element instanceof IType)
			{
				IJavaElement[] children = ((IParent) element).getChildren();
				for (int i = 0; i < children.length; i++)
					if (matches(children[i]))
						return true;
			}
		}
		catch (JavaModelException exception)
		{
			// A type whose children cannot be read stays visible.
			return true;
		}
		return false;
	}
}
