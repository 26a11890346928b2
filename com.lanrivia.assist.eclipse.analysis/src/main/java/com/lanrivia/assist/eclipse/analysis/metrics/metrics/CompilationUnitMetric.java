/*
 * Base for metrics that run only on compilation-unit analysis. Both checks accept a target type or
 * target only when it is the compilation-unit kind, so subclasses inherit that restriction.
 */
package com.lanrivia.assist.eclipse.analysis.metrics.metrics;

import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.metrics.core.AbstractMetric;

public abstract class CompilationUnitMetric extends AbstractMetric
{
	public boolean isAppropriateFor(AnalysisTargetType targetType)
	{
		return targetType instanceof CompilationUnitAnalysisTargetType;
	}

	public boolean isAppropriateFor(AnalysisTarget target)
	{
		return target instanceof CompilationUnitAnalysisTarget;
	}
}
