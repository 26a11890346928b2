/*
 * Walks a tree in pre-order from a start element, visiting each element before its children, in
 * the given forward or backward direction. After the start element's subtree, it climbs through
 * the ancestors and visits the siblings that follow each path child in that direction. The
 * ancestors themselves are not visited. Children come from the content provider and are sorted by
 * the sorter if one is set. The visitor's bit flags decide whether to descend, go on with
 * siblings, or stop the whole walk.
 */
package com.lanrivia.utils;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;

public class PrefixTreeIterator
	extends BasicTreeIterator {

	private final  Direction  		dir;
	private final  ViewerSorter 	sorter;
	private final  ViewerFilter[] 	filters;
	private final  TreeViewer 		treeViewer;
	
	public PrefixTreeIterator(ITreeContentProvider contentProvider, Direction direction, TreeVisitor visitor, 
			ViewerSorter  sorter, ViewerFilter[] filters, TreeViewer  treeViewer) {
		super(contentProvider, visitor);
		this.dir = direction;
		this.sorter = sorter;
		this.filters = filters;
		this.treeViewer = treeViewer;
	}

	public void startVisiting(Object object) {
		final int result = doVisit(object);
		if ((result & TreeVisitor.VISIT_OTHERS) != 0) {
        	visitSiblingsAndParents(object);
		}
	}
	
	public void startVisitingChildren(Object object) {
		doVisitChildren(object);
	}
	
	/**
	 * Climbing ends when getParent returns null, or as soon as a sibling run reports an abort. If
	 * the element is not found by identity among its parent's children, that level is skipped.
	 */
	private void visitSiblingsAndParents(Object object) {
		Object currentParent = contentProvider.getParent(object);
		while (currentParent!=null) {
			final Object[] children = doGetChildren(currentParent);
			int childIndex = -1;
			for (int i = 0; i < children.length; i++) {
				final Object child = children[i];
				if (child==object) {
					childIndex = i;
					break;
				}
			}
			if (childIndex>=0)
	        	if (!doVisitChildren(children, dir.increment(childIndex))) return;
			object = currentParent;
			currentParent = contentProvider.getParent(object);
		}
	}

	private int doVisit(Object object) {
		int result = doVisitSingleObject(object);
		// An abort inside the subtree becomes ABORT here, so callers stop even if the element
		// itself returned CONTINUE.
		if (((result & TreeVisitor.VISIT_CHILDREN) != 0) && (!doVisitChildren(object))) return TreeVisitor.ABORT;
		return result;
	}

	private int doVisitSingleObject(Object object) {
		if(filters != null) {
			for (int i = 0; i < filters.length; i++) {
				ViewerFilter filter = filters[i];
				
				// A rejected element counts as SKIP: neither it nor its children reach the
				// visitor, but the walk goes on.
				if(!filter.select(treeViewer, null, object))
					return TreeVisitor.VISIT_SIBLINGS | TreeVisitor.VISIT_OTHERS;
			
			}
		}
		
		int    result;
		result = visitor.visit(object);
		return result;
	}

	private boolean doVisitChildren(Object object) {
		final Object[] children = doGetChildren(object);
		int   start = dir.start(children.length);
		return doVisitChildren(children, start);
	}
	
	
	private Object[] doGetChildren(Object object) {
		final Object[] children = contentProvider.getChildren(object);
		if(sorter!=null)
		{
			sorter.sort(treeViewer, children);
		}
		return children;
	}
	
	/**
	 * Returns whether the last visited child allowed VISIT_OTHERS. A child without VISIT_SIBLINGS
	 * ends the loop early. With no children the result is true, because CONTINUE includes
	 * VISIT_OTHERS.
	 */
	private boolean doVisitChildren(final Object[] children, int start) {
		int currentResult = TreeVisitor.CONTINUE;
        for (int i = start ; dir.more(i, children.length) ; i = dir.increment(i)) {
        	final Object child = children[i];
        	currentResult = doVisit(child);
        	if ((currentResult & TreeVisitor.VISIT_SIBLINGS)==0) break;
        }
        if ((currentResult & TreeVisitor.VISIT_OTHERS)!=0) 
        	return true;
        return false;
	}

	
}
