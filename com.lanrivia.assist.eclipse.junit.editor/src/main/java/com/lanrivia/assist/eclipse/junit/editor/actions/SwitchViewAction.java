/*
 * Toggles the active tests editor between its source view and its tests view, either as a plain
 * JFace action or as an editor action delegate. setActiveEditor records the editor and enables
 * this action only when it is a tests editor. run does nothing while no editor is recorded;
 * otherwise it forwards to the editor's view switch.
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
 * Switch from Source to Test view action.
 */
public class SwitchViewAction extends Action implements IEditorActionDelegate
{
    private IEditorPart targetEditor;

    public SwitchViewAction()
    {}

    public SwitchViewAction(ImageDescriptor image)
    {
        super("Switch Between Source and Tests View", image);
    }

    public void setActiveEditor(IEditorPart targetEditor)
    {
        // Null stands in for the proxy action on the direct-use path; enablement is set on this
        // object.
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
        if (targetEditor != null)
        {
            ((CodeProTestsEditor) targetEditor).switchSourceTestsViews();
        }
    }

    public void selectionChanged(IAction action, ISelection selection)
    {
    }
}
