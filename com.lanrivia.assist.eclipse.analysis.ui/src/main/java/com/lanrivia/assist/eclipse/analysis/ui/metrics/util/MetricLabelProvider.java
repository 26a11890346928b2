/*
 * Supplies labels for metric items: an AnalysisItem shows its name, any other element shows a
 * fixed placeholder text, and no element gets an image.
 */
package com.lanrivia.assist.eclipse.analysis.ui.metrics.util;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class MetricLabelProvider extends LabelProvider {

	public MetricLabelProvider() {
		super();
	}

	public Image getImage(Object element) {
		return null;
	}

	public String getText(Object element) {
		if (element instanceof AnalysisItem) {
			return ((AnalysisItem)element).getName();
		}
		return "<not a metric>";
	}
}
