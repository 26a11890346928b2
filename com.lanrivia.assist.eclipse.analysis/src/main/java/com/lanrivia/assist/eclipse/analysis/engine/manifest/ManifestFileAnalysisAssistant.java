/*
 * Base for assistants that walk a parsed manifest as a visitor and take part in analysis as an
 * AnalysisAssistant. The analysis context is stored from outside through setContext and read back
 * by getContext.
 */
package com.lanrivia.assist.eclipse.analysis.engine.manifest;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisAssistant;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.core.model.manifest.AbstractManifestFileVisitor;

public abstract class ManifestFileAnalysisAssistant extends AbstractManifestFileVisitor implements AnalysisAssistant {

	protected AnalysisContext context;

	public AnalysisContext getContext() {
		return context;
	}

	public void setContext(AnalysisContext newContext) {
		context = newContext;
	}

	/**
	 * Does nothing by default; subclasses override it to react when analysis finishes.
	 */
	public void analysisEnded() {}

}
