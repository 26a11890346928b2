package com.lanrivia.eclipse.analysis.similarcode.core;

/**
 * Reports warnings for elements passed in, rather than for itself.
 */
public interface IWarningsProvider
{
	/**
	 * Return true if element has at least one warning
	 * 
	 * @param element
	 */
	boolean hasWarnings(Object element);
}
