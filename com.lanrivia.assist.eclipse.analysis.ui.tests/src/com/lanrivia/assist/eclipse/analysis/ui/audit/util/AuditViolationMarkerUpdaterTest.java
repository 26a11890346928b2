/*
 * Drives audit markers through a real workbench editor. Each test creates a project, runs the
 * audit action and waits on the audit job family, then opens the file in an editor and inserts
 * text at its top before saving, through insertAtTopAndSave. The first test compares the marker's
 * line attribute before and after the edit. The second asks the marker help registry for the
 * marker's fixes after the edit and checks the document text that results. Both close every editor
 * without a save prompt in finally, so the next test starts with none open.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.util;

import static org.junit.Assert.assertEquals;

import com.lanrivia.assist.eclipse.analysis.ui.TestProject;
import com.lanrivia.assist.eclipse.analysis.ui.audit.AuditManagerUI;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.Test;

/**
 * The marker updater as the editor runs it on save: an audit marker moved down by an edit gets the
 * line it now stands on, counted from 1, and its violation's fix then replaces the text where it
 * now stands.
 */
public class AuditViolationMarkerUpdaterTest
{
  @Test
  public void anEditAboveAViolationMovesItsMarkerToTheNextLine() throws Exception
  {
    IProject project = TestProject.create("auditmarkerline");
    IFile file = project.getFile("src/p/lowerName.java");
    TestProject.runAction("com.lanrivia.assist.eclipse.analysis.ui.auditCode", project, AuditManagerUI.AUDIT_JOBS_FAMILY);
    // DEPTH_ZERO looks only at the file itself, not its children; the first marker found is the
    // one tracked, and an empty result would end the test with an index error.
    IMarker marker = file.findMarkers("com.lanrivia.assist.eclipse.analysis.ui.auditViolationMarker", true, IResource.DEPTH_ZERO)[0];
    // The line is read before any edit as the baseline; -1 is what getAttribute answers when the
    // marker has no line attribute.
    int line = marker.getAttribute(IMarker.LINE_NUMBER, -1);
    IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    try
    {
      insertAtTopAndSave(page, file, "\n");
      assertEquals(line + 1, marker.getAttribute(IMarker.LINE_NUMBER, -1));
    }
    finally
    {
      page.closeAllEditors(false);
    }
  }

  @Test
  public void aFixAppliedAfterALineShiftingEditReplacesTheViolatingText() throws Exception
  {
    IProject project = TestProject.create("auditfixmoved");
    IFile file = TestProject.write(project, "src/p/Owner.java", "package p;\n"
      + "class Owner {\n"
      + "  boolean empty(String owner) { return owner == \"\"; }\n"
      + "}\n");
    TestProject.runAction("com.lanrivia.assist.eclipse.analysis.ui.auditCode", project, AuditManagerUI.AUDIT_JOBS_FAMILY);
    // The violating text is the string constant on the right of ==, and the expected document
    // shows its fix swapping the two operands.
    IMarker marker = TestProject.quickFixMarker(file, "com.lanrivia.assist.eclipse.audit.constantsInComparison.onRight");
    IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    try
    {
      IDocument document = insertAtTopAndSave(page, file, "// one\n// two\n// three\n");
      IMarkerResolution[] fixes = IDE.getMarkerHelpRegistry().getResolutions(marker);
      // The first resolution the registry returns is the one applied, and it edits the same
      // document that the editor holds.
      fixes[0].run(marker);
      assertEquals("// one\n// two\n// three\npackage p;\nclass Owner {\n"
        + "  boolean empty(String owner) { return \"\" == owner; }\n}\n", document.get());
    }
    finally
    {
      page.closeAllEditors(false);
    }
  }

  /** Opens the file's editor, inserts the text at the top and saves, as the user would. */
  private static IDocument insertAtTopAndSave(IWorkbenchPage page, IFile file, String text) throws Exception
  {
    ITextEditor editor = (ITextEditor) IDE.openEditor(page, file);
    IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
    // Replacing zero characters at offset 0 is a pure insertion at the very start of the document.
    document.replace(0, 0, text);
    // The save happens before the caller reads the marker or applies a fix, so both see the state
    // after the save.
    editor.doSave(null);
    return document;
  }
}
