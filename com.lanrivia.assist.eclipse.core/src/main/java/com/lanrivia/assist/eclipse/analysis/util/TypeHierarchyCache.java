package com.lanrivia.assist.eclipse.analysis.util;

import java.util.HashMap;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Keeps the type hierarchy of each type, computed once within a project.
 */
public class TypeHierarchyCache {

	private final HashMap hierarchies = new HashMap();

	/**
	 * Answers the whole hierarchy (supertypes and subtypes within the project) of the type, or
	 * null when it cannot be computed. The answer is shared and must not be changed.
	 */
	public ITypeHierarchy getTypeHierarchy(IType type, IJavaProject project) {
		String key = type.getHandleIdentifier();
		ITypeHierarchy hierarchy = (ITypeHierarchy) hierarchies.get(key);
		if (hierarchy == null) {
			try {
				hierarchy = type.newTypeHierarchy(project, null);
				hierarchies.put(key, hierarchy);
			} catch (JavaModelException e) {
				return null;
			}
		}
		return hierarchy;
	}
}
