package com.lanrivia.assist.eclipse.preferences;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

class TraceOptionsLabelProvider extends LabelProvider implements
		ITableLabelProvider {
	/**
	 * Returns the label text for the column.
	 */
	public String getColumnText(Object element, int columnIndex) {
		// Every column shows the same text, and for a TraceOption that text is only the key, never
		// the value.
		if (element instanceof TraceOption) {
			return ((TraceOption) element).getKey();
		} else if (element != null) {
			return element.toString();
		} else {
			return "<null>";
		}
	}

	/**
	 * Returns the label image for the column.
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		// No column has an image.
		return null;
	}
}
