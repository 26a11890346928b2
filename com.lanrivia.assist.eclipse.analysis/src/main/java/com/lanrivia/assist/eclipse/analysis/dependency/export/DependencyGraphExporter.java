/*
 * Declares a single operation that exports a DependencyGraph to a named file.
 */
package com.lanrivia.assist.eclipse.analysis.dependency.export;

import com.lanrivia.assist.eclipse.analysis.dependency.core.DependencyGraph;
import com.lanrivia.assist.eclipse.analysis.dependency.util.ImageMaker;

/**
 * Interface for exporting dependency graphs.
 *
 * 
 * @see DependencyGraph
 */
public interface DependencyGraphExporter {
	/**
	 * The GIF implementation gets an image from the ImageMaker and writes it only when one is
	 * returned.
	 */
	public void exportGraph (DependencyGraph graph, ImageMaker imageMaker, String fileName);
}
