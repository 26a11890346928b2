/*
 * Declares a single operation that writes a DependencyAnalysis out to a named file.
 */
package com.lanrivia.assist.eclipse.analysis.dependency.export;

import com.lanrivia.assist.eclipse.analysis.dependency.core.DependencyAnalysis;
import com.lanrivia.assist.eclipse.analysis.dependency.util.ImageMaker;

/**
 * Interface for exporting a dependency analysis.
 *
 * 
 * @see DependencyAnalysis
 */
public interface DependencyAnalysisExporter {
	/**
	 * The caller supplies the ImageMaker, so implementations can render any images they export.
	 */
	public void exportAnalysis (DependencyAnalysis analysis, ImageMaker imageMaker, String fileName);
}
