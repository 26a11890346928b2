package com.lanrivia.eclipse.deadcode.ui;

import java.util.ArrayList;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * The source of the workspace as a tree: Java projects, source folders, non-empty packages,
 * compilation units and types. The top elements are the projects of a Java model input, or the
 * input itself.
 */
public class DeadCodeEntryProjectContentProvider implements ITreeContentProvider
{
	public Object[] getElements(Object inputElement)
	{
		if (inputElement instanceof IJavaModel)
			return getChildren(inputElement);
		return new Object[] {inputElement};
	}

	public Object[] getChildren(Object parentElement)
	{
		try
		{
			if (parentElement instanceof IJavaModel)
				return ((IJavaModel) parentElement).getJavaProjects();
			ArrayList children = new ArrayList();
			if (parentElement instanceof IJavaProject)
			{
				IPackageFragmentRoot[] roots = ((IJavaProject) parentElement).getPackageFragmentRoots();
				for (int i = 0; i < roots.length; i++)
					if (roots[i].getKind() == IPackageFragmentRoot.K_SOURCE)
						children.add(roots[i]);
			}
			else if (parentElement instanceof IPackageFragmentRoot)
			{
				IJavaElement[] packages = ((IPackageFragmentRoot) parentElement).getChildren();
				for (int i = 0; i < packages.length; i++)
					if (((IPackageFragment) packages[i]).getCompilationUnits().length > 0)
						children.add(packages[i]);
			}
			else if (parentElement instanceof IPackageFragment)
				return ((IPackageFragment) parentElement).getCompilationUnits();
			else if (parentElement instanceof ICompilationUnit)
				return ((ICompilationUnit) parentElement).getTypes();
			else if (parentElement instanceof IType)
				return ((IType) parentElement).getTypes();
			return children.toArray();
		}
		catch (JavaModelException exception)
		{
			return new Object[0];
		}
	}

	public Object getParent(Object element)
	{
		// projects are the top of the tree: the Java model above them is no item
		return element instanceof IJavaElement && !(element instanceof IJavaProject) ? ((IJavaElement) element).getParent() : null;
	}

	public boolean hasChildren(Object element)
	{
		return getChildren(element).length > 0;
	}
}
