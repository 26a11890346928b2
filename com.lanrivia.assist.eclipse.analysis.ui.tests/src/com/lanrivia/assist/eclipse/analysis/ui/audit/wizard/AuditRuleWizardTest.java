/*
 * Takes the audit rule wizard from the workbench's new wizard registry and inits it with the src/p
 * folder as a Java element selection. It then opens the wizard without blocking and calls its
 * finish directly, and afterwards reads the generated file back from the project. A timer closes
 * any other active shell, so that a failing finish that shows an error dialog does not leave the
 * test waiting.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.wizard;

import static org.junit.Assert.assertTrue;

import com.lanrivia.assist.eclipse.analysis.ui.TestProject;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * The new audit rule wizard as File > New opens it from the wizard registry: Finish writes the
 * rule class into the selected package.
 */
public class AuditRuleWizardTest
{
  @Test
  public void finishCreatesTheRuleClass() throws Exception
  {
    IProject project = TestProject.create("auditrulewizard");
    IWorkbench workbench = PlatformUI.getWorkbench();
    IWorkbenchWizard wizard = workbench.getNewWizardRegistry()
      .findWizard("com.lanrivia.assist.eclipse.analysis.ui.auditRuleWizard").createWizard();
    // JavaCore.create turns the folder into a Java element, and the test then expects the class in
    // that package.
    wizard.init(workbench, new StructuredSelection(JavaCore.create(project.getFolder("src/p"))));
    WizardDialog dialog = new WizardDialog(workbench.getActiveWorkbenchWindow().getShell(), wizard);
    dialog.setBlockOnOpen(false);
    dialog.open();
    // Should Finish fail, its error dialog is closed, so that the test fails instead of waiting.
    Display display = Display.getCurrent();
    Runnable closeError = () -> { Shell shell = display.getActiveShell(); if (shell != null && shell != dialog.getShell()) shell.close(); };
    // After 10 seconds, the runnable runs on the UI thread and closes any active shell that is not
    // the wizard's.
    display.timerExec(10000, closeError);
    try
    {
      assertTrue(wizard.canFinish());
      assertTrue(wizard.performFinish());
    }
    finally
    {
      // A negative delay cancels the pending runnable, so it cannot close a shell belonging to a
      // later test.
      display.timerExec(-1, closeError);
      dialog.close();
    }
    IFile file = project.getFile("src/p/NewAuditRule.java");
    assertTrue(file.exists());
    // The file's bytes are decoded with the platform's default charset.
    String source = new String(file.getContents().readAllBytes());
    // The whole source is the failure message, so a mismatch shows what was generated.
    assertTrue(source, source.contains("package p;") && source.contains("class NewAuditRule extends CompilationUnitAuditRule"));
  }
}
