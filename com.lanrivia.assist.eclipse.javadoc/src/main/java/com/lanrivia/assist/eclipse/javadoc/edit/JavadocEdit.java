package com.lanrivia.assist.eclipse.javadoc.edit;

import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.JavadocPreferences;
import com.lanrivia.assist.eclipse.core.ui.textmanipulation.TextBuffer;
import com.lanrivia.assist.eclipse.javadoc.core.JavadocInfo;

import org.eclipse.core.runtime.CoreException;

/**
 * A JavadocEdit represents a pending change to a Javadoc comment.
 * <p>
 * The edit is registered with its JavadocInfo through addTo and is
 * applied to the text buffer of the compilation unit by perform.
 * </p>
 * 
 */
public abstract class JavadocEdit {

	JavadocInfo info;
	/**
	 * Rank used to place an added tag. It stays 0 when the one-argument constructor is used.
	 */
	int order = 0;
	
	/**
	 * Constructor for JavadocEdit.
	 */
	public JavadocEdit(JavadocInfo info) {
		this.info = info;
	}
	
	public JavadocEdit(JavadocInfo info, int tagOrder) {
		this(info);
		order = tagOrder;
	}
	
	protected TextBuffer getTextBuffer() throws CoreException {
		return info.getCompilationUnitProxy().getTextBuffer();
	}

	/**
	 * Registers this edit with the info as a modification or a removal. The text is not changed
	 * until perform runs.
	 */
	public abstract void addTo(JavadocInfo info);
		
	/**
	 * Performs operation on textBuffer associated with CompilationUnitProxy.
	 *
	 * @throws CoreException
	 */
	public abstract void perform(JavadocPreferences prefs) throws CoreException;
	
	public JavadocInfo getInfo() {
		return info;
	}
	
	/**
	 * By default this is the insertion point of the owning comment.
	 */
	public int getInsertionPoint() {
		return getInfo().getInsertionPoint();
	}
	
	public int order() {
		return order;
	}
}
