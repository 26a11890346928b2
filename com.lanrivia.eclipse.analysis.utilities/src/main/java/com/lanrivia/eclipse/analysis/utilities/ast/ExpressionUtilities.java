/*
 * Works out whether a JDT expression has a compile-time value and what that value is. It tries the
 * parser's own constant resolution first, then evaluates literals, parentheses, casts, unary
 * operators, conditionals and constant variables by hand. isConstantExpression walks infix operand
 * trees itself and hands every other node to resolveConstantExpressionValue, which recurses into
 * sub-expressions and returns null as soon as any piece has no value. Numeric literal tokens are
 * parsed by NumberLiteralUtilities, and unwrap separately peels cast and parenthesis layers off a
 * node; all methods are static and keep no state.
 */
package com.lanrivia.eclipse.analysis.utilities.ast;

import org.eclipse.jdt.core.dom.BooleanLiteral;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.CharacterLiteral;
import org.eclipse.jdt.core.dom.ConditionalExpression;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.NumberLiteral;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;
import org.eclipse.jdt.core.dom.PrefixExpression;
import org.eclipse.jdt.core.dom.PrimitiveType;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.SuperFieldAccess;
import org.eclipse.jdt.core.dom.Type;

/**
 * Utility methods for working with Expressions.
 */
public class ExpressionUtilities {

	/**
	 * Shared zero-length array that callers can return instead of allocating a new empty one;
	 * having no elements, it holds nothing to change.
	 */
	public static final Expression[] EMPTY_ARRAY = new Expression[0];

	private ExpressionUtilities() {
		// cannot instantiate utility class
	}

	/**
	 * Answer whether the expression is a constant expression.
	 * @see Expression#resolveConstantExpressionValue()
	 */
	public static boolean isConstantExpression(Expression expression) {
		// Infix expressions are judged by structure rather than by value, because
		// resolveConstantExpressionValue does not compute binary operations beyond what the parser
		// already resolved.
		if (expression instanceof InfixExpression) {
			InfixExpression infixExpression = (InfixExpression)expression;
			InfixExpression.Operator operator = infixExpression.getOperator();
			if (operator == InfixExpression.Operator.TIMES || operator == InfixExpression.Operator.DIVIDE || operator == InfixExpression.Operator.REMAINDER || operator == InfixExpression.Operator.PLUS || operator == InfixExpression.Operator.MINUS || operator == InfixExpression.Operator.LEFT_SHIFT || operator == InfixExpression.Operator.RIGHT_SHIFT_SIGNED || operator == InfixExpression.Operator.RIGHT_SHIFT_UNSIGNED || operator == InfixExpression.Operator.LESS || operator == InfixExpression.Operator.LESS_EQUALS || operator == InfixExpression.Operator.GREATER || operator == InfixExpression.Operator.GREATER_EQUALS || operator == InfixExpression.Operator.EQUALS || operator == InfixExpression.Operator.NOT_EQUALS || operator == InfixExpression.Operator.AND || operator == InfixExpression.Operator.XOR || operator == InfixExpression.Operator.OR || operator == InfixExpression.Operator.CONDITIONAL_AND || operator == InfixExpression.Operator.CONDITIONAL_OR) {
				// The left and right operands must be constant, and so must each extended operand
				// that JDT stores when the same operator repeats, so in a + b + c the c is checked
				// by the loop. One non-constant operand makes the whole expression non-constant.
				if (!isConstantExpression(infixExpression.getLeftOperand()) || !isConstantExpression(infixExpression.getRightOperand())) return false;
				for (int i = 0; i < infixExpression.extendedOperands().size(); i++) {
					if (!isConstantExpression((Expression)infixExpression.extendedOperands().get(i))) return false;
				}
				return true;
			}
			else {
				// Operators outside the list are reported as non-constant without looking at the
				// operands.
				return false;
			}
		}
		else {
			// Any other node counts as constant when some value can be resolved for it, so a
			// literal or a final constant field passes, while a null expression fails.
			return resolveConstantExpressionValue(expression) != null;
		}
	}

