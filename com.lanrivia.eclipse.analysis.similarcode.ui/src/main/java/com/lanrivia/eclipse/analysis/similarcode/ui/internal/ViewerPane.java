package com.lanrivia.eclipse.analysis.similarcode.ui.internal;

import org.eclipse.compare.CompareViewerPane;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A pane with a title line and a tool bar above its content, whose title line can be coloured to
 * draw attention to it.
 */
public class ViewerPane extends CompareViewerPane {

	public ViewerPane(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Colours the title line; null restores the default colour.
	 */
	public void setColor(Color background, Color foreground) {
		Control title = getTopLeft();
		if (title != null && !title.isDisposed()) {
			title.setBackground(background);
			title.setForeground(foreground);
		}
	}
}
