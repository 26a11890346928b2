/*
 * Writes a .audit file into a fresh project and checks it two ways. The first test asks the audit
 * manager for the project's analysis, which must leave out a source under src/p. It then opens the
 * project's audit property page without blocking, selects the first specification and its
 * exclusion, removes that exclusion through the page's button and saves. Asked again, the manager
 * selects the file and uses the default rule set. The second test loads and saves a .audit file
 * through AuditFile and checks that a rule set path that does not resolve, and a tag filter,
 * survive the round trip.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.properties;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.audit.util.AuditFile;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisSpecification;
import com.lanrivia.assist.eclipse.analysis.ui.TestProject;

import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

/**
 * The project's audit property page as Eclipse opens it in the properties dialog: a filter removed
 * there is saved in the project's .audit file, and the audit of the project follows it.
 */
public class AuditProjectPropertiesTest
{
  @Test
  public void aFilterRemovedInThePageIsAppliedByTheProjectsAudit() throws Exception
  {
    IProject project = TestProject.create("auditproperties");
    TestProject.write(project, ".audit", "<auditControlFile version=\"1.0\"><audit name=\"Main\">"
      + "<inclusionSet><inclusion pattern=\"src/**\"/></inclusionSet>"
      + "<exclusionSet><exclusion pattern=\"src/p/**\"/></exclusionSet></audit></auditControlFile>");
    IFile source = project.getFile("src/p/lowerName.java");
    assertFalse(projectAnalysis(project).getAnalysisResourceFilter().selects(source));

    PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
      project, "com.lanrivia.assist.eclipse.analysis.ui.auditProjectProperties", null, null);
    // Without blocking, open returns at once and the test can drive the page.
    dialog.setBlockOnOpen(false);
    dialog.open();
    try
    {
      AuditProjectProperties page = (AuditProjectProperties) dialog.getSelectedPage();
      // setSelection on an SWT list sends no event, so select fires one to make the page react.
      page.specificationList.setSelection(0);
      select(page.specificationList);
      assertArrayEquals(new String[] { "src/**" }, page.inclusionList.getItems());
      page.exclusionList.setSelection(0);
      select(page.exclusionList);
      // Pressing Remove with the only exclusion selected leaves the exclusion set empty.
      select(page.removeExclusionButton);
      assertTrue(page.performOk());
    }
    finally
    {
      dialog.close();
    }
    AnalysisSpecification analysis = projectAnalysis(project);
    assertTrue(analysis.getAnalysisResourceFilter().selects(source));
    // The .audit names no rule set, and the analysis must use the manager's default set.
    assertEquals(AuditManager.getInstance().getDefaultAnalysisItemSet(), analysis.getAnalysisItemSet());
  }

  /**
   * Builds the analyses that the manager makes for this project alone with the default filter, and
   * requires exactly one.
   */
  private static AnalysisSpecification projectAnalysis(IProject project)
  {
    AuditManager manager = AuditManager.getInstance();
    AnalysisSpecification[] analyses = manager.createAnalyses(new Object[] { project }, null,
      manager.getDefaultResourceFilter());
    assertEquals(1, analyses.length);
    return analyses[0];
  }

  private static void select(Widget widget)
  {
    // Sends a bare Selection event, as a click would.
    widget.notifyListeners(SWT.Selection, new Event());
  }

  @Test
  public void savingKeepsAnUnresolvedRuleSetAndATagFilter() throws Exception
  {
    IProject project = TestProject.create("auditpropertiessave");
    IFile audit = TestProject.write(project, ".audit", "<auditControlFile version=\"1.0\"><audit name=\"Main\" auditRuleSet=\"/NoSuchSet\">"
      + "<filter><tag tag=\"reviewed\"/></filter></audit></auditControlFile>");
    AuditFile file = new AuditFile(project);
    // getAnalyses is called before save, and its result is not used.
    file.getAnalyses();
    file.save();
    String saved = new String(audit.getContents(true).readAllBytes(), StandardCharsets.UTF_8);
    // The saved text is the assertion message, so a failure shows what was written.
    assertTrue(saved, saved.contains("auditRuleSet=\"/NoSuchSet\"") && saved.contains("tag=\"reviewed\""));
  }
}
