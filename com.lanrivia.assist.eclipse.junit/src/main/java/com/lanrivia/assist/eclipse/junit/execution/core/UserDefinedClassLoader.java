package com.lanrivia.assist.eclipse.junit.execution.core;

import com.lanrivia.assist.eclipse.junit.execution.codecoverage.CodeCoverageClassLoader;
import com.lanrivia.assist.eclipse.junit.execution.codecoverage.CodeCoverageResult;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * <code>UserDefinedClassLoader</code> provides a ClassLoader to load classes
 * based on a classpath to load classes into the VM.
 */
public class UserDefinedClassLoader extends URLClassLoader
  implements CodeCoverageClassLoader {
  
  /**
   * Construct a new UserDefinedClassLoader.
   *
   * @param urls the classpath for this ClassLoader
   * @param parent the parent ClassLoader
   */
  public UserDefinedClassLoader(URL[] urls, ClassLoader parent) {
    super(urls, parent);
  }
  
  /**
   * Load the class with support for nested classes.
   */
  protected synchronized Class loadClass(String className, boolean resolve) throws ClassNotFoundException {
    // Nested classes written with dots are retried: "a.B.C" fails, then "a.B$C", then "a$B$C" is
    // tried, until one loads or no '.' is left. The first failure is kept because it names the
    // class as it was asked for.
    ClassNotFoundException firstException = null;
    String thisClassName = className;
    
    // Try the original name first, then variants with '.' turned into '$'.
    for (int index = className.length(); index >= 0; ) {
      try {
        return super.loadClass(thisClassName, resolve);
      } catch (ClassNotFoundException exception) {
        if (firstException == null) {
          firstException = exception;
        }
        
        // Convert the last remaining '.' into '$'.
        index = thisClassName.lastIndexOf('.', index);
        
        if (index >= 0) {
          thisClassName =
            thisClassName.substring(0, index) + '$' + thisClassName.substring(index + 1);
        }
      }
    }
    
    // Re-throw original exception.
    if (firstException == null) {
      throw new ClassNotFoundException(className);
    } else {
      throw firstException;
    }
  }
  
  /**
   * Returns the current code coverage information
   * (or null if code coverage is not enabled)
   *
   * @return the current code coverage information
   *   (or null if code coverage is not enabled)
   */
  public CodeCoverageResult getCodeCoverageResult() {
    // This loader collects no coverage, so responses built with it carry a null coverage result.
    return null;
  }
}
