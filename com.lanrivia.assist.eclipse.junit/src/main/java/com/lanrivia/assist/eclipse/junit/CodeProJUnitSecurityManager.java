package com.lanrivia.assist.eclipse.junit;

import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.Permission;

/** security manager */
public final class CodeProJUnitSecurityManager extends SecurityManager {
  //-----------------------------------------------------------------------------------
  //  Constants
  //-----------------------------------------------------------------------------------

  /** The name of the system property containing the comma-delimited list of file patterns.  */
  public static final String ALLOWED_FILE_PATTERNS_KEY = "CodeProJUnitFilePatterns"; //$NON-NLS-1$

  //	-----------------------------------------------------------------------------------
  //	 Overriden methods.
  //	-----------------------------------------------------------------------------------

  /** Allows all permissions. */
  public void checkPermission(
    Permission perm
  ) {
  }

  /** Allows all permissions. */
  public void checkPermission(
    Permission perm, 
    Object context
  ) {
  }

  /** Checks if exiting the application is allowed. */
  public void checkExit(
    int status
  ) {
    try {
      throw new Exception();
    } catch (Throwable exception) {
      StringWriter in = new StringWriter();
      PrintWriter out = new PrintWriter(in);
      exception.printStackTrace(out);
      String message = in.toString();

      if (message.indexOf("javax.swing.JFrame.setDefaultCloseOperation") != -1)
        return;
    }

    // Check the context of the current execution.
    if (isTestExecution()) {
      // Throw exception to disallow calling of System#exit(...).
      throw new SecurityException("Exit while generating test cases");
    }
  }

  /** Checks if deleting the specified file is allowed. */
  public void checkDelete(
    String file
  ) {
    // Check the context of the current execution.
    if (isTestExecution()) {
      if (!isFileModificationAllowed(file)) {
        // Throw an exception to disallow deleting files while generating the test case.
        throw new SecurityException("Cannot delete files while generating test cases");
      }
    }
  }

  /**
   * Checks if write access to the specified file descriptor is allowed.
   */
  public void checkWrite(
    FileDescriptor fd
  ) {
    // Check the context of the current execution.
    if (isTestExecution()) {
      // Exclude special case:  running an external process...
      if (isRuntimeExec())
        System.out.println("[CodeProJUnitSecurityManager] Allow file I/O within Runtime.exec(...)"); //$NON-NLS-1$
      else if (!isFileModificationAllowed(null)) {
        // Unfortunately, since the file has not been identified at this point, it is never allowed.
        // Throw an exception to disallow writing to files while generating the test case.
        throw new SecurityException("Cannot write to files while generating test cases"); //$NON-NLS-1$
      }
    }
  }

  /**
   * Checks if write access to the specified file is allowed.
   */
  public void checkWrite(
    String file
  ) {
    // Check the context of the current execution.
    if (isTestExecution()) {
      if (!isFileModificationAllowed(file)) {
        // Throw an exception to disallow writing to files while generating the test case.
        throw new SecurityException("Cannot write to files while generating test cases"); //$NON-NLS-1$
      }
    }
  }

  //	-----------------------------------------------------------------------------------
  //	 Support methods.
  //	-----------------------------------------------------------------------------------

  /**
   * Returns true if any class on the current execution stack was loaded by a
   * WorkspaceClassLoader or a UserDefinedClassLoader.
   */
  private boolean isTestExecution() {
    Class[] classes = getClassContext();
    for (int i = 0; i < classes.length; i++) {
      ClassLoader classLoader = classes[i].getClassLoader();
      if (classLoader != null) {
        String className = classLoader.getClass().getName();
        if (
            className.equals("com.swtdesigner.model.util.ast.WorkspaceClassLoader") || //$NON-NLS-1$
            className.equals("com.lanrivia.assist.eclipse.junit.execution.core.UserDefinedClassLoader")) //$NON-NLS-1$
          return true;
      }
    }

    return false;
  }

  /**
   * Returns true if the current execution occurs within Runtime.exec(...)
   */
  private boolean isRuntimeExec() {
    try {
      throw new Exception();
    } catch (Exception exception) {
      StringWriter in = new StringWriter();
      PrintWriter out = new PrintWriter(in);
      exception.printStackTrace(out);
      String message = in.toString();

      if (message.indexOf("java.lang.Runtime.exec") != -1) //$NON-NLS-1$
        return true;
    }
    return false;
  }

  //-----------------------------------------------------------------------------------
  //  Static fields
  //-----------------------------------------------------------------------------------

  /** The Boolean identifing whether the isFileModificationAllowed method has been first called. */
  private static boolean isFirstModificationCheck = true;

  /**
   * Returns true if the specified file matches one of the patterns listed in the
   * CodeProJUnitFilePatterns system property.  A null file is never allowed.
   */
  public static boolean isFileModificationAllowed(
    String file
  ) {
    String patternsString = System.getProperty(ALLOWED_FILE_PATTERNS_KEY);

    if (patternsString != null) {
      System.out.println("[CodeProJUnitSecurityManager] Checking write/delete file permission:"); //$NON-NLS-1$
      System.out.println(new StringBuffer("   patterns = ").append(patternsString).toString()); //$NON-NLS-1$

      String[] patternsArray = StringUtilities.splitString(patternsString, ",", true); //$NON-NLS-1$

      if (file != null) {
        System.out.println(new StringBuffer("   file = ").append(file).toString()); //$NON-NLS-1$

        boolean allowed = StringUtilities.matchesAny(patternsArray, file, true);
        System.out.println(new StringBuffer("   allowed = ").append(allowed).toString()); //$NON-NLS-1$

        return allowed;
      } else {
        try {
          System.out.println("   file is null"); //$NON-NLS-1$
          throw new Exception("[CodeProJUnitSecurityManager] debug file = null"); //$NON-NLS-1$
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    } else {
      if (isFirstModificationCheck) {
        isFirstModificationCheck = false;

        System.out.println("[CodeProJUnitSecurityManager] Checking write/delete file permission:"); //$NON-NLS-1$
        System.out.println("   CodeProJUnitFilePatterns system property is not set."); //$NON-NLS-1$
        System.out.println(new StringBuffer("   file ")
          .append(file != null ? new StringBuffer("= ").append(file).toString() : "is null")
          .toString()); //$NON-NLS-1$
      }
    }

    return false;
  }
}
