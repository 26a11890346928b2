package com.rational.clearcase.team.core.clearcase;

import org.eclipse.team.core.RepositoryProvider;

/**
 * Test stand-in for the ClearCase team provider, which the line disabler knows by this class name.
 * Like it, it has no Eclipse file history, so the disabler asks cleartool for the line history.
 */
public class CCRepositoryProvider extends RepositoryProvider
{
  public static final String ID = "com.lanrivia.eclipse.analysis.team.tests.clearcase";

  public String getID() { return ID; }
  public void configureProject() {}
  public void deconfigure() {}
}
