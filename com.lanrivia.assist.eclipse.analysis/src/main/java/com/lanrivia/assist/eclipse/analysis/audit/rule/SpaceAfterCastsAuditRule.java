/*
 * Reports casts whose closing parenthesis is directly followed by the operand, in Java compilation
 * units and JSP expressions. The rule creates a nested auditor whose visit of each cast expression
 * finds the ')' after the cast type in the audit context's source and compares that position with
 * the operand's start. A missing space is recorded as a zero-width violation at the operand's
 * start, with a single space as replacement text.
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

import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.Type;

/**
 * SpaceAfterCastsAuditRule verifies that a space follows each cast in the source.
 */
public class SpaceAfterCastsAuditRule extends CompilationUnitAuditRule {

	public int getDefaultSeverity() {
		return LOW_SEVERITY;
	}

	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		return targetType instanceof CompilationUnitAnalysisTargetType ||
			targetType instanceof JSPExpressionAnalysisTargetType;
	}
	
	public boolean isAppropriateFor(AnalysisTarget target) {
		return target instanceof CompilationUnitAnalysisTarget ||
			target instanceof JSPExpressionAnalysisTarget;
	}
	
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new SpaceAfterCastsCodeAuditor(this,context,this);
	}

	public static class SpaceAfterCastsCodeAuditor
	extends AbstractCodeAuditor {
		final SpaceAfterCastsAuditRule rule;

		public SpaceAfterCastsCodeAuditor(SpaceAfterCastsAuditRule rule,AnalysisContext context,AnalysisItem item) {
			super(context,item);
			this.rule = rule;
		}
	
		public boolean visit(CastExpression node) {
			Type type = node.getType();
			Expression expression = node.getExpression();
			
			String source = getAuditContext().getSource();
			
			if (source == null)
				return true;

			int leftStart = type.getStartPosition();
			int leftEnd = leftStart + type.getLength();
			int rightStart = expression.getStartPosition();
			
			// A negative start position means the node has no position in the source, so the cast
			// is skipped.
			if (leftStart < 0 || rightStart < 0)
				return true;
			
			// Here index is the offset just past the first ')' at or after the end of the type.
			// For (int)x the type starts at 1 with length 3, the ')' is at 4, index is 5 and the
			// operand starts at 5, so a violation is recorded; in (int) x the operand starts at 6
			// and nothing is reported.
			int index = source.indexOf(")",leftEnd) + 1;

			if (index > rightStart)
				return true;	// closing parenthesis lies beyond the expression start
			
			if (index == rightStart) {
				// violation
				AuditViolationImpl violation = new AuditViolationImpl(
					"com.lanrivia.assist.eclipse.audit.spaceAfterCasts.missing",
					getContext(),
					index,
					index,
					AbstractAuditRule.EMPTY_PARAMETERS
				);
				// The single space is given as the resolution parameter for the zero-width range
				// between ')' and the operand.
				violation.setResolutionParameter("replacementText"," ");
				addViolation(violation);
			}

			return true;
		}
	}

}
