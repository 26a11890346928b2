package com.lanrivia.assist.eclipse.coverage.ui.marker;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.internal.ide.IMarkerImageProvider;

/**
 * Supplies the image paths for the code coverage markers.
 */
public class CodeCoverageMarkerImageProvider implements IMarkerImageProvider {
    /*
     * @see IMarkerImageProvider#getImagePath
     */
    public String getImagePath(IMarker marker) {
        // Uncovered is checked before partial, so a marker that is a subtype of both gets the
        // uncovered icon. Any other marker gets null.
        if (isMarkerType(marker, "com.lanrivia.assist.eclipse.coverage.ui.codeCoverageMarker.uncovered"))
            return "icons/misc/uncoveredCodeMarker.gif";
        if (isMarkerType(marker, "com.lanrivia.assist.eclipse.coverage.ui.codeCoverageMarker.partial"))
            return "icons/misc/partiallyCoveredCodeMarker.gif";
        return null;
    }

    /**
     * Returns true if the given marker is a subtype of the subtype id.
     */
    protected boolean isMarkerType(IMarker marker, String subType) {
        // If the marker's type cannot be read, for example because the marker no longer exists, it
        // counts as no match and gets no image.
        try {
            return marker.isSubtypeOf(subType);
        }
        catch (CoreException jme) {
            return false;
        }
    }
}
