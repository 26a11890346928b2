package com.lanrivia.eclipse.deadcode.ui.utils;

import org.eclipse.swt.widgets.Event;

/**
 * A label provider that paints over an item after its label is drawn.
 */
public interface IOwnerDrawProvider
{
	void extraPaint(Object element, Event event);
}
