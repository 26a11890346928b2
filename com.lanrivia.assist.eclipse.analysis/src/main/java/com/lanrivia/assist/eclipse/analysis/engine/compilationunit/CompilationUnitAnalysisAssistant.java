package com.lanrivia.assist.eclipse.analysis.engine.compilationunit;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisAssistant;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;

import org.eclipse.jdt.core.dom.ASTVisitor;

/**
 * A subclass of AnalysisAssistant for helping to analyze a single compilation unit.
 */
public abstract class CompilationUnitAnalysisAssistant extends ASTVisitor implements AnalysisAssistant {

	/**
	 * Set by AnalysisContext.createAnalysisAssistant right after the assistant is instantiated, so
	 * it is null until the context registers this assistant.
	 */
	protected AnalysisContext context;


	public AnalysisContext getContext() {
		return context;
	}

	/**
	 * Set the analysis context
	 * @param newContext the new AnalysisContext
	 */
	public void setContext(AnalysisContext newContext) {
		context = newContext;
	}


	/**
	 * Do nothing by default, override if you need to update or reset
	 * local state before analyzing each target.
	 */
	public void aboutToAnalyzeTarget(AnalysisTarget target) {
	}
	
	/**
	 * Do nothing by default, override if you need this insight into
	 * the analysis progress.
	 */
	public void finishedAnalyzingTarget() {
	}
	
	/**
	 * Do nothing by default, override if you need this insight into
	 * the analysis progress.
	 */
	public void analysisEnded() {
	}
}
