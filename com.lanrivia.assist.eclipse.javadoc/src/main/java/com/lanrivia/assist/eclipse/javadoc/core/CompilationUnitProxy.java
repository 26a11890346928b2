/*
 * Wraps one Java compilation unit so that Javadoc edits can go through a file-backed TextBuffer
 * and be compared with the text read in the constructor. getTextBuffer creates the buffer lazily.
 * setModifiedSource rewrites the whole buffer, and getModifiedSource returns its content only when
 * it differs from the original. releaseTextBuffer gives the buffer back, and a later getTextBuffer
 * call creates a new one.
 */
package com.lanrivia.assist.eclipse.javadoc.core;

import com.lanrivia.assist.eclipse.analysis.javadoc.core.IJavadocLineInfoBuilder;
import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.IJavadocAuditManager;
import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.JavadocAuditManagerFinder;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.assist.eclipse.core.ui.textmanipulation.TextBuffer;
import com.lanrivia.eclipse.analysis.utilities.ui.dialog.YesNoPrompter;
import com.lanrivia.eclipse.debug.Logger;

import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.JavaModelException;

/**
 * <p>A mutable proxy for a compilation unit</p>
 */
public class CompilationUnitProxy {
	private ICompilationUnit compilationUnit;
	/**
	 * Snapshot of the unit's buffer taken once in the constructor, used as the baseline for
	 * detecting edits.
	 */
	private String originalSource;
	/**
	 * Cached buffer content, kept only while it differs from originalSource; null means unchanged
	 * or not yet read.
	 */
	private String modifiedSource;

	private TextBuffer buffer; 
	private IJavadocLineInfoBuilder lineInfoBuilder;
/**
 * Answer an array of the compilation unit proxies in the supplied collection.
 */
public static CompilationUnitProxy[] toArray(Collection coll){
	return (CompilationUnitProxy[]) coll.toArray(new CompilationUnitProxy[coll.size()]);
}

public CompilationUnitProxy(ICompilationUnit compUnit){
	compilationUnit = compUnit;

	try {
		// The constructor fails with an Error rather than a checked exception if the unit's buffer
		// cannot be read.
		originalSource = compilationUnit.getOpenable().getBuffer().getContents();
	}
	catch (JavaModelException e){
		throw new Error("");
	}
}
public boolean hasModifiedSource(){
	if (getModifiedSource() != null) 
		return true;
	return false;
}
public ICompilationUnit getCompilationUnit(){
	return compilationUnit;
}

public IResource getResource(){
	try {
		return compilationUnit.getOpenable().getBuffer().getUnderlyingResource();
	}
	catch (JavaModelException e){
		throw new Error("No model element in CompilationUnitProxy");
	}
}

public String getOriginalSource(){
	return originalSource;
}

/**
 * Reads the buffer on demand and keeps the text only if it differs from the original. When nothing
 * has changed, the cache is reset to null, so each later call reads the buffer again until an edit
 * shows up.
 */
public String getModifiedSource(){
	if (modifiedSource == null){
		try {
			modifiedSource = getTextBuffer().getContent();
		} catch (CoreException e) {
			throw new Error("Caught CoreException in CompilationUnitProxy");
		} 		
		if (originalSource.equals(modifiedSource)) {
			modifiedSource = null;
		}
	}
	return modifiedSource;
}
public void setModifiedSource(String modSource){
	try {
		// Replaces the range 0 to the current length, which swaps out the entire text in one edit.
		getTextBuffer().replace(0,getTextBuffer().getContent().length(),modSource);
	} catch (JavaModelException e) {
		throw new Error("Caught JavaModelException in CompilationUnitProxy");
	} catch (CoreException e) {
		throw new Error("Caught CoreException in CompilationUnitProxy");
	} 
	// Clears the cache so the next getModifiedSource call compares the new buffer text against the
	// original.
	modifiedSource = null;
}

public TextBuffer getTextBuffer() throws JavaModelException, CoreException {
	if (buffer == null) {
		IResource resource = getCompilationUnit().getOpenable().getBuffer().getUnderlyingResource();
		// The underlying resource is cast to IFile, so the unit must be backed by a workspace
		// file.
		IFile f = (IFile)resource;
		buffer = TextBuffer.create(f);
	}
	return buffer;
}

public void releaseTextBuffer() {
	if (buffer != null) {
		TextBuffer.release(buffer);
		buffer = null;
	}
}

/**
 * Answer true if resource is in synch with file system.
 */
public boolean isSynchronized(boolean resync, boolean prompt) {
	// A unit with no resource, for example one outside the workspace, is treated as in sync.
	final IResource res = compilationUnit.getResource();
	if (res == null) {
		return true;
	}
	if (res.isSynchronized(IResource.DEPTH_ZERO)) {
		return true;
	}
	if (! resync) {
		return false;
	}
	if (prompt) {
		// A one-element array lets the anonymous Runnable pass the answer out. syncExec blocks
		// until the prompt has run on the UI thread, so the answer is set before it is read.
		final boolean[] answer = new boolean[1];
		CodeProUI.syncExec(new Runnable() {
			public void run() {
				answer[0] = YesNoPrompter.confirm(CodeProUI.getShell(), "Resource out of sync", "Resynchronize " + res.getName() + " ?", true);
			}
		});
		if (! answer[0]) {
			return false;
		}
	}
	try {
		// A failed refresh is logged and shown to the user, and the proxy reports itself as out of
		// sync.
		res.refreshLocal(IResource.DEPTH_ZERO, null);
		return true;
	} catch (CoreException e) {
		String msg = "Failed to resynchronize " + res;
		Logger.log(msg, e);
		CodeProUI.showError(msg);
		return false;
	}
}

public IJavadocLineInfoBuilder getLineInfoBuilder(){
	// When no audit manager is available this returns null without caching anything, so a later
	// call tries again.
	if (lineInfoBuilder == null) {
		IJavadocAuditManager manager = JavadocAuditManagerFinder.getManager();
		if (manager == null) {
			return null;
		}
		lineInfoBuilder = manager.createLineInfoBuilderFor(getCompilationUnit());
	}
	return lineInfoBuilder;
}
}
