/*
 * Shows a titled error message; DiffListBuilder calls it when computing differences fails.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.editors;

public interface IErrorReportingStrategy
{
  void reportError(final String title, final String message);
}
