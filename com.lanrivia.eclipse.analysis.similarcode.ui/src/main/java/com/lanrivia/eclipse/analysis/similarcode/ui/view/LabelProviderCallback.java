package com.lanrivia.eclipse.analysis.similarcode.ui.view;

/**
 * What a tree label provider of the Similar Code view asks of its owner.
 */
public interface LabelProviderCallback extends ResultSetPresentationProvider, VisibleCountsProviderProvider {
}
