/*
 * Supplies a package grouping alongside the resource grouping it inherits.
 */
package com.lanrivia.eclipse.analysis.similarcode.core.grouping;

public interface PackageGroupingProvider extends ResourceGroupingProvider {
  PackageGrouping getPackageGrouping();
}
