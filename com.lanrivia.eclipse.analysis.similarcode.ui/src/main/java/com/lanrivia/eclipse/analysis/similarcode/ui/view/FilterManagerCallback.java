package com.lanrivia.eclipse.analysis.similarcode.ui.view;

import org.eclipse.jface.viewers.TreeViewer;

/**
 * What the filter manager and its filters ask of the view they filter.
 */
public interface FilterManagerCallback extends VisibleCountsProviderProvider {

	public TreeViewer getTreeViewer();

	public SimilarCodeBaseLabelProvider getLabelProvider();
}
