/*
 * Reports == and != comparisons where both operands resolve to float or double, in Java
 * compilation units and JSP expression targets. The rule builds one auditor per analysis context,
 * and that auditor checks each infix expression the traversal hands it, returning at once for
 * every other operator. A violation covers the whole comparison and passes a readable operator
 * name as its only message argument.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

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
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.InfixExpression;

/**
 * This audit rule looks for float or double comparisons using 
 * the equals or not equals operators.
 */
public class FloatComparisonAuditRule extends CompilationUnitAuditRule {
	/**
	 * @see AbstractAuditRule#isEnabledByDefault()
	 */
	public boolean isEnabledByDefault() {
		return true;
	}
	
	/**
	 * @see IAnalysisItem#isAppropriateFor(AnalysisTargetType)
	 */
	public boolean isAppropriateFor(AnalysisTargetType type) {
		// Only compilation unit and JSP expression target types qualify; any other type returns
		// false.
		if (!(type instanceof CompilationUnitAnalysisTargetType) && !(type instanceof JSPExpressionAnalysisTargetType)) {
			return false;
		}
		return true;
	}
	
	/**
	 * @see IAnalysisItem#isAppropriateFor(AnalysisTarget)
	 */
	public boolean isAppropriateFor(AnalysisTarget target) {
		// This accepts the same two kinds of target as the type check above.
		if ((target instanceof CompilationUnitAnalysisTarget) || (target instanceof JSPExpressionAnalysisTarget)) {
			return true;
		}
		return false;
	}
	
	/**
	 * @see Analyzer#createAnalyzer(AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new FloatComparisonCodeAuditor(this, context, this);
	}
	

	/**
	 * This class audits infix expressions for issues where a float 
	 * or double is compared for equality using == or !=.
	 */
	public static class FloatComparisonCodeAuditor extends AbstractCodeAuditor {
		final FloatComparisonAuditRule rule;
		public FloatComparisonCodeAuditor(FloatComparisonAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}
		
		/**
		 * @see ASTVisitor#visit(InfixExpression)
		 */
		public boolean visit(InfixExpression node) {
			// Operators such as <, + or && return here; because the return value is true, the
			// traversal still visits the operands, so a comparison nested inside another
			// expression is checked separately.
			if ((node.getOperator() != InfixExpression.Operator.EQUALS) &&
				(node.getOperator() != InfixExpression.Operator.NOT_EQUALS)) {
				return true;
			}
			
			ITypeBinding leftHandSide = node.getLeftOperand().resolveTypeBinding();
			ITypeBinding rightHandSide = node.getRightOperand().resolveTypeBinding();
			// Both sides must be float or double, so a mix of the two, such as float == double, is
			// reported, while double == int is not, because the int side fails its test.
			if ((ITypeBindingUtilities.isFloat(leftHandSide) || ITypeBindingUtilities.isDouble(leftHandSide)) &&
				(ITypeBindingUtilities.isFloat(rightHandSide) || ITypeBindingUtilities.isDouble(rightHandSide))) {
					String operator;
					// Only EQUALS or NOT_EQUALS can reach this point, so the else branch always
					// means !=.
					if (node.getOperator() == InfixExpression.Operator.EQUALS) {
						operator = "equals (==)";
					} else {
						operator = "not equals (!=)";
					}
					// The range spans the whole infix expression; for example, start 300 and
					// length 12 give 300 to 312.
					int start = node.getStartPosition();
					int end = start + node.getLength();
					AuditViolationImpl violation = new AuditViolationImpl(
						"com.lanrivia.assist.eclipse.audit.floatComparison.invalid", 
						getContext(),
						start, end,
						new String[] { operator } );
					addViolation(violation);
			}
				
			return true;
		}
	}
}
