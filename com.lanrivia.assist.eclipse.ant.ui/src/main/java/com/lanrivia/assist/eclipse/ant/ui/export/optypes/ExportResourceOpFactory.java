package com.lanrivia.assist.eclipse.ant.ui.export.optypes;

import com.lanrivia.assist.eclipse.ant.ui.export.ExportOpFactory;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.eclipse.analysis.utilities.ui.dialog.YesNoPrompter;
import com.lanrivia.jlib.util.JLibUtils;

import java.util.Collection;
import java.util.Iterator;

/**
 * Provides assistance to export operation factories which deal with resources.
 */
public abstract class ExportResourceOpFactory extends ExportOpFactory
{
  /**
   * Checks that it is ok to discard the given resources.
   * 
   * @param unknownResources The resources to check.
   * @return True if it is ok to discard the given resources, false if the 
   *     export operation that uses them should be canceled.
   */
  protected boolean
    checkDiscardUnknownResources(Collection unknownResources)
  {
    // Null or empty input returns false without showing a prompt.
    if ((unknownResources == null) || (unknownResources.size() == 0)) {
      return false;
    }
    // Each resource goes on its own indented line, for example "Discard unknown resources?", then
    // "  a", then "  b".
    StringBuffer buf = new StringBuffer();
    buf.append("Discard unknown resources?");
    Iterator iter = unknownResources.iterator();
    while (iter.hasNext()) {
      buf.append(JLibUtils.NEWLINE);
      buf.append("  ");
      buf.append(iter.next());
    }
    return YesNoPrompter.confirm(
      CodeProUI.getShell(),
      "Unknown Resources",
      buf.toString(),
      true);
  }
}
