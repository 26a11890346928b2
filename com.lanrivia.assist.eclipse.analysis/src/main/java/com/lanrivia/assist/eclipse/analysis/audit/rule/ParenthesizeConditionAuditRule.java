/*
 * Flags ternary conditional expressions whose condition is a bare infix expression and offers a
 * parenthesized version as the fix. The rule accepts Java compilation units and JSP expression
 * targets, and createAnalyzer builds a new auditor for each analysis context. The auditor visits
 * each ConditionalExpression, records a violation over the condition's source range, and attaches
 * the parenthesized text as the "replacementText" resolution parameter.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;

import org.eclipse.jdt.core.dom.ConditionalExpression;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.InfixExpression;

public class ParenthesizeConditionAuditRule extends CompilationUnitAuditRule {

	/**
	 * @see CodeAuditRule#isEnabledByDefault()
	 */
	public boolean isEnabledByDefault() {
		return true;
	}

	/**
	 * @see CodeAuditRule#getDefaultSeverity()
	 */
	public int getDefaultSeverity() {
		return LOW_SEVERITY;
	}

	/**
	 * @see Rule#isAppropriateFor(AnalysisTargetType)
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		// Any other target type gives false; this check and the AnalysisTarget overload below
		// accept the same two kinds and should be changed together.
		if ((targetType instanceof CompilationUnitAnalysisTargetType)
			|| (targetType instanceof JSPExpressionAnalysisTargetType)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * @see Rule#isAppropriateFor(AnalysisTarget)
	 */
	public boolean isAppropriateFor(AnalysisTarget target) {
		if ((target instanceof CompilationUnitAnalysisTarget)
			|| (target instanceof JSPExpressionAnalysisTarget)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * @see Rule#createAnalyzer
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		// The rule is passed twice: once as the owning rule the auditor keeps, and once as the
		// AnalysisItem handed to the superclass.
		return new ParenthesizeConditionCodeAuditor(this, context, this);
	}

	/**
	 * This auditor looks for conditional expressions and checks to make sure that
	 * infix conditions are parenthesized.
	 */
	public static class ParenthesizeConditionCodeAuditor extends AbstractCodeAuditor {
		/**
		 * The rule that created this auditor.
		 */
		final ParenthesizeConditionAuditRule rule;

		/**
		 * Constructs a new instance of the ParenthesizeConditionCodeAuditor.
		 */
		public ParenthesizeConditionCodeAuditor(ParenthesizeConditionAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}

		/**
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ConditionalExpression)
		 */
		public boolean visit(ConditionalExpression node) {
			Expression condition = node.getExpression();
			// A condition already written in parentheses is a ParenthesizedExpression, not an
			// InfixExpression, so it is not reported again.
			if (condition instanceof InfixExpression) {
				int start = condition.getStartPosition();
				// The end offset is exclusive: a condition "a > b" starting at offset 40 with
				// length 5 gives the range 40 to 45.
				int end = start + condition.getLength();
				
				// Wraps the condition's own source text, so "a > b" becomes "(a > b)".
				String replacementText = new StringBuffer().append('(').append(getSource(condition)).append(')').toString();
			
				AuditViolationImpl auditViolationImpl = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.parenthesizeCondition.missing", getContext(), start, end, AbstractAuditRule.EMPTY_PARAMETERS);
				auditViolationImpl.setResolutionParameter("replacementText", replacementText);
				addViolation(auditViolationImpl);
			}
			
			// Returning true lets the visitor descend, so ternaries nested inside this one are
			// checked as well.
			return true;
		}
	}
}
