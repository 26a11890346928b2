/*
 * Wraps one Java element as an analysis target and runs analysis on it by building a new
 * JDTAnalysisCoordinator for the given context and handing it the element.
 */
package com.lanrivia.assist.eclipse.analysis.engine.jdt;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;

import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaModelException;

public class JDTAnalysisTarget extends AnalysisTarget {
	
	protected IJavaElement element;
	
	public JDTAnalysisTarget(AnalysisTargetType type, IJavaElement newElement) {
		super(type);
		element = newElement;
	}

	public String getName() {
		// For an element with no workspace resource, getResource() returns null, so the element's own path is used.
		IResource resource = element.getResource();
		if (resource == null) {
			return element.getPath().toString();
		}
		return resource.getFullPath().toString();
	}

	public IJavaElement getElement() { return element; }
	
	/**
	 * Returns null both when the element has no underlying resource and when JDT throws
	 * JavaModelException, so callers cannot tell these two cases apart.
	 */
	public IResource getResource() {
		try {
			return element.getUnderlyingResource();
		} catch (JavaModelException exception) {
			return null;
		}
	}

	/**
	 * A JDT target supplies no text of its own; analysis works on the element instead.
	 */
	public String getContents() {
		return null;
	}

	public Analyzer createNullAnalyzer(AnalysisContext context, AnalysisItem item) {
		return new NullJDTAnalyzer(context, item);
	}

	/**
	 * A new coordinator per call reads the assistant and analyzer lists from the context as they
	 * are at this moment.
	 */
	public void analyzeUsing(AnalysisContext context) throws Exception {
		JDTAnalysisCoordinator coordinator = new JDTAnalysisCoordinator(context);
		coordinator.analyze(element);
	}
}
