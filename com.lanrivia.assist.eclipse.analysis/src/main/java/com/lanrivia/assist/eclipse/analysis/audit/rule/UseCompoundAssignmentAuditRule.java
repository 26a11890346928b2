/*
 * Offers to rewrite a plain assignment whose right side is an infix expression that uses the
 * assigned target, such as `x = x + 1`, as the matching compound assignment `x += 1`. The rule
 * accepts compilation-unit and JSP-expression targets and creates a nested auditor for each. That
 * auditor's visit method passes each `=` assignment to getReplacement. getReplacement uses
 * getCombinedAssignmentOperator to find the compound form and isCommutative to decide whether the
 * target may be matched somewhere other than the first operand. Any non-null result becomes a
 * violation covering the whole assignment.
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

import java.util.Iterator;

import org.eclipse.jdt.core.dom.ASTMatcher;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.InfixExpression;

public class UseCompoundAssignmentAuditRule extends CompilationUnitAuditRule
{
	public boolean isEnabledByDefault()
	{
		return true;
	}
	
	public boolean isAppropriateFor(AnalysisTargetType targetType)
	{
		if( !(targetType instanceof CompilationUnitAnalysisTargetType) && !(targetType instanceof JSPExpressionAnalysisTargetType) )
			return false;
		else
			return true;
	}

	public boolean isAppropriateFor(AnalysisTarget target)
	{
		if( !(target instanceof CompilationUnitAnalysisTarget) && !(target instanceof JSPExpressionAnalysisTarget) )
			return false;
		else
			return true;
	}

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new UseCompoundAssignmentCodeAuditor(this,context, this);
	}
	
	public static class UseCompoundAssignmentCodeAuditor extends AbstractCodeAuditor
	{
		final UseCompoundAssignmentAuditRule rule;

		public UseCompoundAssignmentCodeAuditor(UseCompoundAssignmentAuditRule rule, AnalysisContext contextParam, AnalysisItem parentParam)
		{
			super(contextParam, parentParam);
			this.rule = rule;
		}
	
		public boolean visit( Assignment node )
		{
			// Assignments that are already compound, such as `x += 1`, are skipped.
			if( node.getOperator() != Assignment.Operator.ASSIGN )
				return true;
			Expression leftOperand = node.getLeftHandSide();
			Expression rightOperand = node.getRightHandSide();

			String replacement = getReplacement(rightOperand, leftOperand);
			if( replacement != null )
			{
				int replaceStartIdx = node.getStartPosition();
				// The range spans the whole assignment, ending one past its last character, and
				// the replacement text supplies both sides, e.g. `x = x * 2` becomes `x *= 2`.
				int replaceEndIdx = replaceStartIdx + node.getLength();
				AuditViolationImpl result = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.useCompoundAssignment.compound", getContext(), replaceStartIdx, replaceEndIdx, AbstractAuditRule.EMPTY_PARAMETERS); //$NON-NLS-1$
				result.setResolutionParameter("replacementText", replacement); //$NON-NLS-1$
				addViolation(result);
			}
			return true;
		}
		
		/** Returns the possible combined assignment source code, or <code>null</code> if no combined operation is possible
		*/
		protected String getReplacement(Expression exp, Expression potentialLHSOperand )
		{
			// Only an infix right side can combine; a method call, a literal or a parenthesized `x
			// = (x + 1)` returns null.
			if( !(exp instanceof InfixExpression) )
				return null;

			InfixExpression infix = (InfixExpression) exp;
			InfixExpression.Operator operator = infix.getOperator();
			String whichOperator = getCombinedAssignmentOperator(operator);
			if( whichOperator == null )
				return null;

			Expression leftOperand = infix.getLeftOperand();
			Expression rightOperand = infix.getRightOperand();
			// ASTMatcher compares subtrees structurally, so the target matches any operand written
			// with the same names and shape, not only the same node.
			ASTMatcher matcher = new ASTMatcher();
			// First case: the target is the leftmost operand, e.g. `x = x - y` gives `x -= y`, and
			// a chain `x = x * a * b` gives `x *= a * b` because TIMES passes the check below.
			if( potentialLHSOperand.subtreeMatch(matcher, leftOperand) )
			{
				// regrouping the remaining operands is only safe for associative operators
				if( !infix.extendedOperands().isEmpty() && !isCommutative(infix) )
					return null;
				StringBuffer buf = new StringBuffer();
				buf.append(getSource(potentialLHSOperand));
				buf.append(whichOperator);
				buf.append(getSource(rightOperand));
				Iterator iter = infix.extendedOperands().iterator();
				while( iter.hasNext() )
				{
					Expression item = (Expression) iter.next();
					buf.append(' ');
					buf.append(operator.toString());
					buf.append(' ');
					buf.append(getSource(item));
				}
				return buf.toString();
			}
			else if( isCommutative(infix) )
			{
				// Second case: with a commutative operator the target may be the second operand,
				// e.g. `x = a * x * b` gives `x *= a * b`.
				if( potentialLHSOperand.subtreeMatch(matcher, rightOperand) )
				{
					StringBuffer buf = new StringBuffer();
					buf.append(getSource(potentialLHSOperand));
					buf.append(whichOperator);
					buf.append(getSource(leftOperand));
					Iterator iter = infix.extendedOperands().iterator();
					while( iter.hasNext() )
					{
						Expression item = (Expression) iter.next();
						buf.append(' ');
						buf.append(operator.toString());
						buf.append(' ');
						buf.append(getSource(item));
					}
					return buf.toString();
				}

				// Third case: the target is searched for among the extended operands, e.g. `x = a
				// | b | x` gives `x |= a | b`. Only the first match is dropped, later copies stay
				// in the chain, and if none matches, null is returned.
				StringBuffer buf = new StringBuffer();
				buf.append(getSource(potentialLHSOperand));
				buf.append(whichOperator);
				buf.append(getSource(leftOperand));
				buf.append(' ');
				buf.append(operator.toString());
				buf.append(' ');
				buf.append(getSource(rightOperand));
				Iterator iter = infix.extendedOperands().iterator();
				boolean found = false;
				while( iter.hasNext() )
				{
					Expression item = (Expression) iter.next();
					if( !found && potentialLHSOperand.subtreeMatch(matcher, item) )
						found = true;
					else
					{
						buf.append(' ');
						buf.append(operator.toString());
						buf.append(' ');
						buf.append(getSource(item));
					}
				}
				if( found )
					return buf.toString();
			}
			return null;
		}
	
		/** Returns the combined assignment operator corresponding to the passed operator or <code>null</code> if no operator exists for this one.
		*/
		protected String getCombinedAssignmentOperator(InfixExpression.Operator operator)
		{
			// Eleven operators have compound forms, each returned with surrounding spaces so
			// getReplacement can append it between operands directly; `&&`, `||` and comparisons
			// give null, so those assignments are never flagged.
			if( operator == InfixExpression.Operator.AND )
				return " &= ";  //$NON-NLS-1$
			else if( operator == InfixExpression.Operator.DIVIDE )
				return " /= "; //$NON-NLS-1$
			else if( operator == InfixExpression.Operator.LEFT_SHIFT )
				return " <<= "; //$NON-NLS-1$
			else if( operator == InfixExpression.Operator.MINUS )
				return " -= "; //$NON-NLS-1$
			else if( operator == InfixExpression.Operator.OR )
				return " |= "; //$NON-NLS-1$
			else if( operator == InfixExpression.Operator.PLUS )
				return " += "; //$NON-NLS-1$
			else if( operator == InfixExpression.Operator.REMAINDER )
				return " %= "; //$NON-NLS-1$
			else if( operator == InfixExpression.Operator.RIGHT_SHIFT_SIGNED )
				return " >>= "; //$NON-NLS-1$
			else if( operator == InfixExpression.Operator.RIGHT_SHIFT_UNSIGNED )
				return " >>>= "; //$NON-NLS-1$
			else if( operator == InfixExpression.Operator.TIMES )
				return " *= "; //$NON-NLS-1$
			else if( operator == InfixExpression.Operator.XOR )
				return " ^= "; //$NON-NLS-1$
			else
				return null;
		}
	
		/** Returns whether or not the operator of the given infix expression is commutative.
		 */
		protected boolean isCommutative(InfixExpression infixExpr) 
		{
			// Bitwise and, or, xor and multiplication count as commutative. PLUS counts only when
			// the infix resolves to a primitive type, so `s = "a" + s` on Strings is not turned
			// into `s += "a"`, which would reverse the concatenation. An unresolved binding gives
			// false. MINUS, DIVIDE, the shifts and REMAINDER are never commutative, so the target
			// must then be the first operand.
			InfixExpression.Operator aOperator = infixExpr.getOperator();
			if( aOperator == InfixExpression.Operator.AND ||
				aOperator == InfixExpression.Operator.OR ||
				aOperator == InfixExpression.Operator.TIMES ||
				aOperator == InfixExpression.Operator.XOR ) {
				return true;
			}
			else if ( aOperator == InfixExpression.Operator.PLUS ) {
				// only primitive types handled
				ITypeBinding binding = infixExpr.resolveTypeBinding();
				if( binding == null || !binding.isPrimitive() ) {
					return false;
				}
				else {
					return true;
				}
			}
			else {
				return false;
			}
		}
	}
}
