package com.lanrivia.assist.eclipse.core.ui.jdt;

import com.lanrivia.assist.eclipse.core.jdt.JdtModelUtils;
import com.lanrivia.assist.eclipse.core.ui.WindowManager;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.IWorkingCopyManager;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

public class JdtModelUI {
	private JdtModelUI() {
		// Nothing to construct
	}
	
	/**
	 * Returns the element as found in an open editor's working copy, or the element itself if it
	 * already belongs to a working copy, and null when no editor holds one for its compilation
	 * unit.
	 */
	public static IJavaElement getExistingWorkingCopy(IJavaElement element) {
		ICompilationUnit compUnit = JdtModelUtils.getCompilationUnit(element);
		if (compUnit == null) {
			return null;
		}
		if (compUnit.isWorkingCopy()) {
			// element is already working copy, don't need to create a new working copy
			// just use the original element
			return element;
		}
		
    	IWorkingCopyManager mgr = JavaUI.getWorkingCopyManager();
    	
    	// Every editor in every page of every window is checked; the first working copy whose
    	// original is this compilation unit is used.
    	IWorkbenchWindow windows[] = WindowManager.getWorkbenchWindows();
    	for (int windowIndex = 0; windowIndex < windows.length; windowIndex++) {
    		IWorkbenchPage pages[] = windows[windowIndex].getPages();
        	for (int pageIndex = 0; pageIndex < pages.length; pageIndex++) {
        		IEditorPart editors[] = pages[pageIndex].getEditors();
            	for (int editorIndex = 0; editorIndex < editors.length; editorIndex++) {
            		ICompilationUnit workingCopy = mgr.getWorkingCopy(editors[editorIndex].getEditorInput());
            		if (workingCopy != null && compUnit.equals(workingCopy.getOriginalElement())) {
            			try {
							// Reconcile first so the working copy's model reflects the unsaved
							// editor buffer before the element is looked up in it. On failure the
							// search stops and returns null rather than trying further editors.
							workingCopy.reconcile();
		            		return JdtModelUtils.getExistingWorkingCopyIn(element, workingCopy);
						} catch (JavaModelException e) {
							return null;
						}
            		}
            	}
        	}
    	}
    	
	    return null;
	}
	
    static private Class fileClass;
    
    public static ICompilationUnit getCompilationUnit(IEditorPart editor) {
    	try {
	    	if( editor == null ) return null;
		    IEditorInput input = editor.getEditorInput();
		    if( input == null ) return null;
		    
		    // The IFile class is looked up by name once and then cached. A missing class becomes
		    // NoClassDefFoundError, an Error that the catch of Exception below does not handle.
		    Class adapterClass = fileClass;
		    if( adapterClass == null ) {
			    try {
			    	adapterClass = Class.forName("org.eclipse.core.resources.IFile");
			    } catch(ClassNotFoundException ex) {
			    	throw new NoClassDefFoundError(ex.getMessage());
			    }
			    fileClass = adapterClass;
		    }
		    IFile file = (IFile)input.getAdapter(adapterClass);
 		   	if ( file == null ) return null;
		    
    	    IJavaElement elem = JavaCore.create(file);
    	    if (elem == null) {
    	    	return null;
    	    }
	    	// may throw an exception
	    	// e.g. editor is for .properties files
	    	return JdtModelUtils.getCompilationUnit(elem);
    	} catch (Exception e) {
    		// Any exception, including inputs that are not Java sources, yields null.
    		return null;
    	}
    }
    
    /**
     * Gets the primary type for an open text editor.
     * 
     * The primary type is the lexical first type in the compilation unit
     * having the same name as the compilation unit.  The primary type
     * may not exist if the compilation unit name does not match
     * one of the types in the compilation unit.
     * 
     * @param editor Must support IEditorInput.getAdapter(IFile.class)
     * @return the type which has the same name as the compilation unit
     */
    static public IType getPrimaryType(IEditorPart editor) {
    	ICompilationUnit compUnit = getCompilationUnit(editor);
    	if (compUnit == null) {
    		return null;
    	}
    	return JdtModelUtils.getPrimaryType(compUnit);
    }
}
