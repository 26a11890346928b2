package com.lanrivia.assist.eclipse.analysis.engine.compilationunit;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;

import org.eclipse.jdt.core.dom.ASTVisitor;

/**
 * Analyzers visit the AST as ASTVisitors. Context and item are fixed at construction, and
 * AnalysisContext.analysisEnded calls analysisEnded once for every cached analyzer, logging any
 * exception it throws.
 */
public abstract class CompilationUnitAnalyzer extends ASTVisitor implements Analyzer {

	/** The analysis context **/
	protected AnalysisContext context;
	
	/** The analysis item */
	protected AnalysisItem item;

	/**
	 * Create a new analyzer. If
	 * an analyzer needs to gather results and won't
	 * be complete until the last result item is analyzed,
	 * override analysisEnded to do your final work.
	 * @param context the context.
	 * @param item the AnalysisItem
	 */
	public CompilationUnitAnalyzer(AnalysisContext context, AnalysisItem item) {
		this.context = context;
		this.item = item;
	}

	public AnalysisContext getContext() {
		return context;
	}
	
	public AnalysisItem getAnalysisItem() {
		return item;
	}

	/**
	 * Callback that can be used when the analysis is
	 * complete.  Override if you plan to handle
	 * final results caching or other logic.
	 */
	public void analysisEnded() {}

}
