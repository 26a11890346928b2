/*
 * Base for tree iterators; it holds the content provider that supplies parents and children, and
 * the visitor that is called for each element.
 */
package com.lanrivia.utils;

import org.eclipse.jface.viewers.ITreeContentProvider;

public abstract class BasicTreeIterator
	implements TreeIterator {

	protected final ITreeContentProvider	contentProvider;
	protected final TreeVisitor				visitor;
	
	public BasicTreeIterator(ITreeContentProvider contentProvider, TreeVisitor visitor) {
		this.contentProvider = contentProvider;
		this.visitor = visitor;
	}

}
