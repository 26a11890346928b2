package com.lanrivia.assist.eclipse.javadoc.compare;

import java.io.ByteArrayInputStream;

import org.eclipse.compare.ResourceNode;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A side of the compare that holds changed content of a file until it is committed. The first
 * content set is the automatic repair; any content set after it is a manual change made in the
 * compare viewer.
 */
public class BufferedResourceNode extends ResourceNode implements ICommitable
{
	private int dirtyLevel = 0;

	public BufferedResourceNode(IResource resource)
	{
		super(resource);
	}

	public void setContent(byte[] contents)
	{
		super.setContent(contents);
		dirtyLevel = (dirtyLevel == 0) ? DIRTY_AUTOMATIC : DIRTY_MANUAL;
	}

	/**
	 * A node is dirty at a level when its changes reach that level: at DIRTY_AUTOMATIC any
	 * change counts, at DIRTY_MANUAL only a change made by hand.
	 */
	public boolean isDirty(int level)
	{
		return dirtyLevel != 0 && dirtyLevel >= level;
	}

	public void commit(IProgressMonitor pm, int level) throws CoreException
	{
		if (!isDirty(level))
		{
			return;
		}
		IResource resource = getResource();
		if (resource instanceof IFile)
		{
			((IFile) resource).setContents(new ByteArrayInputStream(getContent()), false, true, pm);
		}
		dirtyLevel = 0;
	}
}
