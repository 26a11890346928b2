/*
 * Exposes the per-file resource grouping that the other providers extend.
 */
package com.lanrivia.eclipse.analysis.similarcode.core.grouping;

public interface ResourceGroupingProvider {
  public ResourceGrouping getResourceGrouping();
}
