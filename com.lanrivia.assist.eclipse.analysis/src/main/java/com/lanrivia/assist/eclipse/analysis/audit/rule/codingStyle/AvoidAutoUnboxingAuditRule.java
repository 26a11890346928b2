/*
 * Flags every expression that JDT resolves as an unboxing conversion from a wrapper to its
 * primitive. The rule is accepted for compilation units and JSP expressions. The auditor overrides
 * preVisit, so each node of the tree passes through one check. Each unboxed expression is reported
 * across its whole source range, without message arguments.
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

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Expression;

/**
 * This rule finds instances of unboxing from Java wrapper values to Java primitive types.
 */
public class AvoidAutoUnboxingAuditRule extends CompilationUnitAuditRule
{
	public boolean isAppropriateFor(AnalysisTargetType targetType)
	{
		return (targetType instanceof CompilationUnitAnalysisTargetType) ||
			   (targetType instanceof JSPExpressionAnalysisTargetType);
	}
	
	public boolean isAppropriateFor(AnalysisTarget target)
	{
		return (target instanceof CompilationUnitAnalysisTarget) ||
			   (target instanceof JSPExpressionAnalysisTarget);
	}
	
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new AvoidAutoUnboxingCodeAuditor(this, context, this);
	}

	/**
	 * The auditor for finding violations of the Avoid Auto Unboxing rule
	 */
	public static class AvoidAutoUnboxingCodeAuditor extends AbstractCodeAuditor
	{
		final AvoidAutoUnboxingAuditRule rule;

		public AvoidAutoUnboxingCodeAuditor(AvoidAutoUnboxingAuditRule rule, AnalysisContext context, AnalysisItem auditItem)
		{
			super(context, auditItem);
			this.rule = rule;
		}

		public void preVisit(ASTNode node)
		{
			// Every node reaches preVisit, but only expressions can be unboxing sites, so
			// statements, types and declarations are ignored here.
			if (node instanceof Expression)
			{
				Expression expression = (Expression) node;
				// resolveUnboxing relies on resolved bindings. When the AST lacks them, no
				// violation is produced for the unit.
				if (expression.resolveUnboxing())
				{
					int start = node.getStartPosition();
					// For an expression at offset 120 with length 7, the reported range is 120 to
					// 127. Nested expressions that are each unboxed are reported separately.
					int end = start + node.getLength();
					AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.avoidAutoUnboxing.unboxing",
																	  getContext(),
																	  start, end,
																	  AbstractAuditRule.EMPTY_PARAMETERS);
					addViolation(violation);
				}
			}
		}
	}
}
