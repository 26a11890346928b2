package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPAnalysisTargetType;

/**
 * The class is the abstract superclass implementation of all JSP-based rules that provides support for
 * <code>JSPAnalysisTarget</code>s.
 * 
 */
public abstract class JSPAuditRule extends AbstractAuditRule
{	public boolean isAppropriateFor(AnalysisTargetType targetType)
	{	return (targetType instanceof JSPAnalysisTargetType);
	}
	
	/**
	 * Subclasses inherit both checks and so apply only to JSP targets; overriding one overload
	 * without the other would let the type and target checks disagree.
	 */
	public boolean isAppropriateFor(AnalysisTarget target)
	{ return (target instanceof JSPAnalysisTarget);
	}
}
