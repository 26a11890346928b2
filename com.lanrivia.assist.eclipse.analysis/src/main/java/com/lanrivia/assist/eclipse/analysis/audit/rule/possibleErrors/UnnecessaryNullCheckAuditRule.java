/*
 * Reports local variables and parameters compared against the null literal when the variable-state
 * analysis already knows the result. The rule registers a VariableStateAssistant, and the auditor
 * fetches that assistant from the context in its constructor. Each == or != against null hands the
 * other operand to compared, which resolves it to a variable binding and reads its state from the
 * assistant's current context. A state of ONLY_NULL or NOT_NULL yields a violation spanning just
 * that operand; any other state, a field, or an unresolved operand yields nothing.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.possibleErrors;

import com.lanrivia.assist.eclipse.analysis.audit.assistant.VariableState;
import com.lanrivia.assist.eclipse.analysis.audit.assistant.VariableStateAssistant;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;

import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.NullLiteral;

public class UnnecessaryNullCheckAuditRule extends CompilationUnitAuditRule
{
	public Analyzer createAnalyzer(AnalysisContext context) { return new UnnecessaryNullCheckCodeAuditor(this, context, this); }

	/**
	 * Registers the variable-state assistant with the context so the auditor can request it when
	 * it is built.
	 */
	public void createAnalysisAssistants(AnalysisContext context)
	{
		context.createAnalysisAssistant(VariableStateAssistant.class);
	}

	/**
	 * Code auditor for the UnnecessaryNullCheck rule.
	 *
	 */
	public static class UnnecessaryNullCheckCodeAuditor extends AbstractCodeAuditor
	{
		private VariableStateAssistant stateAssistant;

		public UnnecessaryNullCheckCodeAuditor(UnnecessaryNullCheckAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			stateAssistant = (VariableStateAssistant) context.createAnalysisAssistant(VariableStateAssistant.class);
		}

		public boolean visit(InfixExpression node)
		{
			InfixExpression.Operator operator = node.getOperator();
			// Only == and != are examined, and only when one operand is the null literal; for `x
			// == null` and `null == x` alike the non-null side is passed on. Extended operands
			// beyond the first two are not looked at.
			if (operator == InfixExpression.Operator.EQUALS)
			{
				if (node.getLeftOperand() instanceof NullLiteral)
					compared(node.getRightOperand());

				else if (node.getRightOperand() instanceof NullLiteral)
					compared(node.getLeftOperand());
			}
			else if (operator == InfixExpression.Operator.NOT_EQUALS)
			{
				if (node.getLeftOperand() instanceof NullLiteral)
					compared(node.getRightOperand());

				else if (node.getRightOperand() instanceof NullLiteral)
					compared(node.getLeftOperand());
			}

			// Returning true lets the visitor descend, so null checks nested inside this
			// expression's operands are audited too.
			return true;
		}

		private void compared(Expression expression)
		{
			compared(expression, VariableStateAssistant.resolveVariable(expression));
		}

		private void compared(Expression expression, IVariableBinding binding)
		{
			// Fields are skipped, so only locals and parameters are reported; a null binding means
			// resolveVariable could not map the operand to a variable.
			if (binding == null || binding.isField())
				return;

			VariableState vs = stateAssistant.getCurrentContext().getState(binding);
			AuditViolationImpl violation;
			int startIndex = 0;
			int endIndex = 0;

			// For example, if the assistant reports ONLY_NULL for s at `if (s != null)`, the
			// violation covers just `s` and passes the name s as the message argument.
			if (vs == VariableState.ONLY_NULL)
			{
				startIndex = expression.getStartPosition();
				endIndex = startIndex + expression.getLength();

				violation = new AuditViolationImpl(
						"com.lanrivia.assist.eclipse.audit.unnecessaryNullCheck.canOnlyBeNull",
						getContext(),
						startIndex,
						endIndex,
						new String[] { binding.getName() });
				addViolation(violation);
			}
			else if (vs == VariableState.NOT_NULL)
			{
				startIndex = expression.getStartPosition();
				endIndex = startIndex + expression.getLength();

				violation = new AuditViolationImpl(
						"com.lanrivia.assist.eclipse.audit.unnecessaryNullCheck.cannotBeNull",
						getContext(),
						startIndex,
						endIndex,
						new String[] { binding.getName() });
				addViolation(violation);
			}
		}
	}
}
