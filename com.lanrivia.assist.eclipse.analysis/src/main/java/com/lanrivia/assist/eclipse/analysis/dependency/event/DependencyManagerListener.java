/*
 * Callbacks that receive a DependencyManagerEvent when a dependency analysis is added, removed or
 * completed.
 */
package com.lanrivia.assist.eclipse.analysis.dependency.event;

public interface DependencyManagerListener 
{
public void dependencyAnalysisAdded (DependencyManagerEvent event);
public void dependencyAnalysisRemoved (DependencyManagerEvent event);
public void dependencyAnalysisCompleted (DependencyManagerEvent event);
}
