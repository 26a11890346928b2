/*
 * Reports, as an error, a file that could not be read, using the path as given rather than an
 * absolute one.
 */
package com.lanrivia.assist.eclipse.analysis.ruleSetImporter.logger;

import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import java.io.File;

public class UnreadableFileResult extends AbstractImportResult
{
  private File file;
  private Exception ex;

  public UnreadableFileResult(File f, Exception e)
  {
    this.file = f;
    this.ex = e;
  }
  
  public String getMessage()
  {
    // Embeds the exception, as rendered by StringUtilities.asString, after the quoted path.
    return "The file \"" + file.getPath() + "\"\n could not be read because an exception ocurred: \n" + 
      StringUtilities.asString(this.ex);
  }

  public String getResource()
  {
    return file.getPath();
  }

  public int getSeverity()
  {
    return ImportResult.ERROR;
  }

  public ImportResultType getType()
  {
    return ImportResultType.UNREADABLE_FILE;
  }

}
