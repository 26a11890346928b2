package com.lanrivia.assist.eclipse.workingset;

/**
 * Interface for filters to reduce the possible set of resources drawn
 * for selection inputs.
 */
public interface IResourceFilter {
	/**
	 * Indicates whether the source accepts a given resource.
	 *
	 * @param resource The resource to be considered.
	 */
	public boolean accepts(Object resource);
}
