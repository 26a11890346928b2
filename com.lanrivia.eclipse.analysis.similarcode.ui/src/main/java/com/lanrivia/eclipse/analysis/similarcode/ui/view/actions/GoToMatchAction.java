/*
 * An action that opens a preview editor for the match behind the first selected tree element. It
 * listens to the viewer's selection, resolves the element to a match through the tree's
 * SimilarCodeBaseContentProvider, and enables itself only when a match is found. run hands that
 * match and the viewer's current result set to SimilarCodeUIFacade.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.view.actions;

import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeMatch;
import com.lanrivia.eclipse.analysis.similarcode.ui.SimilarCodeUIFacade;
import com.lanrivia.eclipse.analysis.similarcode.ui.internal.SCAnalyzerUIPlugin;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.SimilarCodeBaseContentProvider;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.resultsets.ResultSetTreeViewer;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Opens the match currently selected in the results tree
 * in a preview editor.
 */
public class GoToMatchAction
	extends Action
	implements ISelectionChangedListener {


	private static final String TITLE = "Go To Match";
	private final ResultSetTreeViewer view;
	
	private SimilarCodeMatch match;

	
	public GoToMatchAction(ResultSetTreeViewer view) {
		super(TITLE);
		this.view = view;
		
		setToolTipText(TITLE);
		setImageDescriptor(SCAnalyzerUIPlugin.
			getImageDescriptor("elcl16/gotoobj_tsk.gif"));
		
		view.getTreeViewer().addSelectionChangedListener(this);
		// The selection present at construction is read here, so enablement is already correct
		// before the first selection event arrives.
		setSelection((IStructuredSelection) view.getTreeViewer().getSelection());
		
	}


	public void run() {
		if (!isEnabled())
			return;
		else if (match != null) {
			SimilarCodeUIFacade.openPreviewEditor(
			    view.getSite().getPage(), match, view.getCurrentResultSet(),1);
			
		}
		
	}
	
	public void  selectionChanged(SelectionChangedEvent event) {
		setSelection((IStructuredSelection) event.getSelection());
	}
	
	
	/**
	 * An empty selection gives a null element, and the content provider decides whether any
	 * element maps to a match. A null match disables the action. The tree's content provider must
	 * be a SimilarCodeBaseContentProvider, or the cast fails.
	 */
	private void setSelection(IStructuredSelection selection) {
		
		Object element = selection.getFirstElement();
		
		SimilarCodeBaseContentProvider cp =
		    (SimilarCodeBaseContentProvider)view.getTreeViewer().getContentProvider();
		
		match = cp.getMatchFromTreeSelection(element);
		setEnabled(match != null);
		
	}
	

}
