/*
 * Contract for an object that reports whether it carries any warnings.
 */
package com.lanrivia.eclipse.analysis.similarcode.core;

public interface IWarningsContainer
{
	public boolean hasWarnings();
}
