package com.lanrivia.assist.eclipse.analysis.dependency.event;

import com.lanrivia.assist.eclipse.analysis.dependency.core.DependencyAnalysis;

/**
 * Passed to DependencyManagerListener callbacks. It carries the affected analysis and whether a
 * hint should be shown.
 */
public class DependencyManagerEvent 
{
	protected DependencyAnalysis dependencyAnalysis;
	protected boolean showHint;
/**
 * Dependency event
 * @param dependencyAnalysis  the Dependency Analysis
 * @param showHint  true if hint is to show
 */
public DependencyManagerEvent (DependencyAnalysis dependencyAnalysis, boolean showHint)
{
	this.dependencyAnalysis = dependencyAnalysis;
	this.showHint = showHint;
}
public DependencyAnalysis getDependencyAnalysis()
{
	return dependencyAnalysis;
}
public boolean getShowHint() {
    return showHint;
}
}
