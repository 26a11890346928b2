/*
 * Object-contribution action delegate. The workbench reports the active part and the selection,
 * the delegate keeps the Java elements of that selection, and run builds a compare input from them
 * and opens it in the part's window. The action is enabled only while the selection holds at least
 * one Java element.
 */
package com.lanrivia.assist.eclipse.javadoc.action;

import com.lanrivia.assist.eclipse.core.CodeProCorePlugin;
import com.lanrivia.assist.eclipse.javadoc.compare.JavadocCompareInput;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Repairs the Javadoc of the selected Java elements with the workspace Javadoc preferences,
 * showing the changes in a compare editor where they are reviewed and saved.
 */
public class JavadocRepairAction implements IObjectActionDelegate
{
	private IWorkbenchPart part;
	/**
	 * Starts empty, so run does nothing before any selection arrives.
	 */
	private IJavaElement[] elements = new IJavaElement[0];

	public void setActivePart(IAction action, IWorkbenchPart targetPart)
	{
		part = targetPart;
	}

	public void selectionChanged(IAction action, ISelection selection)
	{
		List list = new ArrayList();
		// A selection that is not structured yields no elements and disables the action.
		if (selection instanceof IStructuredSelection)
		{
			for (Iterator iter = ((IStructuredSelection) selection).iterator(); iter.hasNext();)
			{
				Object element = iter.next();
				if (element instanceof IJavaElement)
				{
					list.add(element);
				}
			}
		}
		elements = (IJavaElement[]) list.toArray(new IJavaElement[list.size()]);
		action.setEnabled(elements.length > 0);
	}

	public void run(IAction action)
	{
		// Without a part there is no window to open the editor in.
		if (elements.length == 0 || part == null)
		{
			return;
		}
		JavadocCompareInput input =
			new JavadocCompareInput(CodeProCorePlugin.getDefault().getJavaDocPreferences(), elements);
		CompareUI.openCompareEditor(input, part.getSite().getWorkbenchWindow());
	}
}
