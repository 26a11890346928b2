/*
 * Flags operator expressions with a compile-time value, as the rule's preferences select.
 * visit(InfixExpression) first tests integer division and remainder for a constant zero divisor,
 * and reports that alone. Otherwise both visitors pass the node to checkValue. checkValue judges
 * only the outermost constant expression, and checks an operand of a non-constant expression for
 * integer range only. findOutOfRange redoes the arithmetic exactly with BigInteger to find values
 * that wrapped.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.NumberLiteral;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;
import org.eclipse.jdt.core.dom.PrefixExpression;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * Evaluates the operator expressions whose value the compiler knows, and flags those whose value
 * is zero, constant, floating-point Infinity or NaN, or out of the range of its integer type, and
 * every integer division or remainder by a constant zero.
 */
public class ExpressionValueAuditRule extends CompilationUnitAuditRule
{
	protected static final String PREFIX = "com.lanrivia.assist.eclipse.audit.expressionValue."; //$NON-NLS-1$
	protected static final String ZERO_VIOLATION_ID = PREFIX + "zero"; //$NON-NLS-1$
	protected static final String CONSTANT_VIOLATION_ID = PREFIX + "constant"; //$NON-NLS-1$
	protected static final String INFINITY_VIOLATION_ID = PREFIX + "infinity"; //$NON-NLS-1$
	protected static final String NAN_VIOLATION_ID = PREFIX + "nan"; //$NON-NLS-1$
	protected static final String OVERFLOW_VIOLATION_ID = PREFIX + "overflow"; //$NON-NLS-1$
	protected static final String UNDERFLOW_VIOLATION_ID = PREFIX + "underflow"; //$NON-NLS-1$
	protected static final String DIVISION_BY_ZERO_VIOLATION_ID = PREFIX + "divisionByZero"; //$NON-NLS-1$

