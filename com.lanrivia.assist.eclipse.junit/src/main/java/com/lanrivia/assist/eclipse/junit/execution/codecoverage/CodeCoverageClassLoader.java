package com.lanrivia.assist.eclipse.junit.execution.codecoverage;

/** A structural definition of a class loader that records code coverage results. */
public interface CodeCoverageClassLoader {

  /** Loads the class with the specified name. */
  public Class loadClass(
      String classname) throws ClassNotFoundException;
  
  /** Returns the code coverage results for classes loaded by this class loader. */
  public CodeCoverageResult getCodeCoverageResult();
}
