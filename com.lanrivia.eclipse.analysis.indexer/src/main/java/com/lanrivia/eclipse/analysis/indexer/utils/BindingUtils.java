/*
 * Turns DOM method and type bindings into the Java model elements of their declarations, giving
 * null for a null binding or for an element of another kind.
 */
package com.lanrivia.eclipse.analysis.indexer.utils;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;

/**
 * Maps bindings to the Java elements of their generic declarations; null where there is none.
 */
public final class BindingUtils
{
	private BindingUtils()
	{
	}

	public static IMethod getJavaElement(IMethodBinding binding)
	{
		// getMethodDeclaration maps a parameterized binding such as List<String>.add back to the
		// generic List.add before its element is taken.
		IJavaElement element = binding == null ? null : binding.getMethodDeclaration().getJavaElement();
		return element instanceof IMethod ? (IMethod) element : null;
	}

	public static IType getJavaElement(ITypeBinding binding)
	{
		IJavaElement element = binding == null ? null : binding.getTypeDeclaration().getJavaElement();
		return element instanceof IType ? (IType) element : null;
	}
}
