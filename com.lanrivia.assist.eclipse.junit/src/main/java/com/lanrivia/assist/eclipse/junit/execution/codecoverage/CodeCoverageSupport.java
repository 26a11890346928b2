package com.lanrivia.assist.eclipse.junit.execution.codecoverage;

import java.net.URL;

/**
 * The minimal functionality needed to apply code coverage.
 */
public interface CodeCoverageSupport {

  /**
   * Determines if the underlying code coverage library is available.
   */
  public boolean isAvailable();

  /**
   * Creates a class loader that instruments the classes it loads for code coverage.
   *
   * @param toolDestination the locations passed to the class loader
   * @param includes the patterns of classes to include
   * @param excludes the patterns of classes to exclude
   * @return the CodeCoverageClassLoader
   */
  public CodeCoverageClassLoader createClassLoader(
    URL[] toolDestination,
    String[] includes,
    String[] excludes);
}
