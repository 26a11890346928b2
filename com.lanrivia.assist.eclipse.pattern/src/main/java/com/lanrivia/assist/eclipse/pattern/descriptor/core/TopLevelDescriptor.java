/*
 * Contract for descriptors that realize themselves directly into a Java project.
 */
package com.lanrivia.assist.eclipse.pattern.descriptor.core;

import org.eclipse.jdt.core.IJavaProject;

public interface TopLevelDescriptor {

	void realizeIn(IJavaProject project, RealizationContext context) throws RealizationException;

}
