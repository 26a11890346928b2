/*
 * Reports an unexpected failure during import as an error with no resource.
 */
package com.lanrivia.assist.eclipse.analysis.ruleSetImporter.logger;

public class InternalErrorResult extends AbstractImportResult
{
  private String message;
  private Exception ex;
  
  public InternalErrorResult(String message, Exception e)
  {
    this.message = message;
    this.ex = e;
  }

  public String getMessage()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("An internal error ocurred: ");
    sb.append(this.message);
    // The exception is optional. With message "x" the text becomes "An internal error ocurred: x",
    // plus the exception's toString on a following line when one is present.
    if (this.ex != null)
    {
      sb.append("\nThis error ocurred as a result of the following exception: \n");
      sb.append(this.ex.toString());
    }
    return sb.toString();
  }

  public String getResource()
  {
    return "";
  }

  public int getSeverity()
  {
    return ImportResult.ERROR;
  }

  public ImportResultType getType()
  {
    return ImportResultType.INTERNAL_ERROR;
  }

}
