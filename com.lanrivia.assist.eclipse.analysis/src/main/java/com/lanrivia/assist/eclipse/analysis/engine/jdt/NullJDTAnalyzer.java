/*
 * Adds nothing to JDTAnalyzer, so it keeps the inherited visitor behaviour;
 * JDTAnalysisTarget.createNullAnalyzer returns it.
 */
package com.lanrivia.assist.eclipse.analysis.engine.jdt;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;

public class NullJDTAnalyzer extends JDTAnalyzer {

	public NullJDTAnalyzer(AnalysisContext newContext, AnalysisItem newItem) {
		super(newContext, newItem);
	}
}
