/*
 * Declares what callers need from a mutable compilation unit wrapper: the unit and its resource,
 * reading and replacing its source, and a line info builder.
 */
package com.lanrivia.assist.eclipse.javadoc.core;

import com.lanrivia.assist.eclipse.analysis.javadoc.core.IJavadocLineInfoBuilder;

import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.ICompilationUnit;

public interface ICompilationUnitProxy {
	public ICompilationUnit getCompilationUnit();
	public IResource getResource();
	public String getModifiedSource();
	public void setModifiedSource(String modSource);
	public boolean hasModifiedSource();
	public IJavadocLineInfoBuilder getLineInfoBuilder();
}
