/*
 * Reports a file that could not be read, built from the file and an optional reason. The resource
 * is the file's absolute path.
 */
package com.lanrivia.assist.eclipse.analysis.ruleSetImporter.logger;

import java.io.File;

public class FileProblem implements ImportProblem
{
  File problem;
  String message;
  
  public FileProblem(File problem, String message)
  {
    this.problem = problem;
    // A null reason is stored as empty, so getMessage ends with "()" instead of "(null)".
    if (message == null)
    {
      this.message = "";
    }
    else
    {
      this.message = message;
    }
  }

  public String getLogString()
  {
    return getType() + ": " + getMessage();
  }
  
  public String getMessage()
  {
    return "The file " + getResource() + " could not be read. (" + message + ")";
  }

  public String getResource()
  {
    return problem.getAbsolutePath();
  }
  
  public String getType()
  {
    return "Unreadable file";
  }

}
