package com.lanrivia.assist.eclipse.coverage.model;

/**
 * A piece of a code coverage report that can mark its lines in the workspace with the partly covered and
 * uncovered code markers, and take those markers away again.
 */
public interface IMarkable
{
	/**
	 * Creates the markers of this element's lines.
	 */
	public void createMarkers();

	/**
	 * Deletes the markers that createMarkers created.
	 */
	public void deleteMarkers();
}
