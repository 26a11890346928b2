package com.lanrivia.assist.eclipse.analysis.engine.compilationunit;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;

/**
 * This class analyzes nothing and is used as a default
 * Analyzer for classes that conribute analysis items
 * but do not do any independent analysis, instead
 * relying purely on analysis assistants and merging
 */
public class NullCompilationUnitAnalyzer extends CompilationUnitAnalyzer
{

	/**
	 * Returned by CompilationUnitAnalysisTarget.createNullAnalyzer; it overrides no visit methods,
	 * so it records nothing itself.
	 */
	public NullCompilationUnitAnalyzer(AnalysisContext context, AnalysisItem item) {
		super(context, item);
	}

}
