package com.lanrivia.assist.eclipse.core.ui.layout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * Lays out the pages of a tab folder: the folder is as large as its largest page, and every page
 * fills the client area.
 */
public class TabFolderLayout extends Layout
{
	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache)
	{
		if (wHint != SWT.DEFAULT && hHint != SWT.DEFAULT)
			return new Point(wHint, hHint);
		Control[] children = composite.getChildren();
		int maxWidth = 0;
		int maxHeight = 0;
		for (int i = 0; i < children.length; i++) {
			Point size = children[i].computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
			maxWidth = Math.max(maxWidth, size.x);
			maxHeight = Math.max(maxHeight, size.y);
		}
		return new Point(wHint != SWT.DEFAULT ? wHint : maxWidth, hHint != SWT.DEFAULT ? hHint : maxHeight);
	}

	protected void layout(Composite composite, boolean flushCache)
	{
		Rectangle area = composite.getClientArea();
		Control[] children = composite.getChildren();
		for (int i = 0; i < children.length; i++)
			children[i].setBounds(area);
	}
}
