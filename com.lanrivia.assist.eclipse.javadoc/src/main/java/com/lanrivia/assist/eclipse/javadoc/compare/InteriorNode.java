/*
 * A folder-typed diff node with no content of its own. It serves as the tree root and as a project
 * or package grouping node, and carries only an image and a label. Dirty state and commit come
 * from its children that implement ICommitable. It is dirty as soon as any such child is, and
 * commit walks those children in order. Other children are ignored.
 */
package com.lanrivia.assist.eclipse.javadoc.compare;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.eclipse.compare.structuremergeviewer.IDiffContainer;
import org.eclipse.compare.structuremergeviewer.IDiffElement;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.graphics.Image;

public class InteriorNode extends DiffNode
	implements ICommitable
{
	private Image _image = null;
	/**
	 * Stays empty when the one-argument constructor is used, as for the tree root.
	 */
	private String _label = "";

	public InteriorNode(IDiffContainer parent)
	{
		// NO_CHANGE with no ancestor, left or right, since only the children hold content.
		super(parent, Differencer.NO_CHANGE, null, null, null);
	}

	public InteriorNode(IDiffContainer parent, Image image, String label)
	{
		this(parent);
		_image = image;
		_label = label;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.compare.ITypedElement#getImage()
	 */
	public Image getImage()
	{
		return _image;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.compare.ITypedElement#getName()
	 */
	public String getName()
	{
		return _label;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.compare.ITypedElement#getType()
	 */
	public String getType()
	{
		return ITypedElement.FOLDER_TYPE;
	}

	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.javadoc.compare.ICommitable#isDirty(int)
	 */
	public boolean isDirty(int dirtyLevel)
	{
		ICommitable[] children = getCommitChildren();
		for (int i = 0; i < children.length; i++)
		{
			if (children[i].isDirty(dirtyLevel))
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
		ICommitable[] children = getCommitChildren();
		for (int i = 0; i < children.length; i++)
		{
			// A CoreException from one child stops the loop, so later children are not committed.
			children[i].commit(pm, dirtyLevel);
		}
	}

	/**
	 * @return the children that are commitable
	 */
	private ICommitable[] getCommitChildren()
	{
		IDiffElement[] children = getChildren();
		// With no children the result is an empty array, so isDirty returns false and commit does
		// nothing.
		if (children == null)
		{
			return new ICommitable[0];
		}
		int count = children.length;
		List result = new ArrayList(count);
		for (int i = 0; i < count; i++)
		{
			IDiffElement element = children[i];
			if (element instanceof ICommitable)
			{
				result.add(element);
			}
		}
		return (ICommitable[]) result.toArray(new ICommitable[result.size()]);
	}

}
