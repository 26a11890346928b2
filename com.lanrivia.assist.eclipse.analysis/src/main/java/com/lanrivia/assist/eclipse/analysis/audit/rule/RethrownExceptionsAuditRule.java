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
import com.lanrivia.assist.eclipse.core.util.BooleanStack;

import org.eclipse.jdt.core.dom.CatchClause;
import org.eclipse.jdt.core.dom.ThrowStatement;
import org.eclipse.jdt.core.dom.Type;

/**
 * An audit rule which checks that caught disallowed exceptions are rethrown.
 */
public class RethrownExceptionsAuditRule extends DisallowedExceptionsAuditRule
{
	/**
	 * Returns the default disallowed exception list.
	 * 
	 * @return the disallowed exceptions list.
	 */
	public ExceptionInfo[] getDefaultDisallowedExceptions()
	{
		return new ExceptionInfo[]
		{
			new ExceptionInfo("java.lang.Error*"),
			new ExceptionInfo("java.lang.ThreadDeath")
		};
	}
	
	/**
	 * Returns whether this target is appropriate for this type of item.
	 * 
	 * @param analysisTargetType The analysis target type.
	 * @return true if this target is appropriate for this type of item.
	 */
	public boolean isAppropriateFor(AnalysisTargetType analysisTargetType)
	{
		if ((!(analysisTargetType instanceof CompilationUnitAnalysisTargetType)) && (!(analysisTargetType instanceof JSPScriptletAnalysisTargetType)))
		{
			return false;
		}

		return true;
	}

	/**
	 * Returns whether this target is appropriate for this item.
	 * 
	 * @param analysisTarget The analysis target.
	 * @return true if this target is appropriate for this item.
	 */
	public boolean isAppropriateFor(AnalysisTarget analysisTarget)
	{
		if ((!(analysisTarget instanceof CompilationUnitAnalysisTarget)) && (!(analysisTarget instanceof JSPScriptletAnalysisTarget)))
		{
			return false;
		}

		return true;
	}

	/**
	 * Returns a code analyzer for this audit rule.
	 * 
	 * @param context the AnalysisContext.
	 * @return a new CodeAnalyser for this rule.
	 */
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new RethrownExceptionsCodeAuditor(this, context, this);
	}

	/**
	 * Implements a code auditor that checks that a caught disallowed exception is rethrown.
	 */
	public static class RethrownExceptionsCodeAuditor extends AbstractCodeAuditor
	{
		final RethrownExceptionsAuditRule rule;
		private BooleanStack isRethrown;

		/**
		 * Constructor.
		 * 
		 * @param rule the rule that generated this auditor, may not be null.
		 * @param context the AnalysisContext, may not be null.
		 * @param analysisItem the analysis item that this auditor will analyze, may not be null.
		 */
		public RethrownExceptionsCodeAuditor(RethrownExceptionsAuditRule rule, AnalysisContext context, AnalysisItem analysisItem)
		{
			super(context, analysisItem);
			this.rule = rule;
			isRethrown = new BooleanStack();
			// The base entry gives a throw outside any catch clause a top to replace, so
			// replaceTop never runs on an empty stack.
			isRethrown.push(false);
		}

		/**
		 * Remember that we're inside a catch clause.
		 */
		public boolean visit(CatchClause node)
		{
			// Each catch clause gets its own flag. A throw inside a nested catch clause therefore
			// marks only that inner clause.
			isRethrown.push(false);
			return true;
		}

		/**
		 * Reports a catch clause for a disallowed exception that contains no throw statement.
		 */
		public void endVisit(CatchClause node)
		{
            Type exceptionType = node.getException().getType();
			ExceptionInfo disallowed = rule.getDisallowingException(exceptionType);
			// The pop comes before the check and happens for every clause, so pushes and pops stay
			// paired.
			boolean isRethrown = this.isRethrown.pop();

			// Any throw statement counts as a rethrow, whatever it throws. A clause is reported
			// only if it catches a disallowed exception and contains no throw outside nested catch
			// clauses.
			if ((disallowed != null) && (!isRethrown))
			{
				// Marks the exception type in the catch header. Its source text is the message
				// parameter.
				int startPosition = exceptionType.getStartPosition();
				int endPosition = startPosition + exceptionType.getLength();
				AuditViolationImpl violation = new AuditViolationImpl(
						"com.lanrivia.assist.eclipse.audit.rethrownExceptions.disallowed", //$NON-NLS-1$
						getContext(), startPosition, endPosition, new String[] { getSource(exceptionType) }
				);
				addViolation(violation);
			}
		}

		/**
		 * Update our stack for the throw statement if necessary.
		 */
		public boolean visit(ThrowStatement node)
		{
			// Marks the innermost enclosing catch clause, or the base entry when there is none.
			isRethrown.replaceTop(true);
			return true;
		}
	}
}
