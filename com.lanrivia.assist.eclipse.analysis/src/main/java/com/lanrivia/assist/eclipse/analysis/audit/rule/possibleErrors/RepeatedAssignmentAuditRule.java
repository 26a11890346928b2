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
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;

import org.eclipse.jdt.core.dom.ASTMatcher;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Expression;

/** Recursively scans for assignments.
 * 
 */

public class RepeatedAssignmentAuditRule extends
		CompilationUnitAuditRule {
	/** Indicates whether this rule is enabled by default.
	 */
	public boolean isEnabledByDefault() {
		return true;
	}

	@Override
	public int getDefaultSeverity() {
		return HIGH_SEVERITY;
	}

	/**
	 * This rule is appropriate for a {@link CompilationUnitAnalysisTarget} or
	 * a {@link JSPExpressionAnalysisTarget} target.
	 * 
	 * @param targetType the target type to test for.
	 * @return true if this rule is appropriate for targets of the specified type.
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		if ((targetType instanceof CompilationUnitAnalysisTargetType)
				|| (targetType instanceof JSPExpressionAnalysisTargetType)) {				
			return true;
		}
		return false;
	}
	
	/**
	 * This rule is appropriate for a {@link CompilationUnitAnalysisTarget} or
	 * a {@link JSPExpressionAnalysisTarget} target.
	 * 
	 * @param target the target to test for.
	 * @return true if this rule is appropriate for the specified target.
	 */
	public boolean isAppropriateFor(AnalysisTarget target) {
		if ((target instanceof CompilationUnitAnalysisTarget) || (target instanceof JSPExpressionAnalysisTarget)){
			return true;
		}
		return false;
	}

	/**
	 * Create the Analyzer for this item using the given AnalysisContext.
	 * 
	 * @param context the AnalysisContext to use for error reporting
	 * @return Analyzer; the analyzer to use with this item.
	 */
	@Override
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new RepeatedAssignmentCodeAuditor(this, context, this);
	}
	
	/**
	 * Reports chained plain assignments that assign the same target more than once, as in `x = x =
	 * y` or `a = b = a = 0`.
	 */
	public static class RepeatedAssignmentCodeAuditor extends AbstractCodeAuditor {
		/**
		 * Created lazily by getMatcher and reused for every comparison this auditor makes.
		 */
		private ASTMatcher matcher;
		final RepeatedAssignmentAuditRule rule;

		/**
		 * Creates an analyzer for repeated assignments.
		 * 
		 * @param rule the rule this analyzer belongs to.
		 * @param context the AnalysisContext used for reporting problems.
		 * @param item the AnalysisItem for this analyzer.
		 */
		public RepeatedAssignmentCodeAuditor(RepeatedAssignmentAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}

		/**
		 * Returns an {@link ASTMatcher} to test for {@link ASTNode} equality.
		 * 
		 * @return the {@link ASTMatcher} used by this analyzer.
		 */
		public ASTMatcher getMatcher() {
			if (matcher == null) {
				matcher = new ASTMatcher();
			}
			return matcher;
		}
		
		/**
		 * Handle visit to an assignment.
		 * 
		 * @param node the assignment node to be handled.
		 */
		public boolean visit(Assignment node) {
			// Only check the nodes with plain 'assignment' operator so as to not muddy up the waters
			if (node.getOperator() == Assignment.Operator.ASSIGN) {
				Expression left = node.getLeftHandSide();
				Expression right = node.getRightHandSide();
				// Only a chained assignment can repeat a target, so any other right-hand side is
				// ignored.
				if (right instanceof Assignment) {
					if (matchesSomeLeftHandSide(left, (Assignment) right)) {
						int startIndex = node.getStartPosition();
						// The range runs from the outer assignment to the start of the inner one.
						// For `x = x = y` at offset 10, that is 10..14, and the deletion range
						// 10..13 (end inclusive) removes "x = ", leaving `x = y`.
						int endIndex = right.getStartPosition();
						AuditViolationImpl violation = 
							new AuditViolationImpl(
									"com.lanrivia.assist.eclipse.audit.repeatedAssignment.repeated" // message id
									, getContext(), // context
									startIndex, // Start position
									endIndex, // End position
									new String[] { getSource(left) } // Message argument list
								);
						violation.setResolutionParameter("deletionStart", new Integer(startIndex));
						violation.setResolutionParameter("deletionEnd", new Integer(endIndex-1));
						addViolation(violation);
					}
				}
			}
			return true;
		}
		
		/**
		 * The comparison is structural through subtreeMatch, so `a.b` matches a separately written
		 * `a.b`. The search follows only right-hand sides that are themselves plain '='
		 * assignments; a compound operator such as += ends it.
		 */
		private boolean matchesSomeLeftHandSide(Expression originalLeft, Assignment assignment) {
				Expression left = assignment.getLeftHandSide();
				if (originalLeft.subtreeMatch(getMatcher(), left)) {
					return true;
				} else {
					Expression right = assignment.getRightHandSide();
					if (assignment.getOperator() == Assignment.Operator.ASSIGN
						&& (right instanceof Assignment)) {
						return matchesSomeLeftHandSide(originalLeft, (Assignment) right);
					} else {
						return false;
					}
				}
		}
	}
}
