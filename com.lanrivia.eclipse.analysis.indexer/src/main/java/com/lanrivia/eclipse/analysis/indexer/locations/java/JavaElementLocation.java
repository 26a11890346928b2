package com.lanrivia.eclipse.analysis.indexer.locations.java;

import com.lanrivia.eclipse.analysis.indexer.locations.Location;

import org.eclipse.jdt.core.IJavaElement;

/**
 * A location given by a Java element.
 */
public interface JavaElementLocation extends Location
{
	IJavaElement getJavaElement();
}
