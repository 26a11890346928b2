/*
 * Gives a naming rule's structured name pattern "/" as its prefix separator and stacks its
 * controls in one column: severity first, then the pattern.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor.ejb;

import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.AuditRuleWithStructuredNamePatternEditor;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class JNDINamingStandardAuditRuleEditor extends
    AuditRuleWithStructuredNamePatternEditor {

  public JNDINamingStandardAuditRuleEditor() {
  }

  /**
   * @see com.lanrivia.assist.eclipse.analysis.ui.audit.editor.AuditRuleWithStructuredNamePatternEditor#getPrefixSeparator()
   */
  public String getPrefixSeparator() {
    // Overrides the separator that the inherited pattern editor asks for with a slash.
    return "/";
  }

  public void createEditor(Composite parent) {
    parent.setLayout(new GridLayout());
    // A one-column GridLayout places children in creation order, so the severity controls sit
    // above the pattern editor, which is passed the column count 1 to match.
    createOneColumnSeverityEditor(parent);
    createPatternEditor(parent, 1);
  }
}
