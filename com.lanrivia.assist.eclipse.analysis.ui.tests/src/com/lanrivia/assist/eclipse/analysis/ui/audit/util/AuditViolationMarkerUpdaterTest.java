package com.lanrivia.assist.eclipse.analysis.ui.audit.util;

import static org.junit.Assert.assertEquals;

import com.lanrivia.assist.eclipse.analysis.ui.TestProject;
import com.lanrivia.assist.eclipse.analysis.ui.audit.AuditManagerUI;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.Test;

/**
 * The marker updater as the editor runs it on save: an audit marker moved down by an edit gets the
 * line it now stands on, counted from 1.
 */
public class AuditViolationMarkerUpdaterTest
{
  @Test
  public void anEditAboveAViolationMovesItsMarkerToTheNextLine() throws Exception
  {
    IProject project = TestProject.create("auditmarkerline");
    IFile file = project.getFile("src/p/lowerName.java");
    TestProject.runAction("com.lanrivia.assist.eclipse.analysis.ui.auditCode", project, AuditManagerUI.AUDIT_JOBS_FAMILY);
    IMarker marker = file.findMarkers("com.lanrivia.assist.eclipse.analysis.ui.auditViolationMarker", true, IResource.DEPTH_ZERO)[0];
    int line = marker.getAttribute(IMarker.LINE_NUMBER, -1);
    IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    try
    {
      ITextEditor editor = (ITextEditor) IDE.openEditor(page, file);
      IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
      document.replace(0, 0, "\n");
      editor.doSave(null);
      assertEquals(line + 1, marker.getAttribute(IMarker.LINE_NUMBER, -1));
    }
    finally
    {
      page.closeAllEditors(false);
    }
  }
}
