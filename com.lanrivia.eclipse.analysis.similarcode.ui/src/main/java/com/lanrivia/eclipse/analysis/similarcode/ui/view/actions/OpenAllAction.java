/*
 * An action that opens an editor on the resource of each sequence in the match behind the first
 * selected tree element. Like GoToMatchAction, it follows the tree selection: it resolves the
 * element through the SimilarCodeBaseContentProvider and enables itself only when a match exists.
 * run feeds each sequence's resource, in array order, to one OpenFileAction.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.view.actions;

import com.lanrivia.cpminer.database.CPMinerSequence;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeMatch;
import com.lanrivia.eclipse.analysis.similarcode.database.SCSequence;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.SimilarCodeBaseContentProvider;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.resultsets.ResultSetTreeViewer;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.actions.OpenFileAction;

/**
 * Opens an editor for the resource of every sequence of the selected match.
 */
public class OpenAllAction extends Action implements ISelectionChangedListener {

	private static final String TITLE = "Open All";
	private SimilarCodeMatch match;
	private final ResultSetTreeViewer view;

	
	
	public OpenAllAction(ResultSetTreeViewer view) {
		super(TITLE);
		setToolTipText(TITLE);
		
		this.view = view;
		view.getTreeViewer().addSelectionChangedListener(this);
		// Initial enablement follows the selection present at construction.
		setSelection((IStructuredSelection) view.getTreeViewer().getSelection());
	}


	public void run() {
		{
			if (!isEnabled())
				return;
			else if (match != null) {
				CPMinerSequence[] sequences = match.getSequences();
				// One OpenFileAction is reused. Its selection is replaced with a single resource
				// before each run, so every sequence opens its own resource.
				OpenFileAction openFileAction = new OpenFileAction(view.getSite().getPage());
				for(int i =0; i<sequences.length;i++)
				{
					
					// Each sequence must be an SCSequence at run time. Otherwise a
					// ClassCastException ends the loop, and resources opened earlier stay open.
					SCSequence sequence = (SCSequence) (Object) sequences[i];
					IResource resource = sequence.getSequenceSource().getResource();
					openFileAction.selectionChanged(new StructuredSelection(resource));
					openFileAction.run();	
				}
				return;
			}
		}
	}
	
	public void  selectionChanged(SelectionChangedEvent event) {
		setSelection((IStructuredSelection) event.getSelection());
	}
	
	
	private void setSelection(IStructuredSelection selection) {
		
		Object element = selection.getFirstElement();
		
		SimilarCodeBaseContentProvider cp =
		    (SimilarCodeBaseContentProvider)view.getTreeViewer().getContentProvider();
		
		// A null match, including one from an empty selection, disables the action.
		match = cp.getMatchFromTreeSelection(element);
		setEnabled(match != null);
		
	}
	

}
