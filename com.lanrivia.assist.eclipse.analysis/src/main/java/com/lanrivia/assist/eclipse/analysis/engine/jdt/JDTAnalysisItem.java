/*
 * Marks an analysis item as usable only with JDT: both isAppropriateFor checks are instanceof
 * tests against the JDT target-type and target classes, so null yields false.
 */
package com.lanrivia.assist.eclipse.analysis.engine.jdt;

import com.lanrivia.assist.eclipse.analysis.engine.core.AbstractAnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;

public abstract class JDTAnalysisItem extends AbstractAnalysisItem {

	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		return targetType instanceof JDTAnalysisTargetType;
	}
	
	public boolean isAppropriateFor(AnalysisTarget target) {
		return target instanceof JDTAnalysisTarget;
	}
}
