/*
 * Carries the Java source files chosen for an analysis; the array is handed back exactly as it was
 * given.
 */
package com.lanrivia.eclipse.analysis.similarcode.requests;

import org.eclipse.core.resources.IFile;

public class FileList
{
    private IFile[] javaFiles;
    
    public FileList(IFile[] javaFiles)
    {
        this.javaFiles = javaFiles;
    }
    
    public IFile[] getJavaFiles()
    {
        return javaFiles;
    }
}
