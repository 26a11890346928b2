/*
 * Supplies quick-fix resolutions for markers when the workbench asks for them. hasResolutions
 * answers yes for every marker, while getResolutions hands back an empty array, so no fix is
 * listed. The nested resolution class is not returned by either method.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.markers;

import org.eclipse.core.resources.IMarker;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.IMarkerResolution2;
import org.eclipse.ui.IMarkerResolutionGenerator2;

/**
 * Marker resolution generator for similar code markers. Currently offers no resolutions.
 */
public class SimilarCodeMarkerResolutionGenerator implements IMarkerResolutionGenerator2
{
	private static class NoOpResolution implements IMarkerResolution2
	{
		/** {@inheritDoc} */
		@Override
		public String getDescription()
		{
			return null;
		}

		/** {@inheritDoc} */
		@Override
		public Image getImage()
		{
			return null;
		}

		/** {@inheritDoc} */
		@Override
		public String getLabel()
		{
			return "Do something!";
		}

		/** {@inheritDoc} */
		@Override
		public void run(IMarker marker)
		{
			
		}
	}

	@Override
	public boolean hasResolutions(IMarker marker)
	{
		return true;
	}

	@Override
	public IMarkerResolution[] getResolutions(IMarker marker)
	{
		// A new zero-length array is built on each call, so callers see no entries.
		return new IMarkerResolution[0];
	}
}
