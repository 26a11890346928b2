/*
 * Debug-launches the tests in the active tests editor, either as a plain JFace action or as an
 * editor action delegate. setActiveEditor must come first: it records the editor and enables this
 * action only for a tests editor. run then passes the "debug" mode to the editor's JUnit launch,
 * and throws if no tests editor is recorded.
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
 * action to debug the currently open editor
 */
public class DebugTestAction extends Action implements IEditorActionDelegate
{
	private IEditorPart targetEditor;

	public DebugTestAction()
	{
		super();
	}

	public DebugTestAction(ImageDescriptor image)
	{
		super("Debug Test", image);
	}

	public void setActiveEditor(IEditorPart targetEditor)
	{
		// There is no delegate proxy on this direct-use path, so null stands in for the action,
		// and enablement is set on this object itself.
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
			((CodeProTestsEditor) targetEditor).runJUnit("debug");
		}
		else
		{
			// Reached when run is called before setActiveEditor, or after a non-tests editor
			// became active.
			throw new IllegalStateException();
		}
	}

	public void selectionChanged(IAction action, ISelection selection)
	{
	}
}
