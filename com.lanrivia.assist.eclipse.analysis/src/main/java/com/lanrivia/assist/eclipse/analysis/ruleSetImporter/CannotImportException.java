package com.lanrivia.assist.eclipse.analysis.ruleSetImporter;

/**
 * An exception to be thrown when trying to import a file that contains a valid ruleset, but the
 * rule set as a whole cannot be imported into the plugin.
 */
@SuppressWarnings("serial") //$NON-NLS-1$
public class CannotImportException extends Exception
{
  /**
   * Both constructors pass straight to Exception, and no cause is kept.
   */
  public CannotImportException()
  {
    super();
  }

  public CannotImportException(String s)
  {
    super(s);
  }
}
