package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.jdt.JDTAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jdt.JDTAnalysisTargetType;

/**
 * The class is the abstract superclass implementation of all JDT-based rules that provides support for
 * <code>JDTAnalysisTarget</code>s.
 * 
 */
public abstract class JDTAuditRule extends AbstractAuditRule
{	public boolean isAppropriateFor(AnalysisTargetType targetType)
	{	return (targetType instanceof JDTAnalysisTargetType);
	}
	
	/**
	 * Subclasses inherit both checks and so apply only to JDT targets; overriding one overload
	 * without the other would let the type and target checks disagree.
	 */
	public boolean isAppropriateFor(AnalysisTarget target)
	{ return (target instanceof JDTAnalysisTarget);
	}
}
