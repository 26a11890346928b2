/*
 * Turns dynamic audit on, opens a file in an editor and waits until the shared dynamic results
 * hold a violation for it. It then saves an edit that adds a single-char append and waits for that
 * rule's violation. waitFor polls a condition for up to 20 seconds, flushing UI events between
 * checks. Switching dynamic audit off and closing the editors must then leave the result set
 * empty.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.ui.TestProject;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.Test;

/**
 * Dynamic audit as the preference page switches it on: the files open in editors are audited
 * when they are opened and again when they are saved.
 */
public class DynamicAuditTest
{
  private static final String SINGLE_CHAR = "com.lanrivia.assist.eclipse.audit.appendString.singleChar";

  @Test
  public void openingAndSavingAFileAuditsIt() throws Exception
  {
    IProject project = TestProject.create("dynamicaudit");
    // This test does not write the file, so the project that TestProject.create makes must already
    // hold it.
    IFile file = project.getFile("src/p/lowerName.java");
    // The shared result set is fetched once and read again after each wait.
    AuditViolationSet violations = DynamicAuditManager.getInstance().getDynamicAuditResults();
    IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    AuditManagerUI.getInstance().setDynamicallyComputingViolations(true);
    try
    {
      ITextEditor editor = (ITextEditor) IDE.openEditor(page, file);
      // getViolations(IResource) compares by identity, so the file is matched by equals here.
      waitFor(() -> Arrays.stream(violations.getViolations()).anyMatch(v -> file.equals(v.getResource())));
      // Before the edit the file has violations, but none from the single-char rule.
      assertEquals(0, violations.getViolations(SINGLE_CHAR).length);

      IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
      // The replace changes the text only if the file contains this reset method exactly;
      // otherwise the save adds no append and the later wait fails.
      document.set(document.get().replace("public void reset() { }",
        "String text(StringBuffer buffer) { return buffer.append(\"x\").toString(); }"));
      editor.doSave(null);
      waitFor(() -> violations.getViolations(SINGLE_CHAR).length == 1);
      assertEquals(file, violations.getViolations(SINGLE_CHAR)[0].getResource());
    }
    finally
    {
      AuditManagerUI.getInstance().setDynamicallyComputingViolations(false);
      page.closeAllEditors(false);
    }
    // Checked after the finally block: turning dynamic audit off and closing the editors must
    // clear the results.
    assertEquals(0, violations.getViolationCount());
  }

  private static void waitFor(BooleanSupplier condition)
  {
    // The deadline is 20000 ms from now, and each pass of the loop flushes pending events.
    long end = System.currentTimeMillis() + 20000;
    while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
      TestProject.flushEvents();
    // Checked again after the loop, so a timeout fails on the condition's last value.
    assertTrue(condition.getAsBoolean());
  }
}
