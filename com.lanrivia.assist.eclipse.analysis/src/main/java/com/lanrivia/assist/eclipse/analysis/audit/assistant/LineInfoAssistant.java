/*
 * Holds a LineInfoBuilder for the target under analysis. It is built from the compilation unit
 * when the target is one, otherwise from the target's contents, and dropped when the target
 * finishes, so getBuilder returns null outside a target's analysis.
 */
package com.lanrivia.assist.eclipse.analysis.audit.assistant;

import com.lanrivia.assist.eclipse.analysis.audit.util.LineInfoBuilder;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisAssistant;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;

public class LineInfoAssistant extends CompilationUnitAnalysisAssistant {
	private LineInfoBuilder builder;

	public LineInfoBuilder getBuilder() {
		return this.builder;
	}

	public void aboutToAnalyzeTarget(AnalysisTarget target) {
		if (target instanceof CompilationUnitAnalysisTarget) {
			this.builder = new LineInfoBuilder(((CompilationUnitAnalysisTarget) target).getCompilationUnit());
		} else {
			this.builder = new LineInfoBuilder(target.getContents());
		}
	}

	public void finishedAnalyzingTarget() {
		this.builder = null;
	}
}
