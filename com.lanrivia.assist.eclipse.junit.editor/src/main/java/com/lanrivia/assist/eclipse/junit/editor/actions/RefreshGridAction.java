/*
 * Refreshes the grid of the active tests editor, either as a plain JFace action or as an editor
 * action delegate. setActiveEditor records the editor and enables this action object only when it
 * is a tests editor. run then asks that editor to refresh. It throws IllegalStateException if no
 * tests editor has been recorded, including before the first setActiveEditor call.
 */
package com.lanrivia.assist.eclipse.junit.editor.actions;

import com.lanrivia.assist.eclipse.junit.editor.view.CodeProTestsEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

/**
 * Refresh the test form action.
 */
public class RefreshGridAction extends Action implements IEditorActionDelegate
{
    private IEditorPart targetEditor;

    public RefreshGridAction()
    {}

    public RefreshGridAction(ImageDescriptor image)
    {
        super("Refresh Tests", image);
    }

    public void setActiveEditor(IEditorPart targetEditor)
    {
        // The direct-use path has no proxy action, so null is passed and only this object's
        // enablement changes.
        setActiveEditor(null, targetEditor);
    }

    public void setActiveEditor(IAction action, IEditorPart targetEditor)
    {
        this.targetEditor = targetEditor;
        setEnabled(targetEditor instanceof CodeProTestsEditor);
    }

    public void run(IAction action)
    {
        run();
    }

    public void run()
    {
        if (targetEditor instanceof CodeProTestsEditor)
        {
            ((CodeProTestsEditor) targetEditor).refreshAction();
        }
        else
        {
            throw new IllegalStateException();
        }
    }

    public void selectionChanged(IAction action, ISelection selection)
    {
    }
}
