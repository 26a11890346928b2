package com.lanrivia.eclipse.analysis.similarcode.ui.view.actions;

import com.lanrivia.eclipse.analysis.similarcode.ui.view.SimilarCodeView;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.resultsets.ResultSetTreeViewer;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.actions.OpenFileAction;

/**
 * Various action objects applied to the Similar Code View tree.
 */
public class MainActionGroup extends SimilarCodeActionGroup {
	
	private OpenFileAction openFileAction;
	private OpenActionGroup openGroup;
	private GoToMatchAction goToMatchAction;

	
	public MainActionGroup(ResultSetTreeViewer view) {
		super(view);
		makeActions();
		makeSubGroups();
	}
	
	
	protected void makeActions() {
		// The view must be a ResultSetTreeViewer, or this cast fails.
		goToMatchAction = new GoToMatchAction((ResultSetTreeViewer) view);
		
	}
	
	
	private void makeSubGroups() {
		openGroup = new OpenActionGroup((ResultSetTreeViewer)view);
		openFileAction = new OpenFileAction(view.getSite().getPage());
	}
	
	
	
	/**
	 * @see ActionGroup#fillContextMenu(IMenuManager)
	 */
	public void fillContextMenu(IMenuManager menu) {
		menu.add(new Separator());
		
		// <OpenActionGroup> ----------------------------------------
		{
			// openFileAction is not a tree selection listener. It is refreshed here with the
			// current selection each time the menu is built.
			menu.add(openFileAction);
			
			IStructuredSelection selection = 
				(IStructuredSelection)((ResultSetTreeViewer)view)
				.getTreeViewer().getSelection();
			openFileAction.selectionChanged(selection);
			
			// The open group reads its selection from this context in its own fillContextMenu.
			ActionContext context = new ActionContext(selection);
			openGroup.setContext(context);
			openGroup.fillContextMenu(menu);
			// Named separators give other menu contributions a place after the open actions.
			menu.add(new Separator("additions"));
			menu.add(new Separator("additions-end"));
		}
		// </OpenActionGroup> ---------------------------------------
		
		
		if (super.view instanceof SimilarCodeView) {

			{
				// Offered only when the view is a SimilarCodeView, which supplies the result set
				// and the shell. A new instance is built for each menu.
				GenerateReportAction action = new GenerateReportAction();
				action.setText("Generate Report");
				action.setView((SimilarCodeView)super.view);
				menu.add(action);
			}

		}
	}
	
	
	public void handleKeyPressed(KeyEvent event) {
		
	}
	
	
	/**
	 * Runs the first enabled of: go to match, open file, the open group's default.
	 */
	public void runDefaultAction(IStructuredSelection selection) {
		// Priority: go to match, then open file, then the open group's default. openFileAction is
		// refreshed with the given selection before its enablement is checked.
		if (goToMatchAction.isEnabled()) {
			goToMatchAction.run();
			return;
		}
		openFileAction.selectionChanged(selection);
		if (openFileAction.isEnabled()) {
			openFileAction.run();
			return;
		}
		
		openGroup.runDefaultAction(selection);
	}
}
