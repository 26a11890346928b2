/*
 * Flags `==` and `!=` comparisons whose literal operand sits on the side the user does not prefer,
 * in Java compilation units and JSP expressions. The rule object keeps the left/right choice in
 * the preference store, and createAnalyzer gives each new auditor a reference back to the rule.
 * The auditor reads the preference again for each mismatched comparison, so a change takes effect
 * without building a new auditor. Each report carries a replacement that rewrites the whole
 * comparison with its operands swapped.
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
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;

import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.InfixExpression;

public class ConstantsInComparisonAuditRule extends CompilationUnitAuditRule {
	/**
	 * Appended to the rule's preference identifier to form the key of the constant-side
	 * preference.
	 */
	protected static final String CONSTANT_SIDE_PREFERENCE_SUFFIX = ".constantSide";	//$NON-NLS-1$
	
	/**
	 * These are the only two values the auditor compares against; any other stored value matches
	 * neither branch, so nothing is reported.
	 */
	public static final String CONSTANT_ON_LEFT = "left";			//$NON-NLS-1$
	public static final String CONSTANT_ON_RIGHT = "right";		//$NON-NLS-1$


	public ConstantsInComparisonAuditRule() {
		super();
	}
	
	/**
	 * Registers "left" as the default on every call before reading, so a key that was never
	 * written still yields a usable side.
	 */
	public String getConstantSide() {
		String preferenceName = getPreferenceIdentifier() + CONSTANT_SIDE_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, CONSTANT_ON_LEFT);
		return getPreferenceStore().getString(preferenceName);
	}
	
	/**
	 * The value is stored without a check; only CONSTANT_ON_LEFT or CONSTANT_ON_RIGHT have any
	 * effect when the auditor compares.
	 */
	public void setConstantSide(String side) {
		String preferenceName = getPreferenceIdentifier() + CONSTANT_SIDE_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, side);
	}

	public boolean isEnabledByDefault() {
		return true;
	}

	/**
	 * Applies to whole compilation units and to JSP expressions, since both can contain
	 * comparisons.
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		if ( (targetType instanceof CompilationUnitAnalysisTargetType) || (targetType instanceof JSPExpressionAnalysisTargetType))
			return true;
		return false;
	}
	
	public boolean isAppropriateFor(AnalysisTarget target) {
		if ((target instanceof CompilationUnitAnalysisTarget) || target instanceof JSPExpressionAnalysisTarget)
			return true;
		return false;
	}

	/**
	 * The rule is passed twice: once as the rule the auditor asks for the preference, and once as
	 * the analysis item the violations belong to.
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new ConstantsInComparisonCodeAuditor(this, context, this);
	}
	
	public static class ConstantsInComparisonCodeAuditor extends AbstractCodeAuditor {
	    
	    /**
	     * Consulted on each mismatch so that the current preference is used.
	     */
	    final ConstantsInComparisonAuditRule rule;
	    
		public ConstantsInComparisonCodeAuditor(ConstantsInComparisonAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
	        this.rule = rule;
		}
		
		public boolean visit(InfixExpression node) {
			final InfixExpression.Operator operator = node.getOperator();
			// Only equality and inequality are considered; ordering operators such as `<` are left
			// alone.
			if (operator == InfixExpression.Operator.EQUALS || operator == InfixExpression.Operator.NOT_EQUALS) {
				// comparison expression; check the left and right operands
				final Expression left = node.getLeftOperand();
				final Expression right = node.getRightOperand();
				
				// A report needs exactly one literal operand; if both operands are literals, or
				// neither is, nothing is reported.
				if (ASTNodeUtilities.isLiteral(left)) {
					if (ASTNodeUtilities.isLiteral(right)) {
						// the left and right operands are both literals [true, 1, "a", etc.]
						// there is no need to continue processing
						return true;
					} else {
						// left hand side is a literal, but not the right hand side
						if (rule.getConstantSide().equals(ConstantsInComparisonAuditRule.CONSTANT_ON_RIGHT)) {
							// constants on the right hand side are preferred; report the problem
							final int startIndex = left.getStartPosition();
							final int endIndex = startIndex + left.getLength();
							final AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.constantsInComparison.onLeft", getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS); //$NON-NLS-1$
							violation.setResolutionParameter("replacementStart", new Integer(node.getStartPosition())); //$NON-NLS-1$
							// The end is inclusive, one before start plus length, so the
							// replacement spans the whole comparison.
							violation.setResolutionParameter("replacementEnd", new Integer(node.getStartPosition() + node.getLength() - 1)); //$NON-NLS-1$
							// Joins right operand, operator and left operand with single spaces;
							// for `5 == x` this gives `x == 5`, which moves the literal to the
							// right.
							violation.setResolutionParameter("replacementText", 
								new StringBuffer(String.valueOf(getSource(right))).append(" ").append(operator.toString()).append(" ").append(getSource(left)).toString());	//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							addViolation(violation);
						}
					}
				} else if (ASTNodeUtilities.isLiteral(right)) {
					// right hand side is a literal, but not the left hand side
					if (rule.getConstantSide().equals(ConstantsInComparisonAuditRule.CONSTANT_ON_LEFT)) {
						// constants on the left hand side are preferred; report the problem
						final int startIndex = right.getStartPosition();
						final int endIndex = startIndex + right.getLength();
						final AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.constantsInComparison.onRight", getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS); //$NON-NLS-1$
						violation.setResolutionParameter("replacementStart", new Integer(node.getStartPosition())); //$NON-NLS-1$
						violation.setResolutionParameter("replacementEnd", new Integer(node.getStartPosition() + node.getLength() - 1)); //$NON-NLS-1$
						// Built the same way as in the left branch; for `x != 5` it gives `5 !=
						// x`, which puts the literal first.
						violation.setResolutionParameter("replacementText", 
							new StringBuffer(String.valueOf(getSource(right))).append(" ").append(operator.toString()).append(" ").append(getSource(left)).toString());	//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						addViolation(violation);
					}
				}
			}
			// Returning true lets comparisons nested inside the operands be visited too.
			return true;
		}
	}
}
