package com.lanrivia.assist.eclipse.junit.generation.util;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class FileUtilities
{
    /**
     * private constructor to enforce static use.
     */
    private FileUtilities()
    {}
    
    /**
     * Determine if a file can be edited.  Optionally prompts the user for refreshing the state of
     * the file if the file does not have a state that can be determined.
     * 
     * @param file the file.
     * @return <code>true</code> if the file can be edited, otherwise <code>false</code>.
     */
    public static boolean canEditFile(IFile file)
    {
        // A writable file passes without any prompt.
        boolean canEdit = true;
        if (file.isReadOnly())
        {
			// With no active window, a null shell is passed, so validateEdit has no UI context.
			IWorkbenchWindow window 
				= PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            //  This showsUI if the user wants to.
            ResourcesPlugin.getWorkspace().validateEdit(new IFile[]{file}, window == null ? null : window.getShell());
            //  Did we want to edit the file?
            canEdit = !file.isReadOnly();
        }
        // The result is taken from the read-only flag read after validateEdit, not from the status
        // it returns.
        return canEdit;
    }
}
