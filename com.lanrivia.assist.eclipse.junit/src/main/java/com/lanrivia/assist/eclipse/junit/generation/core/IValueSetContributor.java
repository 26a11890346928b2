package com.lanrivia.assist.eclipse.junit.generation.core;

import com.lanrivia.assist.eclipse.junit.generation.util.UnitTestValueSet;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.ITypeBinding;

/**
 * Interface that adds more values to a {@link UnitTestValueSet}.
 */
public interface IValueSetContributor {

	/**
	 * Adds values to the specified value set for a given type.
	 * 
	 * @param project
	 * @param targetType
	 * @param valueSet
	 */
	public void addValues(IJavaProject project, ITypeBinding targetType, UnitTestValueSet valueSet);

	/**
	 * Adds values to the specified value set for a given type.
	 * 
	 * @param project
	 * @param targetType
	 * @param valueSet
	 */
	public void addValues(IJavaProject project, IType targetType, UnitTestValueSet valueSet);
}
