package com.lanrivia.eclipse.deadcode.ui.utils;

import org.eclipse.jface.viewers.StructuredViewer;

/**
 * Connects a {@link FilterControl} to the viewer whose items it selects and to the labels it
 * decorates.
 */
public abstract class AbstractEnumeratedValueSelector
{
	public abstract void addDecorator(IRichTextDecorator decorator);

	public abstract void removeDecorator(IRichTextDecorator decorator);

	public abstract StructuredViewer getViewer();
}
