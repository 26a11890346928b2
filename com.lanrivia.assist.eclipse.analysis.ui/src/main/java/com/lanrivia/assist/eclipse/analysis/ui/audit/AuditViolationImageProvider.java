/*
 * Picks a severity icon path for audit violation markers, covering both the plain and the
 * quick-fix marker types and their subtypes. The severity attribute selects one of three icons.
 * Other markers get null, and so do severity values that match no known constant. isMarkerType
 * turns a failed type lookup into a non-match, so getImagePath never throws for that reason.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.internal.ide.IMarkerImageProvider;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;

/**
 * ImageProvider for audit violation markers
 */
public class AuditViolationImageProvider implements IMarkerImageProvider
{
  /**
   * @see org.eclipse.ui.internal.ide.IMarkerImageProvider#getImagePath(IMarker)
   */
  public String getImagePath(IMarker marker)
  {
    // isSubtypeOf also matches the types themselves, so both base marker types and anything
    // derived from them get icons.
    if (isMarkerType(marker,"com.lanrivia.assist.eclipse.analysis.ui.auditViolationMarker") || isMarkerType(marker,"com.lanrivia.assist.eclipse.analysis.ui.auditViolationQuickFixMarker"))
    {
      // missing severity counts as medium
      switch (marker.getAttribute("severity",AuditRule.MEDIUM_SEVERITY))
      {
      case AuditRule.LOW_SEVERITY:
        return "icons/misc/low_severity.gif"; //$NON-NLS-1$
      case AuditRule.MEDIUM_SEVERITY:
        return "icons/misc/medium_severity.gif"; //$NON-NLS-1$
      case AuditRule.HIGH_SEVERITY:
        return "icons/misc/high_severity.gif"; //$NON-NLS-1$
      }
    }
    return null;
  }

  protected boolean isMarkerType(IMarker marker, String superTypeId)
  {
    try
    {
      return marker.isSubtypeOf(superTypeId);
    }
    catch (CoreException e)
    {
      // A marker whose type cannot be checked is treated as not matching, so the provider returns
      // null instead of passing the exception on.
      return false;
    }
  }
}
