/*
 * Base class for metrics that apply only to JDT analysis targets. Both isAppropriateFor checks
 * accept a target or target type only when it is a JDT one, so any other target, and null, is
 * rejected.
 */
package com.lanrivia.assist.eclipse.analysis.metrics.metrics;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.jdt.JDTAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jdt.JDTAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.metrics.core.AbstractMetric;

public abstract class JDTMetric extends AbstractMetric {
	/**
	 * @see IMetric#isAppropriateFor(AnalysisTargetType)
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		return targetType instanceof JDTAnalysisTargetType;
	}

	/**
	 * @see IMetric#isAppropriateFor(AnalysisTarget)
	 */
	public boolean isAppropriateFor(AnalysisTarget target) {
		return target instanceof JDTAnalysisTarget;
	}
}
