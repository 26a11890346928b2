/*
 * Declares a pattern strategy: paired getters and setters for its owning pattern, id, name,
 * description, help context id and file URL, a re-initialization hook, and methods to create a
 * wizard from a workbench and selection and to report that the wizard closed.
 */
package com.lanrivia.assist.eclipse.pattern.core;

import java.net.URL;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.ui.IWorkbench;

/**
 * A strategy of a pattern, as specified by the extensions
 * of the "strategy" extension point.
 *
 */

public interface Strategy
{
  public Pattern getPattern();
  public void setPattern(Pattern newPattern);
  public String getUniqueId();
  public void setUniqueId(String newUniqueId);
  public String getName();
  public void setName(String newName);
  public String getDescription();
  public void setDescription(String newDescription);
  public String getHelpContextId();
  public void setHelpContextId(String newHelpContextId);
  public URL getFileUrl();
  public void setFileUrl(URL newFileUrl);
  public void markForReInitialization();
  public IWizard createWizard(IWorkbench workbench, IStructuredSelection selection);
  public void wizardClosed();
}
