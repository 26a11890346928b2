/*
 * Finds the dirty editors whose input file is the resource of one of the given Java elements and,
 * after a yes/no prompt, saves them. saveEditors takes the list that getDirtyEditors returns. Both
 * steps run their workbench access through Display.syncExec, so a caller off the UI thread blocks
 * until the UI work is done.
 */
package com.lanrivia.assist.eclipse.javadoc.action;

import com.lanrivia.eclipse.analysis.utilities.ui.dialog.YesNoPrompter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Finds and saves the editors with unsaved changes to Java elements.
 */
public class SaveElements
{
	private SaveElements()
	{
	}

	/**
	 * @param elements Java elements (compilation units or other openables)
	 * @return the dirty editors open on the files of the elements
	 */
	public static List getDirtyEditors(final Collection elements)
	{
		final List result = new ArrayList();
		// The list is filled inside syncExec and is complete once syncExec returns.
		Display.getDefault().syncExec(new Runnable()
		{
			public void run()
			{
				IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
				for (int i = 0; i < windows.length; i++)
				{
					IWorkbenchPage[] pages = windows[i].getPages();
					for (int j = 0; j < pages.length; j++)
					{
						IEditorReference[] editors = pages[j].getEditorReferences();
						for (int k = 0; k < editors.length; k++)
						{
							// isDirty is tested first, so isEditing only looks at editors with
							// unsaved changes.
							if (editors[k].isDirty() && isEditing(editors[k], elements))
							{
								// getEditor(true) restores an editor that has not been created
								// yet, so it can be saved.
								result.add(editors[k].getEditor(true));
							}
						}
					}
				}
			}
		});
		return result;
	}

	/**
	 * Asks whether the editors are to be saved first, and saves them if so.
	 */
	public static void saveEditors(final List editors)
	{
		Display.getDefault().syncExec(new Runnable()
		{
			public void run()
			{
				// Answering no leaves every editor unsaved.
				if (!YesNoPrompter.confirm(Display.getDefault().getActiveShell(), "Save Changes",
					"Some of the files have unsaved changes that Javadoc Repair will leave alone. Save them first?", true))
				{
					return;
				}
				// Each entry must be an IEditorPart, or the cast fails.
				for (Iterator iter = editors.iterator(); iter.hasNext();)
				{
					((IEditorPart) iter.next()).doSave(new NullProgressMonitor());
				}
			}
		});
	}

	private static boolean isEditing(IEditorReference editor, Collection elements)
	{
		IFile file;
		try
		{
			// An input that does not adapt to IFile gives null, and a null file never matches.
			file = editor.getEditorInput().getAdapter(IFile.class);
		}
		catch (PartInitException exception)
		{
			return false;
		}
		for (Iterator iter = elements.iterator(); iter.hasNext();)
		{
			Object element = iter.next();
			// Entries that are not Java elements are skipped, and a match on any one element is
			// enough.
			if (file != null && element instanceof IJavaElement && file.equals(((IJavaElement) element).getResource()))
			{
				return true;
			}
		}
		return false;
	}
}
