/*
 * Runs the audit action once for the whole class on a fresh project, then looks up the audit view
 * that the run shows and checks its violation set, its tree and the markers in the project. The
 * second test switches the view's severity filter and switches every severity back on in a finally
 * block, because the view and its filter are static state shared by both tests.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;
import com.lanrivia.assist.eclipse.analysis.ui.TestProject;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.ui.PlatformUI;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The audit job as the workbench runs it: the popup action audits a project, the audit view
 * shows the violations, and the file gets a marker for each.
 */
public class AuditViewTest
{
  private static IProject project;
  private static AuditView view;

  @BeforeClass
  public static void auditFromThePopupMenu() throws Exception
  {
    project = TestProject.create("auditview");
    TestProject.runAction("com.lanrivia.assist.eclipse.analysis.ui.auditCode", project, AuditManagerUI.AUDIT_JOBS_FAMILY);
    // findView returns null when the view is not open; the first test asserts that it is there.
    view = (AuditView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(AuditView.VIEW_ID);
  }

  @Test
  public void theViewShowsTheViolationsAndTheFileIsMarked() throws Exception
  {
    assertNotNull(view);
    assertNotNull(view.violationSet);
    int count = view.violationSet.getViolationCount();
    assertTrue(count > 0);
    assertTrue(view.tree.getItemCount() > 0);
    IMarker[] markers = project.findMarkers("com.lanrivia.assist.eclipse.analysis.ui.auditViolationMarker", true, IResource.DEPTH_INFINITE);
    // Violations without a text resource get no marker.
    assertTrue(markers.length > 0 && markers.length <= count);
  }

  @Test
  public void theSeverityFilterHidesOnlyTheUncheckedSeverity()
  {
    // Takes the first violation, so the audit must have found at least one, as the other test
    // asserts.
    AuditViolation violation = view.violationSet.getViolations()[0];
    int severity = violation.getAuditRule().getSeverity();
    AuditView.AuditViolationViewerFilter filter = view.violationFilter;
    try
    {
      setShown(filter, severity, false);
      assertFalse(filter.select(violation));
      // (severity + 1) % 3 picks another severity, for example 2 becomes 0; hiding that one must
      // not hide this violation. The test treats severities as 0, 1 and 2.
      setShown(filter, (severity + 1) % 3, false);
      setShown(filter, severity, true);
      assertTrue(filter.select(violation));
    }
    finally
    {
      // Switches all three severities back on, so the shared filter hides nothing afterwards.
      for (int i = 0; i < 3; i++)
        setShown(filter, i, true);
    }
  }

  /**
   * Maps a severity to its setter; any value other than high or medium goes to the low setter.
   */
  private static void setShown(AuditView.AuditViolationViewerFilter filter, int severity, boolean show)
  {
    if (severity == AuditRule.HIGH_SEVERITY) filter.setShowHighSeverity(show);
    else if (severity == AuditRule.MEDIUM_SEVERITY) filter.setShowMediumSeverity(show);
    else filter.setShowLowSeverity(show);
  }
}
