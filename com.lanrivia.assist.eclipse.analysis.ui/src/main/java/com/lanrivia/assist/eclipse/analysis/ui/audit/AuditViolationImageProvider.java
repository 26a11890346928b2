package com.lanrivia.assist.eclipse.analysis.ui.audit;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.internal.ide.IMarkerImageProvider;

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
    // Both the plain and quick-fix violation marker types match, along with any subtypes of
    // either.
    if (isMarkerType(marker,"com.lanrivia.assist.eclipse.analysis.ui.auditViolationMarker") || isMarkerType(marker,"com.lanrivia.assist.eclipse.analysis.ui.auditViolationQuickFixMarker"))
    {
      // 0 = low, 1 = medium, 2 = high; missing severity counts as medium
      switch (marker.getAttribute("severity",1))
      {
      case 0:
        return "icons/misc/low_severity.gif"; //$NON-NLS-1$
      case 1:
        return "icons/misc/medium_severity.gif"; //$NON-NLS-1$
      case 2:
        return "icons/misc/high_severity.gif"; //$NON-NLS-1$
      }
    }
    // Other marker types, and severities outside 0 to 2, get no image here.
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
      // A marker that no longer exists is treated as not matching rather than failing.
      return false;
    }
  }
}
