/*
 * Replaces a viewer's plain label provider with a DelegatingStyledCellLabelProvider wrapped around
 * it. Text comes from the provider's rich label, converted to JFace form, when it is an
 * IRichLabelProvider, and from its plain text otherwise. Image, listeners, label properties and
 * disposal pass straight through. After the normal paint, an IOwnerDrawProvider may draw over the
 * item.
 */
package com.lanrivia.eclipse.deadcode.ui.utils;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Event;

/**
 * Makes a viewer draw the styled labels of its {@link IRichLabelProvider} and the extra painting
 * of its {@link IOwnerDrawProvider}.
 */
public final class ColoredViewersManager
{
	private ColoredViewersManager()
	{
	}

	/**
	 * Wraps the label provider the viewer has now; call it after setting that provider.
	 */
	public static void install(StructuredViewer viewer)
	{
		// The viewer's provider must already be an ILabelProvider. It is captured here because the
		// next line replaces it on the viewer.
		final ILabelProvider labels = (ILabelProvider) viewer.getLabelProvider();
		viewer.setLabelProvider(new DelegatingStyledCellLabelProvider(new DelegatingStyledCellLabelProvider.IStyledLabelProvider()
		{
			public org.eclipse.jface.viewers.StyledString getStyledText(Object element)
			{
				if (labels instanceof IRichLabelProvider)
					return ((IRichLabelProvider) labels).getRichTextLabel(element).toJFace();
				return new org.eclipse.jface.viewers.StyledString(labels.getText(element));
			}

			public Image getImage(Object element)
			{
				return labels.getImage(element);
			}

			public void addListener(ILabelProviderListener listener)
			{
				labels.addListener(listener);
			}

			public void removeListener(ILabelProviderListener listener)
			{
				labels.removeListener(listener);
			}

			public boolean isLabelProperty(Object element, String property)
			{
				return labels.isLabelProperty(element, property);
			}

			public void dispose()
			{
				labels.dispose();
			}
		})
		{
			protected void paint(Event event, Object element)
			{
				// The label is drawn first so the extra painting lands on top of it.
				super.paint(event, element);
				if (labels instanceof IOwnerDrawProvider)
					((IOwnerDrawProvider) labels).extraPaint(element, event);
			}
		});
	}
}
