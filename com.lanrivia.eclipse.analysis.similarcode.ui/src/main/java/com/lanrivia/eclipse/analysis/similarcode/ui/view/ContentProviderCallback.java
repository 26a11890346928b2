package com.lanrivia.eclipse.analysis.similarcode.ui.view;

/**
 * What a tree content provider of the Similar Code view asks of its owner.
 */
public interface ContentProviderCallback extends ResultSetPresentationProvider {
}
