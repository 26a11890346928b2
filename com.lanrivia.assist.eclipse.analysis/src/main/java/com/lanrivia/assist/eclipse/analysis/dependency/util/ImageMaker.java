/*
 * Produces an SWT Image for a DependencyGraph, taking an extra colour value as text.
 */
package com.lanrivia.assist.eclipse.analysis.dependency.util;

import com.lanrivia.assist.eclipse.analysis.dependency.core.DependencyGraph;

import org.eclipse.swt.graphics.Image;

public interface ImageMaker {
	Image getImageFor(DependencyGraph graph, String SCCRGBText);
}
