/*
 * Checks the audit quick fix end to end on a project holding one Java file whose StringBuffer
 * append takes a one-character string. Each test runs the audit action over its own project, looks
 * up the marker of the single-char rule in the file and runs the first resolution that the marker
 * help registry offers. The first test reads the file's bytes back from disk. The second opens the
 * file in the default text editor first and reads the editor's document, so the fix must reach the
 * open buffer.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanrivia.assist.eclipse.analysis.ui.TestProject;

import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.Test;

/**
 * Quick fix as Eclipse offers it: the resolutions that the marker help registry finds for an
 * audit marker fix its violation in the file.
 */
public class AuditQuickFixTest
{
  /**
   * Rule id handed to quickFixMarker to pick the marker that both tests fix.
   */
  private static final String SINGLE_CHAR = "com.lanrivia.assist.eclipse.audit.appendString.singleChar";
  /**
   * The append("x") call is the only spot that the fix is expected to rewrite, to append('x').
   */
  private static final String APPEND = "package p;\n"
    + "class Append {\n"
    + "  String text(StringBuffer buffer) {\n"
    + "    return buffer.append(\"x\").toString();\n"
    + "  }\n"
    + "}\n";

  @Test
  public void aQuickFixFromAnAuditMarkerResolvesItsViolation() throws Exception
  {
    IProject project = TestProject.create("auditquickfix");
    IFile file = TestProject.write(project, "src/p/Append.java", APPEND);
    TestProject.runAction("com.lanrivia.assist.eclipse.analysis.ui.auditCode", project, AuditManagerUI.AUDIT_JOBS_FAMILY);
    IMarker marker = TestProject.quickFixMarker(file, SINGLE_CHAR);
    assertNotNull(marker);
    IMarkerResolution[] fixes = IDE.getMarkerHelpRegistry().getResolutions(marker);
    // Exactly one resolution is expected, so fixes[0] is the fix of this rule.
    assertEquals(1, fixes.length);
    fixes[0].run(marker);
    assertTrue(new String(file.getContents().readAllBytes(), StandardCharsets.UTF_8).contains("buffer.append('x')"));
    // Resolving must delete the marker, not just change the file under it.
    assertTrue(!marker.exists());
  }

  @Test
  public void aQuickFixEditsTheFileOpenInATextEditor() throws Exception
  {
    IProject project = TestProject.create("auditquickfixtext");
    IFile file = TestProject.write(project, "src/p/Append.java", APPEND);
    IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    // The default text editor is opened by id, so the document read below is that editor's buffer.
    ITextEditor editor = (ITextEditor) IDE.openEditor(page, file, "org.eclipse.ui.DefaultTextEditor");
    try
    {
      TestProject.runAction("com.lanrivia.assist.eclipse.analysis.ui.auditCode", project, AuditManagerUI.AUDIT_JOBS_FAMILY);
      IMarker marker = TestProject.quickFixMarker(file, SINGLE_CHAR);
      assertNotNull(marker);
      IDE.getMarkerHelpRegistry().getResolutions(marker)[0].run(marker);
      String text = editor.getDocumentProvider().getDocument(editor.getEditorInput()).get();
      assertTrue(text, text.contains("buffer.append('x')"));
    }
    finally
    {
      // Closed with save set to false, so the edited buffer is dropped rather than written.
      page.closeEditor(editor, false);
    }
  }
}
