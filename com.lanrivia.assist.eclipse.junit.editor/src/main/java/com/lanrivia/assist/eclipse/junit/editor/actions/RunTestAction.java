/*
 * Launches the tests in the active tests editor in "run" mode, either as a plain JFace action or
 * as an editor action delegate. Both setActiveEditor variants store the editor and enable this
 * action only for a tests editor. Both run variants end in the same launch call. run throws
 * IllegalStateException when the stored editor is missing or is not a tests editor.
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
 * action to run the currently open editor
 */
public class RunTestAction extends Action implements IEditorActionDelegate
{
    private IEditorPart targetEditor;

    public RunTestAction()
    {
        super();
    }

    public RunTestAction(ImageDescriptor image)
    {
        super("Run Test", image);
    }

    public void setActiveEditor(IEditorPart targetEditor)
    {
        // Direct callers have no proxy action, so null is passed through to the shared variant.
        setActiveEditor(null, targetEditor);
    }

    public void setActiveEditor(IAction action, IEditorPart targetEditor)
    {
        this.targetEditor = targetEditor;
        // Enablement is set on this Action object, not on the passed action, so a toolbar built
        // from this instance reflects it.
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
            ((CodeProTestsEditor) targetEditor).runJUnit("run");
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
