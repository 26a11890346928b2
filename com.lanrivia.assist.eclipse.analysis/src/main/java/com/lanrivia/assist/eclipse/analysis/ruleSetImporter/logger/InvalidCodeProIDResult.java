/*
 * Reports, as an error, a rule ID that names no existing audit rule. The ID itself serves both as
 * the resource and as the quoted subject of the message.
 */
package com.lanrivia.assist.eclipse.analysis.ruleSetImporter.logger;

public class InvalidCodeProIDResult extends AbstractImportResult
{
  public String cpID;
  public InvalidCodeProIDResult(String cpID)
  {
    this.cpID = cpID;
  }


  public String getMessage()
  {
    return "\"" + cpID + "\" is an invalid CodePro rule ID. Please report this error to CodePro support";
  }


  public String getResource()
  {
    return cpID;
  }


  public int getSeverity()
  {
    return ImportResult.ERROR;
  }


  public ImportResultType getType()
  {
    return ImportResultType.INVALID_CPID;
  }

}
