/*
 * Turns a selection object into JDT analysis targets: a Java element is used directly, a workspace
 * resource is first converted with JavaCore.create, and any other object is ignored. An element is
 * skipped when it or an ancestor is already a target in the set.
 */
package com.lanrivia.assist.eclipse.analysis.engine.jdt;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;

import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaCore;

public class JDTAnalysisTargetType extends AnalysisTargetType {
	
	/**
	 * Shared across instances, filled on first use by addTargetFor and reused after that.
	 */
	static Class cachedTargetClass;
	
	public void addAnalysisTargets(AnalysisTargetSet targetSet, Object parent) {
		if (parent instanceof IJavaElement) {
			addTargetFor(targetSet, (IJavaElement) parent);
		} else if (parent instanceof IResource) {
			// JavaCore.create returns null for a resource with no Java counterpart, and such a
			// resource adds no target.
			IJavaElement javaElement = JavaCore.create((IResource) parent);
			if (javaElement != null)
				addTargetFor(targetSet, javaElement);
		}
	}
	
	protected void addTargetFor(AnalysisTargetSet targetSet, IJavaElement element) {
		Class targetClass = cachedTargetClass;
		if (targetClass == null) {
			try {
				targetClass = Class.forName(JDTAnalysisTarget.class.getName());
			} catch (ClassNotFoundException exception) {
				throw new NoClassDefFoundError(exception.getMessage());
			}
			cachedTargetClass = targetClass;
		}
		AnalysisTarget[] targets = targetSet.getTargetsOfType(targetClass);
		// Skip the element if it or one of its ancestors is already a target
		for (IJavaElement parentElement = element;
			 parentElement != null;
			 parentElement = parentElement.getParent()) {
			// Example: with a package fragment already a target, adding a compilation unit inside
			// it checks the unit, then the fragment, finds a match and returns; only ancestors are
			// checked, so adding the fragment after the unit keeps both.
			if (containsTargetFor(targets, parentElement))
				return;
		}
		targetSet.add(new JDTAnalysisTarget(this, element));
	}
	
	protected boolean containsTargetFor(AnalysisTarget[] targets, IJavaElement element) {
		for (int i = 0; i < targets.length; ++i) {
			if (((JDTAnalysisTarget) targets[i]).getElement().equals(element))
				return true;
		}
		return false;
	}
}
