/*
 * Flags a logical NOT used as the condition of an if statement that has an else branch, or as the
 * condition of a conditional expression, where swapping the two branches would remove it. Each
 * visit method checks its node's condition through isNegation. On a match it records a violation
 * spanning just the condition, with no message parameters and no replacement. Java compilation
 * units and JSP expressions are the accepted targets.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.codingStyle;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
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
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;
import org.eclipse.jdt.core.dom.PrefixExpression;

/**
 * Rule for detecting unnecessary Boolean negation in the conditions of
 * if-then-else statements and conditional expressions.
 */
public class UnnecessaryNegationAuditRule extends CompilationUnitAuditRule{

	//---------------------------------------------------------------

	@Override
	public boolean isAppropriateFor(AnalysisTargetType targetType){
		// Targets other than compilation units and JSP expressions are rejected.
		if(!(targetType instanceof CompilationUnitAnalysisTargetType) && !(targetType instanceof JSPExpressionAnalysisTargetType)){
			return false;
		}
		return true;
	}

	@Override
	public boolean isAppropriateFor(AnalysisTarget target){
		if(!(target instanceof CompilationUnitAnalysisTarget) && !(target instanceof JSPExpressionAnalysisTarget)){
			return false;
		}
		return true;
	}

	@Override
	public Analyzer createAnalyzer(AnalysisContext context){
		// The rule is passed both as the owning rule and as the AnalysisItem.
		return new UnnecessaryNegationCodeAuditor(this, context, this);
	}

	//---------------------------------------------------------------

	public static class UnnecessaryNegationCodeAuditor extends AbstractCodeAuditor{
		final UnnecessaryNegationAuditRule rule;

		public UnnecessaryNegationCodeAuditor(UnnecessaryNegationAuditRule rule, AnalysisContext context, AnalysisItem item){
			super(context, item);
			this.rule = rule;
		}

		@Override
		public boolean visit(IfStatement node){
			Expression expression = node.getExpression();
			// Because of the braceless nested if, a negated condition is reported only when an
			// else branch exists; `if (!done) run();` is not reported.
			if(isNegation(expression))
				if (node.getThenStatement() != null && node.getElseStatement() != null) {
				// The span covers only the condition expression, not the whole statement.
				int startIndex = expression.getStartPosition();
				int endIndex = startIndex + expression.getLength();
				AuditViolationImpl violation =
						new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.unnecessaryNegation.unnecessary", getContext(), startIndex, endIndex, EMPTY_PARAMETERS);
				addViolation(violation);
			}
			return true;
		}

		@Override
		public boolean visit(ConditionalExpression node){
			Expression expression = node.getExpression();
			// A conditional expression always has both branches, so any negated condition such as
			// `!ok ? a : b` is reported.
			if(isNegation(expression)){
				int startIndex = expression.getStartPosition();
				int endIndex = startIndex + expression.getLength();
				AuditViolationImpl violation =
						new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.unnecessaryNegation.unnecessary", getContext(), startIndex, endIndex, EMPTY_PARAMETERS);
				addViolation(violation);
			}
			return true;
		}

		private boolean isNegation(Expression expression){
			// Redundant parentheses are stripped first, so `(!(a))` counts as a negation.
			while(expression instanceof ParenthesizedExpression){
				expression = ((ParenthesizedExpression)expression).getExpression();
			}
			// Only a top-level NOT qualifies. `!a && b` is an infix expression and `-x` uses a
			// different prefix operator, so neither is reported.
			return (expression instanceof PrefixExpression)
					&& (((PrefixExpression)expression).getOperator() == PrefixExpression.Operator.NOT);
		}
	}
}
