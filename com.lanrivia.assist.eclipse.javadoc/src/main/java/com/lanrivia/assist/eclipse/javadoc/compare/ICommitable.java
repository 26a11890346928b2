/*
 * Contract for compare nodes that can report unsaved changes and write them out, with each call
 * given a dirty level.
 */
package com.lanrivia.assist.eclipse.javadoc.compare;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface ICommitable
{
	static final int DIRTY_AUTOMATIC = 1;
	static final int DIRTY_MANUAL = 2;

	boolean isDirty(int dirtyLevel);

	void commit(IProgressMonitor pm, int dirtyLevel) throws CoreException;
}
