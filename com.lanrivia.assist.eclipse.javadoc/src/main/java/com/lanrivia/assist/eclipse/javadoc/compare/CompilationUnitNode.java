/*
 * Shows one compilation unit as a two-way compare node (kind CHANGE, no ancestor) between its left
 * and right sides. Dirty checks and commits are forwarded to each side that implements
 * ICommitable, so the node is dirty when either side is dirty. A commit reaches the left side
 * first and then the right side.
 */
package com.lanrivia.assist.eclipse.javadoc.compare;

import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.eclipse.compare.structuremergeviewer.IDiffContainer;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class CompilationUnitNode extends DiffNode
	implements ICommitable
{
	public CompilationUnitNode(IDiffContainer parent, ITypedElement left, ITypedElement right)
	{
		super(parent, Differencer.CHANGE, null, left, right);
	}

	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.javadoc.compare.ICommitable#isDirty(int)
	 */
	public boolean isDirty(int dirtyLevel)
	{
		ITypedElement left = getLeft();
		if (left instanceof ICommitable)
		{
			// The check stops here when the left side is dirty, so the right side is not asked.
			if (((ICommitable) left).isDirty(dirtyLevel))
			{
				return true;
			}
		}
		ITypedElement right = getRight();
		if (right instanceof ICommitable)
		{
			if (((ICommitable) right).isDirty(dirtyLevel))
			{
				return true;
			}
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.javadoc.compare.ICommitable#commit(org.eclipse.core.runtime.IProgressMonitor, int)
	 */
	public void commit(IProgressMonitor pm, int dirtyLevel) throws CoreException
	{
		ITypedElement left = getLeft();
		if (left instanceof ICommitable)
		{
			((ICommitable) left).commit(pm, dirtyLevel);
		}
		// A CoreException from the left side's commit ends the method before the right side is
		// committed.
		ITypedElement right = getRight();
		if (right instanceof ICommitable)
		{
			((ICommitable) right).commit(pm, dirtyLevel);
		}
	}
}