	/**
	 * Resolves the constant value of the expression, also evaluating literals,
	 * parenthesized, cast, prefix and conditional expressions and constant variables.
	 * @see Expression#resolveConstantExpressionValue()
	 */
	public static Object resolveConstantExpressionValue(Expression expression) {
		if (expression == null) return null;
		// The parser's answer wins; it is null when the AST was built without bindings or the node
		// is not a compile-time constant, and only then are the cases below tried.
		Object value = expression.resolveConstantExpressionValue();
		if (value != null) return value;
		else if (expression instanceof BooleanLiteral) {
			boolean constant = ((BooleanLiteral)expression).booleanValue();
			return constant ? Boolean.TRUE : Boolean.FALSE;
		}
		else if (expression instanceof CharacterLiteral) {
			return new Character(((CharacterLiteral)expression).charValue());
		}
		else if (expression instanceof NumberLiteral) {
			// Yields an Integer, Long, Float or Double from the token text, or null when the token
			// cannot be parsed; for example "0x1FL" gives Long 31.
			return NumberLiteralUtilities.literalValue((NumberLiteral)expression);
		}
		else if (expression instanceof StringLiteral) {
			return ((StringLiteral)expression).getLiteralValue();
		}
		// unwrap/evaluate non-constant expressions
		else if (expression instanceof ParenthesizedExpression) {
			return resolveConstantExpressionValue(((ParenthesizedExpression)expression).getExpression());
		}
		else if (expression instanceof CastExpression) {
			// A Character is first widened to Integer so the Number conversions below can narrow
			// or widen it; e.g. (byte) 300 gives Byte 44 because 300 minus 256 is 44, and (char)
			// 65 gives a Character.
			value = resolveConstantExpressionValue(((CastExpression)expression).getExpression());
			if (value instanceof Number || value instanceof Character) {
				Type type = ((CastExpression)expression).getType();
				if (type.isPrimitiveType()) {
					if (value instanceof Character) value = new Integer(((Character)value).charValue());
					PrimitiveType.Code typeCode = ((PrimitiveType)type).getPrimitiveTypeCode();
					if (typeCode == PrimitiveType.BYTE) { return new Byte(((Number)value).byteValue()); }
					else if (typeCode == PrimitiveType.CHAR) { return new Character((char)((Number)value).intValue()); }
					else if (typeCode == PrimitiveType.SHORT) { return new Short(((Number)value).shortValue()); }
					else if (typeCode == PrimitiveType.INT) { return new Integer(((Number)value).intValue()); }
					else if (typeCode == PrimitiveType.LONG) { return new Long(((Number)value).longValue()); }
					else if (typeCode == PrimitiveType.FLOAT) { return new Float(((Number)value).floatValue()); }
					else if (typeCode == PrimitiveType.DOUBLE) { return new Double(((Number)value).doubleValue()); }
				}
			}
			// Values cast to a non-primitive type, and values that are neither Number nor
			// Character, come back as resolved, so (Object) "x" still yields the String.
			return value;
		}
		else if (expression instanceof PrefixExpression) {
			PrefixExpression prefixExpression = (PrefixExpression)expression;
			value = resolveConstantExpressionValue(prefixExpression.getOperand());
			if (value == null) return null;
			PrefixExpression.Operator operator = prefixExpression.getOperator();
			// Unary plus and minus follow Java's unary numeric promotion: byte, char and short
			// operands become Integer, and wider types keep their own type. Minus on a Boolean or
			// String has no value.
			if (operator == PrefixExpression.Operator.PLUS) {
				if (value instanceof Byte) return new Integer(((Byte)value).byteValue());
				else if (value instanceof Character) return new Integer(((Character)value).charValue());
				else if (value instanceof Short) return new Integer(((Short)value).shortValue());
				else return value;
			}
			else if (operator == PrefixExpression.Operator.MINUS) {
				if (value instanceof Byte) return new Integer(- ((Byte)value).byteValue());
				else if (value instanceof Character) return new Integer(- ((Character)value).charValue());
				else if (value instanceof Short) return new Integer(- ((Short)value).shortValue());
				else if (value instanceof Integer) return new Integer(- ((Integer)value).intValue());
				else if (value instanceof Long) return new Long(- ((Long)value).longValue());
				else if (value instanceof Float) return new Float(- ((Float)value).floatValue());
				else if (value instanceof Double) return new Double(- ((Double)value).doubleValue());
				else return null;
			}
			else if (operator == PrefixExpression.Operator.NOT) {
				if (value instanceof Boolean) return ((Boolean)value).booleanValue() ? Boolean.FALSE : Boolean.TRUE;
				else return null;
			}
			else if (operator == PrefixExpression.Operator.COMPLEMENT) {
				// Complement applies only to integral values, with the same promotion for byte,
				// char and short, so a Byte 0 yields Integer -1. Prefix increment and decrement
				// match no branch and reach the final null.
				if (value instanceof Byte) return new Integer(~ ((Byte)value).byteValue());
				else if (value instanceof Character) return new Integer(~ ((Character)value).charValue());
				else if (value instanceof Short) return new Integer(~ ((Short)value).shortValue());
				else if (value instanceof Integer) return new Integer(~ ((Integer)value).intValue());
				else if (value instanceof Long) return new Long(~ ((Long)value).longValue());
				else return null;
			}
		}
		else if (expression instanceof InfixExpression) {
			InfixExpression infixExpression = (InfixExpression)expression;
			// Both operands are resolved before the operator is inspected, so a null on either
			// side ends the evaluation early.
			Object leftValue = resolveConstantExpressionValue(infixExpression.getLeftOperand());
			Object rightValue = resolveConstantExpressionValue(infixExpression.getRightOperand());
			if (leftValue == null || rightValue == null) return null;
			InfixExpression.Operator operator = infixExpression.getOperator();
			// binary operations are not evaluated, so the result is always null
			if (operator == InfixExpression.Operator.TIMES || operator == InfixExpression.Operator.DIVIDE || operator == InfixExpression.Operator.REMAINDER || operator == InfixExpression.Operator.PLUS || operator == InfixExpression.Operator.MINUS || operator == InfixExpression.Operator.LEFT_SHIFT || operator == InfixExpression.Operator.RIGHT_SHIFT_SIGNED || operator == InfixExpression.Operator.RIGHT_SHIFT_UNSIGNED || operator == InfixExpression.Operator.LESS || operator == InfixExpression.Operator.LESS_EQUALS || operator == InfixExpression.Operator.GREATER || operator == InfixExpression.Operator.GREATER_EQUALS || operator == InfixExpression.Operator.EQUALS || operator == InfixExpression.Operator.NOT_EQUALS || operator == InfixExpression.Operator.AND || operator == InfixExpression.Operator.XOR || operator == InfixExpression.Operator.OR || operator == InfixExpression.Operator.CONDITIONAL_AND || operator == InfixExpression.Operator.CONDITIONAL_OR) {
				/* intentionally empty */
			}
			else {
				return null;
			}
		}
		else if (expression instanceof ConditionalExpression) {
			ConditionalExpression conditionalExpression = (ConditionalExpression)expression;
			// Only the branch picked by a Boolean condition is resolved, so the other branch may
			// be non-constant; a condition resolving to anything else, or to nothing, gives null.
			value = resolveConstantExpressionValue(conditionalExpression.getExpression());
			if (!(value instanceof Boolean)) return null;
			else if (((Boolean)value).booleanValue()) {
				return resolveConstantExpressionValue(conditionalExpression.getThenExpression());
			}
			else {
				return resolveConstantExpressionValue(conditionalExpression.getElseExpression());
			}
		}
		else if (expression instanceof SimpleName) {
			// Names and field accesses take their value from the variable binding;
			// getConstantValue is null for variables that are not compile-time constants, and an
			// unresolved binding fails the instanceof test and falls through to null.
			IBinding binding = ((SimpleName)expression).resolveBinding();
			if (binding instanceof IVariableBinding) return ((IVariableBinding)binding).getConstantValue();
		}
		else if (expression instanceof QualifiedName) {
			IBinding binding = ((QualifiedName)expression).resolveBinding();
			if (binding instanceof IVariableBinding) return ((IVariableBinding)binding).getConstantValue();
		}
		else if (expression instanceof FieldAccess) {
			IVariableBinding binding = ((FieldAccess)expression).resolveFieldBinding();
			if (binding instanceof IVariableBinding) return ((IVariableBinding)binding).getConstantValue();
		}
		else if (expression instanceof SuperFieldAccess) {
			IVariableBinding binding = ((SuperFieldAccess)expression).resolveFieldBinding();
			if (binding instanceof IVariableBinding) return ((IVariableBinding)binding).getConstantValue();
		}
		// Reached by every case that found no value, including infix expressions whose operands
		// did resolve, and by unrecognised node types.
		return null;
	}

	/**
	 * Unwrap superfluous cast and parenthesized expressions.
	 */
	public static Expression unwrap(Expression expression) {
		// Strips every cast and parenthesis layer however deeply nested, so ((int) (x)) returns x;
		// the result can therefore have a different static type from the original node. A null
		// input returns null.
		while (expression != null) {
			if (expression instanceof CastExpression) {
				expression = ((CastExpression)expression).getExpression();
			}
			else if (expression instanceof ParenthesizedExpression) {
				expression = ((ParenthesizedExpression)expression).getExpression();
			}
			else {
				return expression;
			}
		}
		return expression;
	}

}
