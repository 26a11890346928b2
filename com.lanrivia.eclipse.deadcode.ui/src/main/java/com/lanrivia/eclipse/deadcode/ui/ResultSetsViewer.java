package com.lanrivia.eclipse.deadcode.ui;

import com.lanrivia.eclipse.analysis.deadcode.history.CurrentResultSetProvider;

import org.eclipse.ui.IWorkbenchPartSite;

/**
 * A view that shows one of the stored dead code result sets at a time.
 */
public interface ResultSetsViewer extends CurrentResultSetProvider
{
	IWorkbenchPartSite getSite();
}
