/*
 * A result set viewer that also exposes its JFace tree viewer.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.view.resultsets;

import org.eclipse.jface.viewers.TreeViewer;

public interface ResultSetTreeViewer extends ResultSetsViewer {

  TreeViewer getTreeViewer();

}
