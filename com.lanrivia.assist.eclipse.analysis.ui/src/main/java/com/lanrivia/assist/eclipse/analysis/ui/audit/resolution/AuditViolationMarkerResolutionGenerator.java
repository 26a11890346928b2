/*
 * Builds the quick fixes for audit markers. It looks up the violation behind the marker through
 * the AuditManager, and wraps each of its resolutions that accepts the violation, plus the
 * standard ones when that preference is on, as a marker resolution. Running one resolves the
 * violation through ResolvableViolation, with a factory that edits the file in its editor.
 * hasResolutions builds the same list and tests whether it has any entries. Failures while
 * resolving are logged rather than shown.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.resolution;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;
import com.lanrivia.assist.eclipse.analysis.audit.resolution.AuditViolationResolution;
import com.lanrivia.assist.eclipse.analysis.audit.resolution.ResolutionException;
import com.lanrivia.assist.eclipse.analysis.audit.util.ResolvableViolation;
import com.lanrivia.eclipse.debug.Logger;

import java.util.ArrayList;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.IMarkerResolution2;
import org.eclipse.ui.IMarkerResolutionGenerator2;

/**
 * Offers the resolutions of the violation behind an audit quick-fix marker as quick fixes; each
 * fixes the violation in the editor showing its file.
 */
public class AuditViolationMarkerResolutionGenerator implements IMarkerResolutionGenerator2
{
  public boolean hasResolutions(IMarker marker)
  {
    // The full list is built on each call; the answer is true when at least one resolution accepts
    // the violation.
    return getResolutions(marker).length > 0;
  }

  public IMarkerResolution[] getResolutions(IMarker marker)
  {
    ArrayList result = new ArrayList();
    AuditViolation violation = AuditManager.getInstance().getViolation(marker);
    // With no violation known for the marker, the result is an empty array.
    if (violation != null)
    {
      // The violation's own resolutions are added first, so they come before the standard ones in
      // the returned order.
      add(result, violation, violation.getResolutions());
      if (AuditManager.getInstance().getIncludeStandardResolutionsInQuickFix())
        add(result, violation, violation.getStandardResolutions());
    }
    return (IMarkerResolution[]) result.toArray(new IMarkerResolution[result.size()]);
  }

  private void add(ArrayList result, AuditViolation violation, AuditViolationResolution[] resolutions)
  {
    for (int i = 0; i < resolutions.length; i++)
      if (resolutions[i].canResolve(violation))
        result.add(new ViolationMarkerResolution(violation, resolutions[i]));
  }

  private static class ViolationMarkerResolution implements IMarkerResolution2
  {
    private final AuditViolation violation;
    private final AuditViolationResolution resolution;

    ViolationMarkerResolution(AuditViolation violation, AuditViolationResolution resolution)
    {
      this.violation = violation;
      this.resolution = resolution;
    }

    public String getLabel()
    {
      return resolution.getName(violation);
    }

    public String getDescription()
    {
      return resolution.getDescription(violation);
    }

    public Image getImage()
    {
      return null;
    }

    public void run(IMarker marker)
    {
      try
      {
        // A factory with a null part works in the active workbench page; the null monitor means no
        // progress is reported.
        new ResolvableViolation(violation, resolution).resolve(new ViewedResourceEditorFactory(null), new NullProgressMonitor());
      }
      catch (ResolutionException exception)
      {
        // Only the resolution's identifier and the exception are logged; the quick fix otherwise
        // ends quietly.
        Logger.log("Could not resolve violation: " + resolution.getIdentifier(), exception);
      }
    }
  }
}
