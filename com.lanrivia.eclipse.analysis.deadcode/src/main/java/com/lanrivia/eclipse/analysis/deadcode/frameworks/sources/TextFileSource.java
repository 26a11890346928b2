/*
 * Reads a workspace file through Eclipse's shared text file buffers and hands the whole document
 * text to the request's name searcher. It connects a buffer for the file's full path, reads it
 * only if it is a text buffer, and disconnects in the finally block once connected. A logged
 * workspace failure or a non-text buffer leads to an empty array.
 */
package com.lanrivia.eclipse.analysis.deadcode.frameworks.sources;

import com.lanrivia.eclipse.analysis.deadcode.frameworks.Request;
import com.lanrivia.eclipse.debug.Logger;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.IFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;
import org.eclipse.jface.text.IDocument;

/**
 * Searches the text content of a file for fully qualified names.
 */
public class TextFileSource extends FileSource {

    public TextFileSource(IFile file) {
        super(file);
    }

    public IJavaElement[] findReferencedElements(Request request, IProgressMonitor monitor) {
        try {
            ITextFileBufferManager manager = FileBuffers.getTextFileBufferManager();
            IPath fullPath = file.getFullPath();
            // Each connect is paired with the disconnect in the finally block so the manager can
            // release the buffer. If an editor already has the file open, its shared buffer, with
            // any unsaved edits, is what gets read.
            manager.connect(fullPath, new NullProgressMonitor());
            try {
                IFileBuffer fileBuffer = manager.getFileBuffer(fullPath);
                if (fileBuffer instanceof ITextFileBuffer) {
                    ITextFileBuffer f = (ITextFileBuffer) fileBuffer;
                    IDocument document = f.getDocument();
                    String string = document.get();
                    // Returning here still runs the finally block, so the buffer is released after
                    // document.get() has copied out the text.
                    return request.getFqnSearcher().findIn(string);
                }
            } finally {
                manager.disconnect(fullPath, new NullProgressMonitor());
            }
        } catch (CoreException e) {
            Logger.log(e);
        }
        return new IType[0];
    }
}
