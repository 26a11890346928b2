/*
 * Flags a method whose final top-level statement is a bare `return;`, which adds nothing because
 * control leaves the method there anyway. The rule accepts both compilation-unit and
 * JSP-declaration targets. Its auditor inspects each MethodDeclaration it visits and looks only at
 * the last statement of the body. The violation span covers the whole return statement and carries
 * no message parameters.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.possibleErrors;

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
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTargetType;

import java.util.List;

import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.Statement;

/**
 * This rule detects return statements that are redundant.
 *
 */
public class UnnecessaryReturnAuditRule extends CompilationUnitAuditRule
{
	/**
	 * This rule is enabled by default.
	 */
	public boolean isEnabledByDefault() { return true; }

	/**
	 * Accepts compilation units and JSP declaration blocks; any other target type is refused.
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType)
	{
		if ((targetType instanceof CompilationUnitAnalysisTargetType) ||
				(targetType instanceof JSPDeclarationAnalysisTargetType)) return true;
		else return false;
	}

	/**
	 * Same test as above, applied to a concrete target rather than to its type.
	 */
	public boolean isAppropriateFor(AnalysisTarget target)
	{
		if (target instanceof CompilationUnitAnalysisTarget ||
				target instanceof JSPDeclarationAnalysisTarget) return true;
		else return false;
	}

	public Analyzer createAnalyzer(AnalysisContext context) { return new UnnecessaryReturnCodeAuditor(this, context, this); }

	/**
	 * Code auditor for the UnnecessaryReturn rule.
	 *
	 */
	public static class UnnecessaryReturnCodeAuditor extends AbstractCodeAuditor
	{
		public UnnecessaryReturnCodeAuditor(UnnecessaryReturnAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
		}

		public boolean visit(MethodDeclaration node)
		{
			Block body = node.getBody();

			// Abstract, interface and native methods have no body, so there is nothing to check.
			if (body == null)
				return true;

			List list = body.statements();
			Statement statement;
			Expression expr;
			int posn;

			// Guards the last-element lookup below: with an empty body, list.size() - 1 would be
			// -1.
			if (list.size() < 1)
				return true;

			// A bare return as the last statement of the body is redundant.
			statement = (Statement) list.get(list.size() - 1);
			// Only the outermost block's last statement is examined; a bare return at the end of
			// an if branch or loop is not reported, and `return x;` never is.
			if (statement instanceof ReturnStatement)
			{
				expr = ((ReturnStatement) statement).getExpression();
				if (expr == null)
				{
					posn = statement.getStartPosition();
					AuditViolationImpl violation = new AuditViolationImpl(
						"com.lanrivia.assist.eclipse.audit.unnecessaryReturn.unnecessary",
						getContext(),
						posn,
						posn + statement.getLength(),
						EMPTY_PARAMETERS);
					addViolation(violation);
				}
			}

			// Returning true keeps descending, so methods of local and anonymous classes inside
			// this body are checked as well.
			return true;
		}

	}

}
