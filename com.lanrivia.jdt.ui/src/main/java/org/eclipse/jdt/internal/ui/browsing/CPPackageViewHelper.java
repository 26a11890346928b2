/*
 * Resolves the viewer and selection-provider state of a browsing part. getViewerFor returns null
 * for null, unwraps either package viewer wrapper type to its inner viewer, and otherwise returns
 * its argument. The two has-methods are exact opposites, each testing only whether the part's
 * selection provider is null.
 */
package org.eclipse.jdt.internal.ui.browsing;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredViewer;

public class CPPackageViewHelper {
	public static StructuredViewer getViewerFor(StructuredViewer viewer) {

		if (viewer == null)
			return null;
			
		// The wrapper checks run in order, so an instance of the first wrapper type is unwrapped
		// through that type's getViewer.
		if ((Object)viewer instanceof PackageViewerWrapper)
			return ((PackageViewerWrapper)(Object)viewer).getViewer();
		
		if (viewer instanceof PackageViewerWrapper_)
			return ((PackageViewerWrapper_)viewer).getViewer();
		
		return viewer;
	}

	public static ISelectionProvider getSelectionProvider(JavaBrowsingPart cppackageviewpart) {
		return cppackageviewpart.getSelectionProvider();
	}
	
	public static boolean hasNullViewer(JavaBrowsingPart cppackageviewpart) {
		if (getSelectionProvider(cppackageviewpart) == null)
			return true;
		else
			return false;
	}
	
	public static boolean hasViewer(JavaBrowsingPart cppackageviewpart) {
		if (getSelectionProvider(cppackageviewpart) != null)
			return true;
		else
			return false;
	}
}
