package com.lanrivia.assist.eclipse.analysis.ui.audit.resolution;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;
import com.lanrivia.assist.eclipse.analysis.audit.resolution.TextualResourceEditor;
import com.lanrivia.assist.eclipse.analysis.audit.resolution.TextualResourceEditorFactory;

import org.eclipse.ui.IWorkbenchPart;

/**
 * Creates the editors that fix a violation in the editor showing its resource.
 */
public class ViewedResourceEditorFactory implements TextualResourceEditorFactory
{
  /**
   * The part being edited, or null to use the active workbench page.
   */
  private final IWorkbenchPart part;

  public ViewedResourceEditorFactory(IWorkbenchPart part)
  {
    this.part = part;
  }

  public TextualResourceEditor createEditor(AuditViolation violation)
  {
    return new ViewedResourceEditor(part, violation);
  }
}
