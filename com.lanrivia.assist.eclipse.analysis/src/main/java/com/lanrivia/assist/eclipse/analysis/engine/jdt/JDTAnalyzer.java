/*
 * Base for analyzers that walk JDT elements: it keeps the context and analysis item given at
 * construction and exposes them, while the visit callbacks come from AbstractJDTVisitor.
 */
package com.lanrivia.assist.eclipse.analysis.engine.jdt;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.core.model.jdt.AbstractJDTVisitor;

public abstract class JDTAnalyzer
	extends AbstractJDTVisitor
	implements Analyzer {
	
	protected AnalysisContext context;
	protected AnalysisItem item;
	
	public JDTAnalyzer(AnalysisContext newContext, AnalysisItem newItem) {
		context = newContext;
		item = newItem;
	}
	
	public AnalysisContext getContext() { return context; }

	public AnalysisItem getAnalysisItem() { return item; }
	
	/**
	 * Empty, so a subclass overrides it only when it has work to do at the end of analysis.
	 */
	public void analysisEnded() {
	}
}
