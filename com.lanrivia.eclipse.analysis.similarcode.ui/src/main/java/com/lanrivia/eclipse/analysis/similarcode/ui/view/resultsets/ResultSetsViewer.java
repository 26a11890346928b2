/*
 * A current result set provider that also exposes its workbench part site, from which the history
 * drop-down takes its shell.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.view.resultsets;

import com.lanrivia.eclipse.analysis.similarcode.core.CurrentResultSetProvider;

import org.eclipse.ui.IWorkbenchPartSite;

public interface ResultSetsViewer extends CurrentResultSetProvider {
  
  IWorkbenchPartSite getSite();

}
