/*
 * For each compilation unit visited, builds dataflow options with invariants and preconditions
 * assumed true, expression decoration on and path sensitivity on. A decorator for the unit's Java
 * project then applies those options to the parsed tree.
 */
package com.lanrivia.assist.eclipse.analysis.audit.assistant;

import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisAssistant;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.eclipse.analysis.dataflow.decorator.CompilationUnitDecorator;
import com.lanrivia.eclipse.analysis.dataflow.decorator.DataflowOptions;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.CompilationUnit;

/*
 * Decorates the compilation unit being analyzed with dataflow information.
 */
public class DataflowAssistant extends CompilationUnitAnalysisAssistant {

	public boolean visit(CompilationUnit node) {
		
		// The cast requires the context's current target to be a CompilationUnitAnalysisTarget;
		// any other target throws ClassCastException.
		ICompilationUnit cu = ((CompilationUnitAnalysisTarget) getContext().getCurrentTarget()).getCompilationUnit();
		DataflowOptions options = new DataflowOptions();
		options.setAssumeTrueInvariants(true);
		options.setAssumeTruePreconditions(true);
		options.setDecorateExpressions(true);
		options.setPathSensitive(true);
		
		CompilationUnitDecorator decorator = new CompilationUnitDecorator(options,cu.getJavaProject());
		decorator.decorateCompilationUnit(cu, node);
	
		return true;
	}
	
}
