/*
 * Flags integer literals whose source text ends in a lowercase 'l' and offers 'L' as the
 * replacement. The rule accepts both compilation units and JSP expressions. createAnalyzer returns
 * an auditor whose visit(NumberLiteral) reads each literal's source text. Each match is reported
 * as a one-character violation covering only the final character, and the violation carries a
 * "replacementText" resolution parameter.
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

import org.eclipse.jdt.core.dom.NumberLiteral;

public class WrongIntegerTypeSuffixAuditRule extends CompilationUnitAuditRule
{
	public boolean isEnabledByDefault()
	{
		return true;
	}
	
	public int getDefaultSeverity()
	{
		return LOW_SEVERITY;
	}
	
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
		// The rule is passed twice: once as the typed rule the auditor keeps, and once as the
		// analysis item handed to the base auditor.
		return new WrongIntegerTypeSuffixCodeAuditor(this, context, this);
	}
	
	public static class WrongIntegerTypeSuffixCodeAuditor extends AbstractCodeAuditor
	{
		final WrongIntegerTypeSuffixAuditRule rule;
		
		public WrongIntegerTypeSuffixCodeAuditor(WrongIntegerTypeSuffixAuditRule rule, AnalysisContext context, AnalysisItem auditItem)
		{
			super(context, auditItem);
			this.rule = rule;
		}
		
		public boolean visit(NumberLiteral literal)
		{
			String literalText = getSource(literal);
			int length = literalText.length();
			// A one-character literal cannot carry a suffix, so the length check guards it. For
			// "10l" the length is 3 and the last char is 'l', so it is reported. An uppercase
			// "10L" is never flagged.
			if (length > 1 && literalText.charAt(length - 1) == 'l')
			{
				// The span comes from AST positions, not string indexes. A literal starting at 100
				// with length 3 gives end 103 and start 102, which covers just the 'l'.
				int end = literal.getStartPosition() + literal.getLength();
				int start = end - 1;
				AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.wrongIntegerTypeSuffix.long",
																  getContext(), start, end, AbstractAuditRule.EMPTY_PARAMETERS);
				violation.setResolutionParameter("replacementText", "L");
				addViolation(violation);
			}
			// Returning true lets traversal continue into any child nodes.
			return true;
		}
	}
}
