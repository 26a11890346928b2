package com.lanrivia.assist.eclipse.core.ui;

import com.lanrivia.eclipse.debug.Logger;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Finds and opens editors.
 */
public class EditorUtil
{
	/**
	 * @return the active editor of the active workbench window, or <code>null</code>
	 */
	public static IEditorPart getActiveEditor()
	{
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null)
			return null;
		IWorkbenchPage page = window.getActivePage();
		return page == null ? null : page.getActiveEditor();
	}

	/**
	 * Opens the element, a Java element or a file, in its editor and reveals it.
	 *
	 * @return the editor, or <code>null</code> when it could not be opened
	 */
	public static IEditorPart showInEditor(Object element)
	{
		try {
			if (element instanceof IJavaElement) {
				IEditorPart editor = JavaUI.openInEditor((IJavaElement) element);
				if (editor != null)
					JavaUI.revealInEditor(editor, (IJavaElement) element);
				return editor;
			}
			if (element instanceof IFile)
				return IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), (IFile) element);
		} catch (Exception e) {
			Logger.log("Unable to open an editor on " + element, e); //$NON-NLS-1$
		}
		return null;
	}

	/**
	 * Opens the element in its editor and answers the editor's action with the given id.
	 *
	 * @return the action, or <code>null</code> when there is no such editor or action
	 */
	public static IAction getActionForEditorOf(IJavaElement element, String actionId)
	{
		IEditorPart editor = showInEditor(element);
		if (!(editor instanceof ITextEditor))
			return null;
		return ((ITextEditor) editor).getAction(actionId);
	}
}
