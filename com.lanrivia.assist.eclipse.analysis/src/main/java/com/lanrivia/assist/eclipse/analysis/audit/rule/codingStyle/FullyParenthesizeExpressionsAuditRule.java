/*
 * Flags infix expressions that appear directly as an operand of another infix expression, with no
 * parentheses between them. Each violation carries replacement text that wraps the flagged
 * expression in parentheses. A parenthesized operand has a ParenthesizedExpression parent rather
 * than an infix one, so a + (b * c) passes while a + b * c reports b * c. Only compilation units
 * and JSP expressions are audited.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.codingStyle;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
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

import org.eclipse.jdt.core.dom.InfixExpression;

public class FullyParenthesizeExpressionsAuditRule extends CompilationUnitAuditRule
{

	public FullyParenthesizeExpressionsAuditRule()
	{
		super();
	}

	public boolean isAppropriateFor(AnalysisTargetType targetType)
	{
		// Only compilation-unit and JSP-expression target types are accepted.
		if (!(targetType instanceof CompilationUnitAnalysisTargetType) && !(targetType instanceof JSPExpressionAnalysisTargetType)) return false;
		return true;
	}

	public boolean isAppropriateFor(AnalysisTarget target)
	{
		if (!(target instanceof CompilationUnitAnalysisTarget) && !(target instanceof JSPExpressionAnalysisTarget)) return false;
		return true;
	}

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new FullyParenthesizeExpressionsCodeAuditor(this,context,this);
	}

	public static class FullyParenthesizeExpressionsCodeAuditor extends AbstractCodeAuditor
	{

		final FullyParenthesizeExpressionsAuditRule rule;

		public FullyParenthesizeExpressionsCodeAuditor(FullyParenthesizeExpressionsAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
		}

		public boolean visit(InfixExpression node)
		{
			// Only a direct infix parent counts; the outermost expression of a chain is never
			// reported itself.
			if (node.getParent() instanceof InfixExpression)
			{
				int startIndex = node.getStartPosition();
				int endIndex = startIndex + node.getLength();

				AuditViolationImpl violation = new AuditViolationImpl(
						"com.lanrivia.assist.eclipse.audit.fullyParenthesizeExpressions.needsParentheses", this.getContext(), startIndex,
						endIndex, AbstractAuditRule.EMPTY_PARAMETERS);

				// The node's source is wrapped in parentheses, so b * c becomes (b * c), stored
				// under the resolution parameter replacementText.
				violation.setResolutionParameter("replacementText", new StringBuffer(String.valueOf('(')).append(getSource(node)).append(
						')').toString());

				addViolation(violation);
				// Returning true lets deeper operands be visited, so each level of nesting gets
				// its own violation: a + b * c / d reports b * c / d and also b * c.
				return true;
			}
			return true;
		}
	}
}
