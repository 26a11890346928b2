package com.lanrivia.assist.eclipse.analysis.engine.compilationunit;

import com.lanrivia.assist.eclipse.analysis.engine.core.AbstractAnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;

/**
 * This extension to AbstractAnalysisItem is for a subset
 * of analyses that operate on whole java files
 */
public abstract class CompilationUnitAnalysisItem extends AbstractAnalysisItem
{

	/**
	 * Use within a client that
	 * is trying to decide if 
	 * this item is appropriate
	 * for analysis of a java file
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		// Only compilation unit target types qualify; a null type fails the instanceof test and is
		// rejected.
		return (targetType instanceof CompilationUnitAnalysisTargetType);
	}
	
	/**
	 * Use within a client that
	 * is trying to decide if 
	 * this item is appropriate
	 * for analysis of a java file
	 */
	public boolean isAppropriateFor(AnalysisTarget target) {
		// AnalysisContext.setCurrentTarget uses this check, so items of this kind never get
		// analyzers for other targets or a null target.
		return (target instanceof CompilationUnitAnalysisTarget);
	}


	
}
