/*
 * Static entry points that tie the plug-in's UI together: opening and finding the SimilarCode
 * view, opening or reusing compare editors for a match, exporting and importing result sets
 * through file dialogs, opening the search page and starting an analysis. The workbench work in
 * openSimilarCodeView and runAnalysis runs directly on the UI thread and is otherwise queued to it
 * with asyncExec. Editors and the view are found by scanning the page's references for fixed part
 * ids.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui;

import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeMatch;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultSet;
import com.lanrivia.eclipse.analysis.similarcode.external.ImportingException;
import com.lanrivia.eclipse.analysis.similarcode.external.ImportingResult;
import com.lanrivia.eclipse.analysis.similarcode.external.SimilarCodeExternalizingFacade;
import com.lanrivia.eclipse.analysis.similarcode.requests.SimilarCodeRequest;
import com.lanrivia.eclipse.analysis.similarcode.ui.action.FindSimilarCodeJob;
import com.lanrivia.eclipse.analysis.similarcode.ui.editors.SCCompareEditorInput;
import com.lanrivia.eclipse.analysis.similarcode.ui.editors.SimilarCodeEditor;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.SimilarCodeView;

import java.io.File;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;

public class SimilarCodeUIFacade {

	/**
	 * Bit flags for the action argument of openPreviewEditor that may be combined: OPEN_PREVIEW
	 * allows reusing a reusable editor, OPEN_ACTIVATE activates instead of only bringing to top; 3
	 * asks for both.
	 */
	public final static int OPEN_PREVIEW = 1;
	public final static int OPEN_ACTIVATE = 2;
	
	/**
	 * A null page means the active page of the active window. A PartInitException from showView is
	 * reported in an error dialog.
	 */
	public static void openSimilarCodeView(final IWorkbenchPage page){
		Runnable initQueriesIDE = new Runnable(){
			public void run(){
				IWorkbenchPage thePage = page;
				try {
					if(thePage == null)
						thePage
							= PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					thePage.showView(
						"com.lanrivia.eclipse.analysis.similarCodeView");
				} catch (PartInitException e) {
					MessageDialog.openError(
						thePage.getWorkbenchWindow().getShell(),
						"Cannot open the SimilarCode view", e.getMessage());
				}
			}
		};
		// Display.getCurrent() is null off the UI thread, so the runnable runs inline only on the
		// default display's thread and is otherwise queued there, in which case this method
		// returns before the view opens.
		if(Display.getCurrent() == Display.getDefault()) {
			initQueriesIDE.run();
		} else{
			Display.getDefault().asyncExec(initQueriesIDE);
		}
	}

	
	public static void refreshSimilarCodeLocations(
		SimilarCodeResultSet resultSet,
		IWorkbenchPage page)
	{
		// Reruns the request stored in the result set instead of reusing its stored locations, and
		// passes no action.
		SimilarCodeRequest request = resultSet.getRequest();
		runAnalysis(request, page, null);
	}
	
	public static String SEARCH_PAGE_ID = "com.lanrivia.eclipse.analysis.similarcode.searchPage";
	
	/**
	 * Resolution order: an editor already showing this exact match wins, then, with OPEN_PREVIEW,
	 * the first reusable editor takes the new input, and only then is a new editor opened.
	 */
	public static void openPreviewEditor(
		IWorkbenchPage page,
		SimilarCodeMatch similarCodeMatch,
		SimilarCodeResultSet resultSet,
		int action)
	{
		SimilarCodeEditor cmp = findCompareEditor(page, similarCodeMatch);
		if(cmp != null) { // no need to open duplicate one
			activateOrBringToTop(page, cmp, action);
			return;
		}
		
		SCCompareEditorInput input = new SCCompareEditorInput(similarCodeMatch, resultSet);
		
		if((action & OPEN_PREVIEW) != 0) {
			cmp = findPreviewEditor(page);
			if(cmp != null){ // reuse an existing reusable editor
				cmp.setInput(input);
				activateOrBringToTop(page, cmp, action);
				return;
			}
		}
		
		try {
			// The third argument decides activation, so without OPEN_ACTIVATE the new editor is
			// opened without being activated.
			IEditorPart ied = page.openEditor(
				input,
				"com.lanrivia.eclipse.analysis.similarcode.SimilarCodeEditor",
				(action & OPEN_ACTIVATE) != 0);
			if(ied instanceof SimilarCodeEditor){
				cmp = (SimilarCodeEditor) ied;
				// Every newly opened editor is marked reusable, so a later OPEN_PREVIEW request
				// may replace its input.
				cmp.setReusable(true);
			}
		} catch (PartInitException e) {
			MessageDialog.openError(
				page.getWorkbenchWindow().getShell(),
				"Cannot open the SimilarCode compare editor", e.getMessage());
			return;
		}
	}
	
	private static void activateOrBringToTop(IWorkbenchPage page, EditorPart cmp, int action){
		if((action & OPEN_ACTIVATE) != 0){
			page.activate(cmp);
		} else{
			page.bringToTop(cmp);
		}
	}
	
	/**
	 * Looks up for the compare editor associated with the match.
	 * @param match
	 * @return the editor or <code>null</code> if not available.
	 */
	public static SimilarCodeEditor findCompareEditor(
		IWorkbenchPage page,
		SimilarCodeMatch match)
	{
		IEditorReference[] refs = page.getEditorReferences();
		for (int i = 0; i < refs.length; i++) {
			IEditorReference rref = refs[i];
			if("com.lanrivia.eclipse.analysis.similarcode.SimilarCodeEditor".equals(rref.getId())){
				
				// getEditor(false) does not restore editors that are not yet instantiated, so such
				// editors are passed over.
				IEditorPart ed = rref.getEditor(false);
				if(ed instanceof SimilarCodeEditor){ // just to be sure
					SimilarCodeEditor cmp = (SimilarCodeEditor) ed;
					SCCompareEditorInput saInput = (SCCompareEditorInput) cmp.getEditorInput();
					// Matches are compared by identity, so an equal but distinct match object gets
					// its own editor.
					if(saInput.getMatch() == match)
						return cmp;
				}
			}
		}
		return null;
	}
	
	/**
	 * Looks up for the first reusable compare editor.
	 * @return the editor or <code>null</code> if not available.
	 */
	public static SimilarCodeEditor findPreviewEditor(IWorkbenchPage page) {
		IEditorReference[] refs = page.getEditorReferences();
		for (int i = 0; i < refs.length; i++) {
			IEditorReference rref = refs[i];
			if("com.lanrivia.eclipse.analysis.similarcode.SimilarCodeEditor".equals(rref.getId())){
			
				IEditorPart ed = rref.getEditor(false);
				if(ed instanceof SimilarCodeEditor){ // just to be sure
					SimilarCodeEditor cmp = (SimilarCodeEditor) ed;
					if(cmp.isReusable())
						return cmp;
				}
			}
		}
		return null;
	
	}
	
	/**
	 * Looks up for the SimilarCodeView view.
	 * @param page to look up in. Can be <code>null</code> to find current page.
	 * @return the view or <code>null</code> if not available.
	 */
	public static SimilarCodeView findSimilarCodeView(
		IWorkbenchPage page, 
		boolean restore)
	{
		if(page == null)
			page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	
		IViewReference[] refs = page.getViewReferences();
		for (int i = 0; i < refs.length; i++) {
			IViewReference rref = refs[i];
			if("com.lanrivia.eclipse.analysis.similarCodeView".equals(rref.getId())){
			
				// With restore true a view that is only referenced is instantiated; with false
				// such a view yields null.
				IViewPart vp = rref.getView(restore);
				if(vp instanceof SimilarCodeView) { // just to be sure
					return (SimilarCodeView) vp;
				}
			}
		}
		return null;
	
	}
	
	public static void exportResultSetWithUI(SimilarCodeResultSet resultSet, Shell parentShell){

		FileDialog dialog = new FileDialog(parentShell, SWT.SAVE);
		dialog.setText("Export Result Set");
		// The suggested file name is the result set's storage-based description with a
		// .similarcode suffix.
		dialog.setFileName(resultSet.getActualStorageBasedDescription()
			+ "." + "similarcode");
		dialog.setFilterExtensions(new String[]{"*.similarcode"});
		dialog.setFilterNames(new String[]{"SimilarCode Result Sets (*.similarcode)"});
		String result = dialog.open();
		// open returns null when the dialog is cancelled, and then nothing is exported.
		if(result != null) {
			SimilarCodeExternalizingFacade.exportResultSet(resultSet, new File(result));
		}
	}

	/**
	 * Returns null when the user cancels the file dialog or declines the problems dialog; an
	 * ImportingException from the import itself reaches the caller.
	 */
	public static SimilarCodeResultSet importResultSetWithUI(Shell parentShell) throws ImportingException {
		FileDialog dialog = new FileDialog(parentShell, SWT.OPEN);
		dialog.setText("Import Result Set");
		dialog.setFilterExtensions(new String[]{"*.similarcode"});
		dialog.setFilterNames(new String[]{"SimilarCode Result Sets (*.similarcode)"});
		String result = dialog.open();
		if(result != null) {
		
			ImportingResult iResult
				= SimilarCodeExternalizingFacade.importResultSet(new File(result));
			// Problems do not stop the import by themselves; the user decides in
			// ImportProblemsDialog, and any answer but OK drops the result.
			if(iResult.hasProblems()){
				ImportProblemsDialog pDialog = new ImportProblemsDialog(parentShell, iResult);
				if(pDialog.open() != IDialogConstants.OK_ID) {
					return null; // discarded by the user
				}
			}
			return iResult.getResultSet();
		} else{
			return null;
		}
	}

	public static void openSimilarCodeSearchPage(IWorkbenchWindow window){
		NewSearchUI.openSearchDialog(window, SEARCH_PAGE_ID);
	}

	public static void runAnalysis(final SimilarCodeRequest request, final IWorkbenchPage page, IAction action)
	{
		Runnable initQueriesIDE = new Runnable(){
			public void run(){
				
				// Both calls run synchronously here on the UI thread and accept a null page as the
				// active page, so the view is open and restored before the job is scheduled.
				openSimilarCodeView(page);
				findSimilarCodeView(page, true);
				FindSimilarCodeJob job = new FindSimilarCodeJob(request);
				// The job is only scheduled; the analysis runs later under the Jobs framework and
				// this method does not wait for it.
				job.schedule();
			}
		};
		// Same UI-thread dispatch as in openSimilarCodeView.
		if(Display.getCurrent() == Display.getDefault()) {
			initQueriesIDE.run();
		} else{
			Display.getDefault().asyncExec(initQueriesIDE);
		}
	}

}
