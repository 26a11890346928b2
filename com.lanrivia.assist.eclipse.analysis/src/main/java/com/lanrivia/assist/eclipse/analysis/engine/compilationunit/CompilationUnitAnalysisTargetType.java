/*
 * Turns one selected object into compilation-unit analysis targets. A compilation unit is wrapped
 * directly; a workspace resource is first mapped to its Java element and kept only when that
 * element is a compilation unit, so other files and folders add nothing.
 */
package com.lanrivia.assist.eclipse.analysis.engine.compilationunit;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;

import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaCore;

/**
 * Subclass of AnalysisTargetType for specifying
 * analysis of Java code.
 */
public class CompilationUnitAnalysisTargetType extends AnalysisTargetType 
{


	/**
	 * Adds Java Compilation units to the targets, depending on the
	 * object type.
	 * 
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType#addAnalysisTargets(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetSet, java.lang.Object)
	 */
	public void addAnalysisTargets(AnalysisTargetSet targetSet, Object object) {
		if (object instanceof ICompilationUnit) {
			targetSet.add(new CompilationUnitAnalysisTarget(this, (ICompilationUnit) object));
		} else if (object instanceof IResource) {
			IResource resource = (IResource) object;
			// JavaCore.create returns null for resources it cannot map, and null fails the
			// instanceof test below.
			IJavaElement element = JavaCore.create(resource);
			if (element instanceof ICompilationUnit) {
				// Passing the resource spares the target from deriving it later when it builds its
				// name from the resource path.
				targetSet.add(new CompilationUnitAnalysisTarget(this, (ICompilationUnit) element, resource));
			}
		}
	}

}
