/*
 * Supplies a structured viewer's rows by casting the input to an AnalysisItemSetList and returning
 * all of its analysis item sets. It holds no state, so input changes and disposal need no work.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.preferences;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSetList;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

//////////////////////////////////////////////////////////////////////////////
/**
 * This class is the content provider for viewers of an analysis item set list.
 */
public class AnalysisItemSetListContentProvider implements IStructuredContentProvider
{
//////////////////////////////////////////////////////////////////////////////
/**
 * Creates a new AnalysisItemSetListContentProvider.
 */
	public AnalysisItemSetListContentProvider() {
		super();
	}

//////////////////////////////////////////////////////////////////////////////
/**
 * {@inheritDoc}
 */
	public Object[] getElements (Object inputElement) {
		// Any input that is not an AnalysisItemSetList fails here with a ClassCastException.
		AnalysisItemSetList auditRuleSets = (AnalysisItemSetList) inputElement;
		return auditRuleSets.getAllAnalysisItemSets();
	}

//////////////////////////////////////////////////////////////////////////////
/**
 * {@inheritDoc}
 */
	public void inputChanged (final Viewer viewer,
														final Object oldInput,
														final Object newInput) {
	}
	
//////////////////////////////////////////////////////////////////////////////
/**
 * {@inheritDoc}
 */
	public void dispose() {
	}
	
}
