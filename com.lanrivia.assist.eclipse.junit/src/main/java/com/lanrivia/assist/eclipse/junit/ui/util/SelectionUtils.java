package com.lanrivia.assist.eclipse.junit.ui.util;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Helpers for reading viewer selections.
 */
public class SelectionUtils
{
    private SelectionUtils()
    {
    }

    /**
     * Returns the element of a structured selection holding exactly one element, or
     * <code>null</code>.
     */
    public static Object getSingleSelection(ISelection selection)
    {
        if (selection instanceof IStructuredSelection && ((IStructuredSelection) selection).size() == 1)
        {
            return ((IStructuredSelection) selection).getFirstElement();
        }
        return null;
    }
}
