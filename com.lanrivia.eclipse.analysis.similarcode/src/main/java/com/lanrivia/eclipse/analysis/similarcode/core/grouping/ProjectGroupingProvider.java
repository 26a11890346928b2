/*
 * Supplies a project grouping alongside the inherited resource grouping.
 */
package com.lanrivia.eclipse.analysis.similarcode.core.grouping;

public interface ProjectGroupingProvider extends ResourceGroupingProvider {
  ProjectGrouping getProjectGrouping();
}
