/*
 * Editor action delegate that asks the active tests editor to duplicate its selected row.
 * setActiveEditor records the editor and enables the workbench proxy action only for a tests
 * editor, so run normally finds one. If run is reached with any other editor, or with none, it
 * throws IllegalStateException. selectionChanged does nothing because enablement depends only on
 * the editor.
 */
package com.lanrivia.assist.eclipse.junit.editor.actions;

import com.lanrivia.assist.eclipse.junit.editor.view.CodeProTestsEditor;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

/**
 * Duplicate selected row action.
 */
public class DuplicateAction implements IEditorActionDelegate
{
    private IEditorPart targetEditor;

    public DuplicateAction()
    {
    }

    public void setActiveEditor(IAction action, IEditorPart targetEditor)
    {
        this.targetEditor = targetEditor;
        if (targetEditor instanceof CodeProTestsEditor)
        {
            action.setEnabled(true);
        }
        else
        {
            action.setEnabled(false);
        }
    }

    public void run(IAction action)
    {
        if (targetEditor instanceof CodeProTestsEditor)
        {
            ((CodeProTestsEditor) targetEditor).duplicateAction();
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
