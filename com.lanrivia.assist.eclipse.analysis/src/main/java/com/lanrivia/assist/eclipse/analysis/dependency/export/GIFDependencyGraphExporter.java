package com.lanrivia.assist.eclipse.analysis.dependency.export;

import com.lanrivia.assist.eclipse.analysis.dependency.core.DependencyGraph;
import com.lanrivia.assist.eclipse.analysis.dependency.util.ImageMaker;
import com.lanrivia.swt.graph.util.ImageUtilities;

import org.eclipse.swt.graphics.Image;

/**
 * Exports a dependency graph in GIF (Graphics Interchange Format) format.
 *
 * 
 * @see DependencyGraph
 * @see DependencyGraphExporter
 */
public class GIFDependencyGraphExporter implements DependencyGraphExporter {

	protected DependencyGraph graph;

	/**
	 * @see DependencyGraphExporter#exportGraph(DependencyGraph, ImageMaker, String)
	 */
	public void exportGraph (DependencyGraph graph, ImageMaker imageMaker, String fileName) {
		Image image;
		image = imageMaker.getImageFor(graph, "Preparing graph for export...");
		// A null image means nothing is written. The image is disposed after writing because SWT
		// images hold native resources that garbage collection does not free.
		if (image != null) {
	        ImageUtilities.writeImage(image, fileName);
	        image.dispose();
		}

	}

}