	/**
	 * Each check has its own boolean preference, on by default; the pairs differ only in their
	 * suffix.
	 */
	public boolean getExpressionValueZero() { return getBooleanPreference(".zero", true); } //$NON-NLS-1$
	public void setExpressionValueZero(boolean value) { setBooleanPreference(".zero", value, true); } //$NON-NLS-1$
	public boolean getExpressionValueConstant() { return getBooleanPreference(".constant", true); } //$NON-NLS-1$
	public void setExpressionValueConstant(boolean value) { setBooleanPreference(".constant", value, true); } //$NON-NLS-1$
	public boolean getExpressionValueFPInf() { return getBooleanPreference(".fpInf", true); } //$NON-NLS-1$
	public void setExpressionValueFPInf(boolean value) { setBooleanPreference(".fpInf", value, true); } //$NON-NLS-1$
	public boolean getExpressionValueFPNaN() { return getBooleanPreference(".fpNaN", true); } //$NON-NLS-1$
	public void setExpressionValueFPNaN(boolean value) { setBooleanPreference(".fpNaN", value, true); } //$NON-NLS-1$
	public boolean getExpressionValueIntOF() { return getBooleanPreference(".intOF", true); } //$NON-NLS-1$
	public void setExpressionValueIntOF(boolean value) { setBooleanPreference(".intOF", value, true); } //$NON-NLS-1$
	public boolean getExpressionValueIntUF() { return getBooleanPreference(".intUF", true); } //$NON-NLS-1$
	public void setExpressionValueIntUF(boolean value) { setBooleanPreference(".intUF", value, true); } //$NON-NLS-1$
	public boolean getExpressionValueDivByZero() { return getBooleanPreference(".divByZero", true); } //$NON-NLS-1$
	public void setExpressionValueDivByZero(boolean value) { setBooleanPreference(".divByZero", value, true); } //$NON-NLS-1$
	/**
	 * When on, a literal-only expression that initializes a variable or is assigned to one, such
	 * as int seconds = 60 * 60, is not reported as zero or constant.
	 */
	public boolean getExpressionValueIgnoreLiteralAssign() { return getBooleanPreference(".ignoreLiteralAssign", true); } //$NON-NLS-1$
	public void setExpressionValueIgnoreLiteralAssign(boolean value) { setBooleanPreference(".ignoreLiteralAssign", value, true); } //$NON-NLS-1$

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new ExpressionValueCodeAuditor(this, context, this);
	}

	public static class ExpressionValueCodeAuditor extends AbstractCodeAuditor
	{
		final ExpressionValueAuditRule rule;

		public ExpressionValueCodeAuditor(ExpressionValueAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
		}

		public boolean visit(InfixExpression node)
		{
			InfixExpression.Operator operator = node.getOperator();
			// Only integral division reaches this test; a floating-point 1.0 / 0 yields Infinity,
			// which checkValue can report instead.
			if (rule.getExpressionValueDivByZero() && isIntegral(node.resolveTypeBinding())
				&& (operator == InfixExpression.Operator.DIVIDE || operator == InfixExpression.Operator.REMAINDER)) {
				List operands = getOperands(node);
				// The loop starts at the second operand so the dividend is skipped; in a / b / c,
				// both b and c are divisors.
				for (int i = 1; i < operands.size(); i++) {
					Object divisor = ((Expression) operands.get(i)).resolveConstantExpressionValue();
					if (divisor instanceof Number && ((Number) divisor).longValue() == 0) {
						report(DIVISION_BY_ZERO_VIOLATION_ID, node, "0"); //$NON-NLS-1$
						// Returning here skips checkValue, so 10 / 0 is reported once as division
						// by zero and not also as a constant; the children are still visited.
						return true;
					}
				}
			}
			checkValue(node);
			return true;
		}

		public boolean visit(PrefixExpression node)
		{
			// A signed number such as -1 is a literal, not an expression to evaluate.
			if (!(node.getOperand() instanceof NumberLiteral))
				checkValue(node);
			return true;
		}

		/**
		 * Checks the value of an operator expression that is not itself an operand of another
		 * constant one; an operand of a non-constant expression is checked only for its range.
		 */
		private void checkValue(Expression node)
		{
			// Parentheses are skipped so that (1 + 2) inside an expression is treated as an
			// operand of the enclosing operator, not of the parentheses.
			ASTNode parent = node.getParent();
			while (parent instanceof ParenthesizedExpression)
				parent = parent.getParent();
			Object value = node.resolveConstantExpressionValue();
			boolean isOperand = parent instanceof InfixExpression || parent instanceof PrefixExpression;
			// A null value, meaning no compile-time value, and String constants such as
			// concatenations of literals leave the node unchecked.
			if (!(value instanceof Number || value instanceof Boolean || value instanceof Character))
				return;
			// Only the outermost constant expression is judged: in (1 + 2) * 3 the inner sum
			// returns here, because the product is itself the constant 9.
			if (isOperand) {
				Object parentValue = ((Expression) parent).resolveConstantExpressionValue();
				if (parentValue instanceof Number || parentValue instanceof Boolean || parentValue instanceof Character)
					return;
			}
			// Infinity and NaN are checked only for a whole expression; an operand of a
			// non-constant expression goes on to the range check alone.
			if (!isOperand && (value instanceof Double || value instanceof Float)) {
				double number = ((Number) value).doubleValue();
				if (Double.isNaN(number)) {
					if (rule.getExpressionValueFPNaN()) report(NAN_VIOLATION_ID, node, value);
					return;
				}
				if (Double.isInfinite(number)) {
					if (rule.getExpressionValueFPInf()) report(INFINITY_VIOLATION_ID, node, value);
					return;
				}
			}
			// A range violation ends the check, so an overflowing value is not also reported as
			// constant or zero.
			int range = findOutOfRange(node);
			if (range != 0) {
				if (range > 0 && rule.getExpressionValueIntOF()) report(OVERFLOW_VIOLATION_ID, node, value);
				if (range < 0 && rule.getExpressionValueIntUF()) report(UNDERFLOW_VIOLATION_ID, node, value);
				return;
			}
			// An operand of a non-constant expression, such as 2 * 3 in x + 2 * 3, stops after the
			// range check.
			if (isOperand)
				return;
			if (rule.getExpressionValueIgnoreLiteralAssign() && isAssigned(node) && hasOnlyLiterals(node))
				return;
			// Boolean and Character values always take the constant branch; a numeric zero,
			// including 0.0, takes the zero branch.
			if (value instanceof Number && ((Number) value).doubleValue() == 0) {
				if (rule.getExpressionValueZero()) report(ZERO_VIOLATION_ID, node, value);
			} else if (rule.getExpressionValueConstant()) {
				report(CONSTANT_VIOLATION_ID, node, value);
			}
		}

		/**
		 * Answers 1 when an integer addition, subtraction, multiplication or negation in the
		 * expression exceeds the largest value of its type, -1 when it falls below the smallest,
		 * else 0.
		 */
		private int findOutOfRange(Expression expression)
		{
			// A one-element array holds the result because the anonymous visitor cannot assign to
			// a local of the enclosing method.
			final int[] result = { 0 };
			// endVisit runs after a node's children, so inner subexpressions are judged first, and
			// the first one out of range decides the answer.
			expression.accept(new ASTVisitor() {
				public void endVisit(InfixExpression node)
				{
					InfixExpression.Operator operator = node.getOperator();
					if (result[0] == 0 && (operator == InfixExpression.Operator.PLUS || operator == InfixExpression.Operator.MINUS
						|| operator == InfixExpression.Operator.TIMES)) {
						List operands = getOperands(node);
						// Example: for Integer.MAX_VALUE + 1 both operands are int constants, so
						// exact becomes 2147483648, above the int maximum, and the result is 1
						// even though the compiler's folded value has wrapped.
						BigInteger exact = toBigInteger((Expression) operands.get(0));
						for (int i = 1; exact != null && i < operands.size(); i++) {
							BigInteger operand = toBigInteger((Expression) operands.get(i));
							// A non-constant operand, such as a variable, makes exact null; that
							// ends the loop and makes compareToRange answer 0.
							if (operand == null) exact = null;
							else if (operator == InfixExpression.Operator.PLUS) exact = exact.add(operand);
							else if (operator == InfixExpression.Operator.MINUS) exact = exact.subtract(operand);
							else exact = exact.multiply(operand);
						}
						result[0] = compareToRange(exact, node.resolveTypeBinding());
					}
				}

				public void endVisit(PrefixExpression node)
				{
					BigInteger operand = toBigInteger(node.getOperand());
					// Only unary minus is evaluated: for -Integer.MIN_VALUE the negated operand is
					// 2147483648, one above the int maximum.
					if (result[0] == 0 && operand != null && node.getOperator() == PrefixExpression.Operator.MINUS)
						result[0] = compareToRange(operand.negate(), node.resolveTypeBinding());
				}
			});
			return result[0];
		}

		private static int compareToRange(BigInteger exact, ITypeBinding type)
		{
			if (exact == null || !isIntegral(type))
				return 0;
			// Only long has its own bounds. Java promotes arithmetic on byte, short and char to
			// int, so the int bounds apply to every other integral result.
			boolean isLong = type.getName().equals("long"); //$NON-NLS-1$
			if (exact.compareTo(BigInteger.valueOf(isLong ? Long.MAX_VALUE : Integer.MAX_VALUE)) > 0) return 1;
			if (exact.compareTo(BigInteger.valueOf(isLong ? Long.MIN_VALUE : Integer.MIN_VALUE)) < 0) return -1;
			return 0;
		}

		private static BigInteger toBigInteger(Expression expression)
		{
			if (!isIntegral(expression.resolveTypeBinding()))
				return null;
			Object value = expression.resolveConstantExpressionValue();
			// A char constant counts by its code, so 'A' + 1 is computed as 66.
			if (value instanceof Character) return BigInteger.valueOf(((Character) value).charValue());
			if (value instanceof Number) return BigInteger.valueOf(((Number) value).longValue());
			return null;
		}

		private static boolean isIntegral(ITypeBinding type)
		{
			if (type == null || !type.isPrimitive()) return false;
			String name = type.getName();
			return name.equals("int") || name.equals("long") || name.equals("short") || name.equals("byte") || name.equals("char"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		}

		private static List getOperands(InfixExpression node)
		{
			// JDT keeps a chain such as a + b + c in one node, with c as an extended operand; this
			// list gives all operands in source order.
			List operands = new ArrayList();
			operands.add(node.getLeftOperand());
			operands.add(node.getRightOperand());
			operands.addAll(node.extendedOperands());
			return operands;
		}

		/**
		 * Answers whether the expression is the initializer of a variable or the value assigned to
		 * one.
		 */
		private static boolean isAssigned(Expression node)
		{
			// Climbing past the parentheses lets int x = (60 * 60) count as assigned. The
			// initializer property covers fields and locals alike, and the right-hand side
			// property also covers compound assignments such as x += 2 * 3.
			ASTNode child = node;
			while (child.getParent() instanceof ParenthesizedExpression)
				child = child.getParent();
			return child.getLocationInParent() == VariableDeclarationFragment.INITIALIZER_PROPERTY
				|| child.getLocationInParent() == Assignment.RIGHT_HAND_SIDE_PROPERTY;
		}

		private static boolean hasOnlyLiterals(Expression node)
		{
			final boolean[] result = { true };
			node.accept(new ASTVisitor() {
				// Any simple or qualified name, such as a constant field, makes the expression
				// count as not literal-only; returning false stops descent into that name.
				public boolean visit(org.eclipse.jdt.core.dom.SimpleName name)
				{
					result[0] = false;
					return false;
				}

				public boolean visit(org.eclipse.jdt.core.dom.QualifiedName name)
				{
					result[0] = false;
					return false;
				}
			});
			return result[0];
		}

		private void report(String violationId, Expression node, Object value)
		{
			addViolation(new AuditViolationImpl(violationId, getContext(), node.getStartPosition(),
				node.getStartPosition() + node.getLength(), new String[] { getSource(node), String.valueOf(value) }));
		}
	}
}
