/*
 * Flags catch clauses whose caught exception type is disallowed, in Java compilation units and JSP
 * scriptlets. Both isAppropriateFor methods admit only those two kinds, and createAnalyzer builds
 * a CaughtExceptionsCodeAuditor that holds this rule. The auditor asks the rule, through
 * getDisallowingException, about the type of each catch clause it visits. Each match becomes a
 * violation spanning the caught type, with a resolution attached to the whole clause.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTargetType;

import org.eclipse.jdt.core.dom.CatchClause;
import org.eclipse.jdt.core.dom.Type;

public class CaughtExceptionsAuditRule extends DisallowedExceptionsAuditRule
{
/* (non-Javadoc)
 * @see com.lanrivia.assist.eclipse.analysis.audit.core.IAuditRule#isEnabledByDefault()
 */
public boolean isEnabledByDefault()
{
	return true;
}

/*
 * @see com.lanrivia.assist.eclipse.analysis.engine.core.IAnalyzerFactory#isAppropriateFor(AnalysisTargetType)
 */
public boolean isAppropriateFor(AnalysisTargetType targetType)
{
	// Accepts only compilation-unit and JSP scriptlet target types; any other type, including
	// null, fails both instanceof tests and is rejected.
	if (!(targetType instanceof CompilationUnitAnalysisTargetType)
		&& !(targetType instanceof JSPScriptletAnalysisTargetType))
		return false;
	return true;
}

/*
 * @see com.lanrivia.assist.eclipse.analysis.engine.core.IAnalyzerFactory#isAppropriateFor(AnalysisTarget)
 */
public boolean isAppropriateFor(AnalysisTarget target)
{
	if (!(target instanceof CompilationUnitAnalysisTarget)
		&& !(target instanceof JSPScriptletAnalysisTarget))
		return false;
	return true;
}

/*
 * @see com.lanrivia.assist.eclipse.analysis.engine.core.IAnalyzerFactory#createAnalyzer(AnalysisContext)
 */
public Analyzer createAnalyzer(AnalysisContext context)
{
	// The rule is passed twice: as the rule the auditor asks about disallowed exceptions, and as
	// the analysis item the auditor reports on.
	return new CaughtExceptionsCodeAuditor(this, context, this);
}


/**
 * This analyzer is responsible for locating catch clauses that catch disallowed exceptions.
 */
public static class CaughtExceptionsCodeAuditor
	extends AbstractCodeAuditor
{
	final CaughtExceptionsAuditRule auditRule;

	/**
	 * @param	rule					The audit rule that this analyzer implements.
	 * @param	context					The analysis context; cannot be <code>null</code>.
	 * @param	item					The analysis item being analyzed.
	 */
	public CaughtExceptionsCodeAuditor(CaughtExceptionsAuditRule rule, AnalysisContext context, AnalysisItem item)
	{
		super(context, item);
		auditRule = rule;
	}

	public boolean visit(CatchClause node) {
		// For a clause such as catch (IOException e), this is the IOException type node, and its
		// source range becomes the violation's range.
		Type exceptionType = node.getException().getType();
		// A null result means the caught type is allowed, so nothing is reported.
		ExceptionInfo info = auditRule.getDisallowingException(exceptionType);
		if (info != null) {
			String identifier;
			// Matches from an entry that covers subclasses get a separate message identifier from
			// direct matches.
			if (info.getIncludesSubclasses())
				identifier = "com.lanrivia.assist.eclipse.audit.caughtExceptions.disallowedHierarchy";
			else
				identifier = "com.lanrivia.assist.eclipse.audit.caughtExceptions.disallowed";
			int startIndex = exceptionType.getStartPosition();
			int endIndex = startIndex + exceptionType.getLength();
			// The caught type's source text is the only message parameter.
			String[] parameters = {getSource(exceptionType)};
			AuditViolationImpl violation = new AuditViolationImpl(identifier, getContext(), startIndex, endIndex, parameters);
			// The resolution is registered against the whole CatchClause node, not just its type,
			// before the violation is added.
			addResolutionToDelete(violation, node);
			addViolation(violation);
		}
		// Returning true lets the traversal descend into the clause's body, so catch clauses in
		// nested try statements are checked too.
		return true;
	}
}
}
