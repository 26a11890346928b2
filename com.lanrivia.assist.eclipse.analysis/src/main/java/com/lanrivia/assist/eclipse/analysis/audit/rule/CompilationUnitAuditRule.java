/*
 * Base for audit rules that apply to Java compilation units: both isAppropriateFor methods accept
 * only compilation-unit target types and targets. Subclasses can override them to admit other
 * kinds, such as JSP targets.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;

public abstract class CompilationUnitAuditRule
	extends AbstractAuditRule
{
public boolean isAppropriateFor(AnalysisTargetType targetType)
{
	// A null type fails the instanceof test and is rejected.
	return targetType instanceof CompilationUnitAnalysisTargetType;
}

/*
 * @see com.lanrivia.assist.eclipse.analysis.engine.core.IAnalyzerFactory#isAppropriateFor(AnalysisTarget)
 */
public boolean isAppropriateFor(AnalysisTarget target)
{
	return target instanceof CompilationUnitAnalysisTarget;
}
}
