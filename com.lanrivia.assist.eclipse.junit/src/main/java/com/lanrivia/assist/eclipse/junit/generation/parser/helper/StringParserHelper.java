/*
 * Evaluates calls to java.lang.String methods from a JDT syntax tree, working on
 * ExecutionStackElement pairs of an optional tracked variable and an optional known value. process
 * checks that the receiver is a String and picks a private handler by method name and argument
 * count. Each handler runs the real String method when the needed values are present with the
 * right types, and otherwise returns ExecutionStackElement.NULL_ELEMENT. Comparison-style handlers
 * also record candidate values on the variables involved through addValueToTest, even when no
 * result can be computed. Besides toString, which passes the receiver through, length is the only
 * call that returns a variable: a "length" pseudo-variable kept on the string's variable.
 */
package com.lanrivia.assist.eclipse.junit.generation.parser.helper;

import com.lanrivia.assist.eclipse.junit.generation.parser.ExecutionStackElement;
import com.lanrivia.assist.eclipse.junit.generation.parser.TargetTypeParserHelper;
import com.lanrivia.assist.eclipse.junit.generation.parser.VariableInformation;
import com.lanrivia.assist.eclipse.junit.generation.util.EvaluationUtilities;
import com.lanrivia.assist.eclipse.junit.generation.util.UnitTestValueSet;
import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;
import com.lanrivia.eclipse.analysis.expression.model.LiteralExpression;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.MethodInvocation;

/**
 * The class declares no fields, so everything a call needs arrives as parameters of process.
 */
public class StringParserHelper extends TargetTypeParserHelper
{
	public StringParserHelper()
	{
	}

	/**
	 * Returns the evaluated result of the String call in node, given the already evaluated
	 * receiver (expression) and the arguments in source order. Overloads are told apart only by
	 * argument count, not by argument types. So indexOf(int) and indexOf(String) reach the same
	 * handler, which separates them by the runtime class of the value. Unsupported names or counts
	 * fall through to NULL_ELEMENT.
	 */
	public ExecutionStackElement process(MethodInvocation node, ExecutionStackElement expression, ExecutionStackElement[] arguments)
	{
		// Both conditions are needed. A null receiver element means nothing was evaluated for the
		// target, and the type binding check keeps calls on other types with the same method names
		// out of these handlers.
		if (expression != null && ITypeBindingUtilities.isString(node.getExpression().resolveTypeBinding()))
		{
			String methodName = node.getName().getIdentifier();
			// For regionMatches the count also separates the four-argument form from the
			// five-argument form, whose first argument is the ignoreCase flag.
			int argumentCount = arguments.length;
			try
			{
				if (methodName.equals("charAt") && argumentCount == 1)
				{
					return processCharAt(node, expression, arguments);
				}
				else if (methodName.equals("compareTo") && argumentCount == 1)
				{
					return processCompareTo(node, expression, arguments);
				}
				else if (methodName.equals("compareToIgnoreCase") && argumentCount == 1)
				{
					return processCompareToIgnoreCase(node, expression, arguments);
				}
				else if (methodName.equals("concat") && argumentCount == 1)
				{
					return processConcat(node, expression, arguments);
				}
				else if (methodName.equals("endsWith") && argumentCount == 1)
				{
					return processEndsWith(node, expression, arguments);
				}
				else if (methodName.equals("equals") && argumentCount == 1)
				{
					return processEquals(node, expression, arguments);
				}
				else if (methodName.equals("equalsIgnoreCase") && argumentCount == 1)
				{
					return processEqualsIgnoreCase(node, expression, arguments);
				}
				else if (methodName.equals("hashCode") && argumentCount == 0)
				{
					return processHashCode(node, expression, arguments);
				}
				else if (methodName.equals("indexOf") && argumentCount == 1)
				{
					return processIndexOf1(node, expression, arguments);
				}
				else if (methodName.equals("indexOf") && argumentCount == 2)
				{
					return processIndexOf2(node, expression, arguments);
				}
				else if (methodName.equals("lastIndexOf") && argumentCount == 1)
				{
					return processLastIndexOf1(node, expression, arguments);
				}
				else if (methodName.equals("lastIndexOf") && argumentCount == 2)
				{
					return processLastIndexOf2(node, expression, arguments);
				}
				else if (methodName.equals("length") && argumentCount == 0)
				{
					return processLength(node, expression, arguments);
				}
				else if (methodName.equals("regionMatches") && (argumentCount == 4 || argumentCount == 5))
				{
					return processRegionMatches(node, expression, arguments);
				}
				else if (methodName.equals("replace") && argumentCount == 2)
				{
					return processReplace(node, expression, arguments);
				}
				else if (methodName.equals("replaceAll") && argumentCount == 2)
				{
					return processReplaceAll(node, expression, arguments);
				}
				else if (methodName.equals("replaceFirst") && argumentCount == 2)
				{
					return processReplaceFirst(node, expression, arguments);
				}
				else if (methodName.equals("startsWith") && argumentCount == 1)
				{
					return processStartsWith1(node, expression, arguments);
				}
				else if (methodName.equals("startsWith") && argumentCount == 2)
				{
					return processStartsWith2(node, expression, arguments);
				}
				else if (methodName.equals("substring") && argumentCount == 1)
				{
					return processSubstring1(node, expression, arguments);
				}
				else if (methodName.equals("substring") && argumentCount == 2)
				{
					return processSubstring2(node, expression, arguments);
				}
				else if (methodName.equals("toCharArray") && argumentCount == 0)
				{
					return processToCharArray(node, expression, arguments);
				}
				else if (methodName.equals("toLowerCase") && argumentCount == 0)
				{
					return processToLowerCase(node, expression, arguments);
				}
				else if (methodName.equals("toString") && argumentCount == 0)
				{
					// toString on a String returns the same string, so the receiver element is
					// passed through unchanged and keeps its variable as well as its value.
					return expression;
				}
				else if (methodName.equals("toUpperCase") && argumentCount == 0)
				{
					return processToUpperCase(node, expression, arguments);
				}
				else if (methodName.equals("trim") && argumentCount == 0)
				{
					return processTrim(node, expression, arguments);
				}
			}
			catch (Throwable e)
			{
			}
			// Reached for an unsupported method name or count, and also when a handler throws. The
			// empty catch above turns any exception from the real String call into this result,
			// for example StringIndexOutOfBoundsException from charAt(10) on "abc", or
			// PatternSyntaxException from replaceAll. Values already added with addValueToTest
			// before the throw stay recorded.
			return ExecutionStackElement.NULL_ELEMENT;
		}
		else
		{
			return ExecutionStackElement.NULL_ELEMENT;
		}
	}

	/**
	 * Computes charAt only when the receiver value is a String and the index value is an Integer.
	 * A Long or Short index is not accepted here, unlike in substring, which takes any Number.
	 */
	private ExecutionStackElement processCharAt(MethodInvocation node, ExecutionStackElement expression, ExecutionStackElement[] arguments)
	{
		Object string = expression.getValue();
		Object index = arguments[0].getValue();
		if (string instanceof String && index instanceof Integer)
		{
			// An out-of-range index throws here and ends as NULL_ELEMENT in process.
			return new ExecutionStackElement(null, new Character(((String) string).charAt(EvaluationUtilities.promoteToInt(index))));
		}
		else
		{
			return ExecutionStackElement.NULL_ELEMENT;
		}
	}

	/**
	 * Before computing, each side is offered the other side's proposed value. A variable compared
	 * with another operand therefore gets that operand as a test candidate, the value at which
	 * compareTo returns 0. These additions depend only on the variables being present, not on the
	 * values being known.
	 */
	private ExecutionStackElement processCompareTo(MethodInvocation node, ExecutionStackElement expression, ExecutionStackElement[] arguments)
	{
		VariableInformation targetVariable = expression.getVariable();
		Object targetValue = expression.getValue();
		VariableInformation argumentVariable = arguments[0].getVariable();
		Object argumentValue = arguments[0].getValue();
	
		if (targetVariable != null)
		{
			ExecutableExpression value = getProposedValue(arguments[0]);
			if (value != null)
			{
				targetVariable.addValueToTest(UnitTestValueSet.LEVEL_1, value);
			}
		}
		// The argument variable likewise gets the receiver's proposed value, so either side of the
		// comparison can be driven to equality.
		if (argumentVariable != null)
		{
			ExecutableExpression value = getProposedValue(expression);
			if (value != null)
			{
				argumentVariable.addValueToTest(UnitTestValueSet.LEVEL_1, value);
			}
		}
	
		// Example: "apple".compareTo("banana") gives 'a' - 'b' = -1, wrapped in a new Integer.
		if (targetValue instanceof String && argumentValue instanceof String)
		{
			return new ExecutionStackElement(null, new Integer(((String) targetValue).compareTo((String) argumentValue)));
		}
		else
		{
			return ExecutionStackElement.NULL_ELEMENT;
		}
	}

	/**
	 * Follows the same pattern as processCompareTo, with case ignored in the computed result. The
	 * proposed candidates are the operands as they are, not case-shifted variants.
	 */
	private ExecutionStackElement processCompareToIgnoreCase(MethodInvocation node, ExecutionStackElement expression,
			ExecutionStackElement[] arguments)
	{
		VariableInformation targetVariable = expression.getVariable();
		Object targetValue = expression.getValue();
		VariableInformation argumentVariable = arguments[0].getVariable();
		Object argumentValue = arguments[0].getValue();
	
		if (targetVariable != null)
		{
			ExecutableExpression value = getProposedValue(arguments[0]);
			if (value != null)
			{
				targetVariable.addValueToTest(UnitTestValueSet.LEVEL_1, value);
			}
		}
		if (argumentVariable != null)
		{
			ExecutableExpression value = getProposedValue(expression);
			if (value != null)
			{
				argumentVariable.addValueToTest(UnitTestValueSet.LEVEL_1, value);
			}
		}
	
		if (targetValue instanceof String && argumentValue instanceof String)
		{
			return new ExecutionStackElement(null, new Integer(((String) targetValue).compareToIgnoreCase((String) argumentValue)));
		}
		else
		{
			return ExecutionStackElement.NULL_ELEMENT;
		}
	}

	/**
	 * concat requires both values to be Strings. A null argument value, which String.concat would
	 * reject, simply yields NULL_ELEMENT here.
	 */
	private ExecutionStackElement processConcat(MethodInvocation node, ExecutionStackElement expression, ExecutionStackElement[] arguments)
	{
		Object string = expression.getValue();
		Object argument = arguments[0].getValue();
		if (string instanceof String && argument instanceof String)
		{
			return new ExecutionStackElement(null, ((String) string).concat((String) argument));
		}
		else
		{
			return ExecutionStackElement.NULL_ELEMENT;
		}
	}

	/**
	 * Proposes for each variable a string that ends with the other side's known value. Example:
	 * with target variable s and argument "abc", s gets "xabc", for which s.endsWith("abc") is
	 * true. The leading 'x' keeps the candidate different from the suffix itself.
	 */
	private ExecutionStackElement processEndsWith(MethodInvocation node, ExecutionStackElement expression, ExecutionStackElement[] arguments)
	{
		VariableInformation targetVariable = expression.getVariable();
		Object targetValue = expression.getValue();
		VariableInformation argumentVariable = arguments[0].getVariable();
		Object argumentValue = arguments[0].getValue();
	
		if (targetVariable != null && (argumentValue instanceof String))
		{
			ExecutableExpression value = getProposedValue("x" + argumentValue);
			if (value != null)
			{
				targetVariable.addValueToTest(UnitTestValueSet.LEVEL_1, value);
			}
		}
		// In the mirror case the argument variable gets "x" plus the receiver's value, which is
		// longer than the receiver. With receiver "abc" the candidate is "xabc", and
		// "abc".endsWith("xabc") is false.
		if (argumentVariable != null && (targetValue instanceof String))
		{
			ExecutableExpression value = getProposedValue("x" + targetValue);
			if (value != null)
			{
				argumentVariable.addValueToTest(UnitTestValueSet.LEVEL_1, value);
			}
		}
	
		// The boolean result is boxed as Boolean.TRUE or Boolean.FALSE.
		if (targetValue instanceof String && argumentValue instanceof String)
		{
			return new ExecutionStackElement(null, ((String) targetValue).endsWith((String) argumentValue) ? Boolean.TRUE : Boolean.FALSE);
		}
		else
		{
			return ExecutionStackElement.NULL_ELEMENT;
		}
	}

	/**
	 * The receiver variable receives the argument's proposed value as a candidate, which makes
	 * equals true for that candidate.
	 */
	private ExecutionStackElement processEquals(MethodInvocation node, ExecutionStackElement expression, ExecutionStackElement[] arguments)
	{
		VariableInformation targetVariable = expression.getVariable();
		Object targetValue = expression.getValue();
		VariableInformation argumentVariable = arguments[0].getVariable();
		Object argumentValue = arguments[0].getValue();
	
		if (targetVariable != null)
		{
			ExecutableExpression value = getProposedValue(arguments[0]);
			if (value != null)
			{
				targetVariable.addValueToTest(UnitTestValueSet.LEVEL_1, value);
			}
		}
		// For the argument variable, a literal proposal is added together with the EQUALS
		// operator. Any other non-null proposal goes in at LEVEL_1, as in the other handlers.
		if (argumentVariable != null)
		{
			ExecutableExpression value = getProposedValue(expression);
			if (value instanceof LiteralExpression)
			{
				argumentVariable.addValueToTest(InfixExpression.Operator.EQUALS, (LiteralExpression) value);
			}
			else if (value != null)
			{
				argumentVariable.addValueToTest(UnitTestValueSet.LEVEL_1, value);
			}
		}
	
		// Only the receiver value must be a String. The argument value is handed to String.equals
		// as any Object, so a null or non-String argument value gives FALSE rather than
		// NULL_ELEMENT.
		if (targetValue instanceof String)
		{
			return new ExecutionStackElement(null, ((String) targetValue).equals(argumentValue) ? Boolean.TRUE : Boolean.FALSE);
		}
		else
		{
			return ExecutionStackElement.NULL_ELEMENT;
		}
	}

	/**
	 * Exchanges candidates the same way as processCompareToIgnoreCase. Unlike processEquals, both
	 * values must be Strings for a result.
	 */
	private ExecutionStackElement processEqualsIgnoreCase(MethodInvocation node, ExecutionStackElement expression,
			ExecutionStackElement[] arguments)
	{
		VariableInformation targetVariable = expression.getVariable();
		Object targetValue = expression.getValue();
		VariableInformation argumentVariable = arguments[0].getVariable();
		Object argumentValue = arguments[0].getValue();
	
		if (targetVariable != null)
		{
			ExecutableExpression value = getProposedValue(arguments[0]);
			if (value != null)
			{
				targetVariable.addValueToTest(UnitTestValueSet.LEVEL_1, value);
			}
		}
		if (argumentVariable != null)
		{
			ExecutableExpression value = getProposedValue(expression);
			if (value != null)
			{
				argumentVariable.addValueToTest(UnitTestValueSet.LEVEL_1, value);
			}
		}
	
		if (targetValue instanceof String && argumentValue instanceof String)
		{
			return new ExecutionStackElement(null, ((String) targetValue).equalsIgnoreCase((String) argumentValue) ? Boolean.TRUE : Boolean.FALSE);
		}
		else
		{
			return ExecutionStackElement.NULL_ELEMENT;
		}
	}

	/**
	 * The hashCode of a known string is computed directly; for example, "a".hashCode() is 97, the
	 * char code of 'a'.
	 */
	private ExecutionStackElement processHashCode(MethodInvocation node, ExecutionStackElement expression, ExecutionStackElement[] arguments)
	{
		Object string = expression.getValue();
		if (string instanceof String)
		{
			return new ExecutionStackElement(null, new Integer(((String) string).hashCode()));
		}
		else
		{
			return ExecutionStackElement.NULL_ELEMENT;
		}
	}

	/**
	 * Handles indexOf with one argument, which may be a char, an int code point or a substring,
	 * chosen by the class of the argument value.
	 */
	private ExecutionStackElement processIndexOf1(MethodInvocation node, ExecutionStackElement expression, ExecutionStackElement[] arguments)
	{
		Object target = expression.getValue();
		Object argument = arguments[0].getValue();
		if (target instanceof String)
		{
			// If the argument value belongs to none of the three classes, including when it is
			// null, result stays null. An element holding a null value is then returned, not
			// NULL_ELEMENT.
			Object result = null;
			if (argument instanceof Character)
			{
				result = new Integer(((String) target).indexOf(((Character) argument).charValue()));
			}
			else if (argument instanceof Number)
			{
				// A Number argument is narrowed with intValue and searched as a code point, so 97
				// finds the first 'a'.
				result = new Integer(((String) target).indexOf(((Number) argument).intValue()));
			}
			else if (argument instanceof String)
			{
				result = new Integer(((String) target).indexOf((String) argument));
			}
			// A result of -1 means the search found nothing, and it is returned as an ordinary
			// value.
			return new ExecutionStackElement(null, result);
		}
		else
		{
			return ExecutionStackElement.NULL_ELEMENT;
		}
	}

	/**
	 * In the two-argument form the second value is the start index and must be a Number; the first
	 * value is dispatched as in processIndexOf1. String.indexOf treats a negative start index as
	 * 0, so a negative start raises no exception.
	 */
	private ExecutionStackElement processIndexOf2(MethodInvocation node, ExecutionStackElement expression, ExecutionStackElement[] arguments)
	{
		Object target = expression.getValue();
		Object firstArgument = arguments[0].getValue();
		Object secondArgument = arguments[1].getValue();
		if (target instanceof String && secondArgument instanceof Number)
		{
			Object result = null;
			if (firstArgument instanceof Character)
			{
				result = new Integer(((String) target).indexOf(((Character) firstArgument).charValue(), EvaluationUtilities
						.promoteToInt(secondArgument)));
			}
			else if (firstArgument instanceof Number)
			{
				result = new Integer(((String) target).indexOf(((Number) firstArgument).intValue(), EvaluationUtilities
						.promoteToInt(secondArgument)));
			}
			else if (firstArgument instanceof String)
			{
				result = new Integer(((String) target).indexOf((String) firstArgument, EvaluationUtilities.promoteToInt(secondArgument)));
			}
			return new ExecutionStackElement(null, result);
		}
		else
		{
			return ExecutionStackElement.NULL_ELEMENT;
		}
	}

	/**
	 * Uses the same dispatch as processIndexOf1 but searches from the end; for example,
	 * "abcabc".lastIndexOf("bc") is 4.
	 */
	private ExecutionStackElement processLastIndexOf1(MethodInvocation node, ExecutionStackElement expression, ExecutionStackElement[] arguments)
	{
		Object target = expression.getValue();
		Object argument = arguments[0].getValue();
		if (target instanceof String)
		{
			Object result = null;
			if (argument instanceof Character)
			{
				result = new Integer(((String) target).lastIndexOf(((Character) argument).charValue()));
			}
			else if (argument instanceof Number)
			{
				result = new Integer(((String) target).lastIndexOf(((Number) argument).intValue()));
			}
			else if (argument instanceof String)
			{
				result = new Integer(((String) target).lastIndexOf((String) argument));
			}
			return new ExecutionStackElement(null, result);
		}
		else
		{
			return ExecutionStackElement.NULL_ELEMENT;
		}
	}

	/**
	 * lastIndexOf with a starting index searches backwards from that index; for example,
	 * "abcabc".lastIndexOf('a', 2) returns 0.
	 */
	private ExecutionStackElement processLastIndexOf2(MethodInvocation node, ExecutionStackElement expression,
			ExecutionStackElement[] arguments)
	{
		Object target = expression.getValue();
		Object firstArgument = arguments[0].getValue();
		Object secondArgument = arguments[1].getValue();
		if (target instanceof String && secondArgument instanceof Number)
		{
			Object result = null;
			if (firstArgument instanceof Character)
			{
				result = new Integer(((String) target).lastIndexOf(((Character) firstArgument).charValue(), EvaluationUtilities
						.promoteToInt(secondArgument)));
			}
			else if (firstArgument instanceof Number)
			{
				result = new Integer(((String) target).lastIndexOf(((Number) firstArgument).intValue(), EvaluationUtilities
						.promoteToInt(secondArgument)));
			}
			else if (firstArgument instanceof String)
			{
				result = new Integer(((String) target).lastIndexOf((String) firstArgument, EvaluationUtilities.promoteToInt(secondArgument)));
			}
			return new ExecutionStackElement(null, result);
		}
		else
		{
			return ExecutionStackElement.NULL_ELEMENT;
		}
	}

	/**
	 * Returns both the computed length, when the value is a known String, and a pseudo-variable
	 * named "length" attached to the string's variable. Later expressions that use the length can
	 * then be traced back to the string.
	 */
	private ExecutionStackElement processLength(MethodInvocation node, ExecutionStackElement expression, ExecutionStackElement[] arguments)
	{
		VariableInformation stringVariable = expression.getVariable();
		Object stringValue = expression.getValue();
		// lengthValue stays null when the string value is unknown. The pseudo-variable can still
		// be created, with a null value.
		Object lengthValue = null;
	
		if (stringValue instanceof String)
		{
			lengthValue = new Integer(((String) stringValue).length());
		}
		
		VariableInformation lengthVariable = null;
		if (stringVariable != null)
		{
			// The existing pseudo-variable is looked up first, so repeated length() calls on the
			// same variable share one object. createPseudoVariable is reached only on the first
			// call, and it receives the method's return type binding and the length value known at
			// that time.
			lengthVariable = stringVariable.getPseudoVariable("length");
			if (lengthVariable == null)
			{
				lengthVariable = stringVariable.createPseudoVariable("length", node.resolveMethodBinding().getReturnType(), lengthValue);
			}
		}
		
		// The element is returned if either part is known. Only when the string has neither a
		// variable nor a String value does the call give NULL_ELEMENT.
		if (lengthVariable != null || lengthValue != null)
		{
			return new ExecutionStackElement(lengthVariable, lengthValue);
		}
		else
		{
			return ExecutionStackElement.NULL_ELEMENT;
		}
	}

	/**
	 * Never computes a result and always returns NULL_ELEMENT. It only builds candidate strings
	 * for the receiver and for the other-string argument so that the compared regions would match.
	 * Arguments are indexed from the end, so in both regionMatches(toffset, other, ooffset, len)
	 * and regionMatches(ignoreCase, toffset, other, ooffset, len) the last four positions are
	 * toffset, other, ooffset and len.
	 */
	@SuppressWarnings("unused")
	private ExecutionStackElement processRegionMatches(MethodInvocation node, ExecutionStackElement expression, ExecutionStackElement[] arguments)
	{
		VariableInformation targetVariable = expression.getVariable();
		int argumentCount = arguments.length;
		if (targetVariable != null)
		{
			ExecutableExpression toffsetExpr = getProposedValue(arguments[argumentCount - 4]);
			ExecutableExpression otherExpr = getProposedValue(arguments[argumentCount - 3]);
			ExecutableExpression ooffsetExpr = getProposedValue(arguments[argumentCount - 2]);
			ExecutableExpression lenExpr = getProposedValue(arguments[argumentCount - 1]);
	
			// Candidates are built only when all four proposals are literals whose primitive
			// values have the expected types: three Numbers, and a String for other.
			if (toffsetExpr instanceof LiteralExpression && otherExpr instanceof LiteralExpression && ooffsetExpr instanceof LiteralExpression
					&& lenExpr instanceof LiteralExpression)
			{
				Object toffsetValue = ((LiteralExpression) toffsetExpr).getPrimitiveValue();
				Object otherValue = ((LiteralExpression) otherExpr).getPrimitiveValue();
				Object ooffsetValue = ((LiteralExpression) ooffsetExpr).getPrimitiveValue();
				Object lenValue = ((LiteralExpression) lenExpr).getPrimitiveValue();
				if (toffsetValue instanceof Number && otherValue instanceof String && ooffsetValue instanceof Number
						&& lenValue instanceof Number)
				{
					int toffset = ((Number) toffsetValue).intValue();
					int ooffset = ((Number) ooffsetValue).intValue();
					int len = ((Number) lenValue).intValue();
					// The candidate is toffset filler 'x' characters followed by the compared
					// region of other. Example: toffset 2, other "hello", ooffset 1 and len 3 give
					// "xx" + "ell" = "xxell", and "xxell".regionMatches(2, "hello", 1, 3) is true.
					StringBuffer buffer = new StringBuffer();
					for (int i = 0; i < toffset; ++i)
					{
						buffer.append('x');
					}
					// An offset or length outside other's bounds makes substring throw. The
					// exception reaches the catch in process, so the argument-variable block below
					// is skipped and the call gives NULL_ELEMENT.
					buffer.append(((String) otherValue).substring(ooffset, ooffset + len));
					ExecutableExpression value = getProposedValue(buffer.toString());
					targetVariable.addValueToTest(UnitTestValueSet.LEVEL_1, value);
				}
			}
		}
	
		// In the mirror case the other-string argument, at position argumentCount - 3, gets
		// ooffset 'x' characters followed by the receiver's region starting at toffset. Example:
		// receiver "hello", toffset 1, ooffset 2 and len 3 give "xxell".
		VariableInformation fourthArgumentVariable = arguments[argumentCount - 3].getVariable();
		if (fourthArgumentVariable != null)
		{
			ExecutableExpression value = getProposedValue(expression);
			ExecutableExpression toffsetExpr = getProposedValue(arguments[argumentCount - 4]);
			ExecutableExpression ooffsetExpr = getProposedValue(arguments[argumentCount - 2]);
			ExecutableExpression lenExpr = getProposedValue(arguments[argumentCount - 1]);
			// Here the receiver's own proposed value must be a literal holding a String, because
			// its region is copied into the candidate.
			if (value instanceof LiteralExpression && toffsetExpr instanceof LiteralExpression && ooffsetExpr instanceof LiteralExpression
					&& lenExpr instanceof LiteralExpression)
			{
				Object toffsetValue = ((LiteralExpression) toffsetExpr).getPrimitiveValue();
				Object valueValue = ((LiteralExpression) value).getPrimitiveValue();
				Object ooffsetValue = ((LiteralExpression) ooffsetExpr).getPrimitiveValue();
				Object lenValue = ((LiteralExpression) lenExpr).getPrimitiveValue();
				if (toffsetValue instanceof Number && valueValue instanceof String && ooffsetValue instanceof Number
						&& lenValue instanceof Number)
				{
					int toffset = ((Number) toffsetValue).intValue();
					int ooffset = ((Number) ooffsetValue).intValue();
					int len = ((Number) lenValue).intValue();
					StringBuffer buffer = new StringBuffer();
					for (int i = 0; i < ooffset; ++i)
					{
						buffer.append('x');
					}
					buffer.append(((String) valueValue).substring(toffset, toffset + len));
					value = getProposedValue(buffer.toString());
					fourthArgumentVariable.addValueToTest(UnitTestValueSet.LEVEL_1, value);
				}
			}
		}
	
		return ExecutionStackElement.NULL_ELEMENT;
	}

	/**
	 * Only the char form of replace is evaluated. replace(CharSequence, CharSequence) calls also
	 * have two arguments and reach this handler, but with String values they fail the Character
	 * checks and give NULL_ELEMENT.
	 */
	private ExecutionStackElement processReplace(MethodInvocation node, ExecutionStackElement expression, ExecutionStackElement[] arguments)
	{
		Object string = expression.getValue();
		Object firstArgument = arguments[0].getValue();
		Object secondArgument = arguments[1].getValue();
		if (string instanceof String && firstArgument instanceof Character && secondArgument instanceof Character)
		{
			return new ExecutionStackElement(null, ((String) string).replace(((Character) firstArgument).charValue(), ((Character) secondArgument)
					.charValue()));
		}
		else
		{
			return ExecutionStackElement.NULL_ELEMENT;
		}
	}

	/**
	 * String.replaceAll treats the first argument as a regular expression, so an invalid pattern
	 * throws and ends as NULL_ELEMENT in process. For example, "a.b".replaceAll(".", "-") gives
	 * "---".
	 */
	private ExecutionStackElement processReplaceAll(MethodInvocation node, ExecutionStackElement expression, ExecutionStackElement[] arguments)
	{
		Object string = expression.getValue();
		Object firstArgument = arguments[0].getValue();
		Object secondArgument = arguments[1].getValue();
		if (string instanceof String && firstArgument instanceof String && secondArgument instanceof String)
		{
			return new ExecutionStackElement(null, ((String) string).replaceAll((String) firstArgument, (String) secondArgument));
		}
		else
		{
			return ExecutionStackElement.NULL_ELEMENT;
		}
	}

	/**
	 * Works like processReplaceAll but replaces only the first match; for example,
	 * "aaa".replaceFirst("a", "b") gives "baa".
	 */
	private ExecutionStackElement processReplaceFirst(MethodInvocation node, ExecutionStackElement expression, ExecutionStackElement[] arguments)
	{
		Object string = expression.getValue();
		Object firstArgument = arguments[0].getValue();
		Object secondArgument = arguments[1].getValue();
		if (string instanceof String && firstArgument instanceof String && secondArgument instanceof String)
		{
			return new ExecutionStackElement(null, ((String) string).replaceFirst((String) firstArgument, (String) secondArgument));
		}
		else
		{
			return ExecutionStackElement.NULL_ELEMENT;
		}
	}

	/**
	 * Proposes strings that start with the other side's value by appending 'x'. Example: argument
	 * "ab" gives the receiver variable the candidate "abx", for which startsWith("ab") is true.
	 */
	private ExecutionStackElement processStartsWith1(MethodInvocation node, ExecutionStackElement expression, ExecutionStackElement[] arguments)
	{
		VariableInformation targetVariable = expression.getVariable();
		Object targetValue = expression.getValue();
		VariableInformation argumentVariable = arguments[0].getVariable();
		Object argumentValue = arguments[0].getValue();
	
		if (targetVariable != null && (argumentValue instanceof String))
		{
			ExecutableExpression value = getProposedValue((argumentValue + "x").toString());
			if (value != null)
			{
				targetVariable.addValueToTest(UnitTestValueSet.LEVEL_1, value);
			}
		}
		// In the mirror case the argument variable gets the receiver's value plus "x", which is
		// longer than the receiver. For example, "ab".startsWith("abx") is false.
		if (argumentVariable != null && (targetValue instanceof String))
		{
			ExecutableExpression value = getProposedValue((targetValue + "x").toString());
			if (value != null)
			{
				argumentVariable.addValueToTest(UnitTestValueSet.LEVEL_1, value);
			}
		}
	
		if (targetValue instanceof String && argumentValue instanceof String)
		{
			return new ExecutionStackElement(null, ((String) targetValue).startsWith((String) argumentValue) ? Boolean.TRUE : Boolean.FALSE);
		}
		else
		{
			return ExecutionStackElement.NULL_ELEMENT;
		}
	}

	/**
	 * The candidates are built from the first argument only, exactly as in processStartsWith1. The
	 * offset in arguments[1] is used only for the computed result.
	 */
	private ExecutionStackElement processStartsWith2(MethodInvocation node, ExecutionStackElement expression, ExecutionStackElement[] arguments)
	{
		VariableInformation targetVariable = expression.getVariable();
		Object targetValue = expression.getValue();
		VariableInformation firstArgumentVariable = arguments[0].getVariable();
		Object firstArgumentValue = arguments[0].getValue();
		Object secondArgumentValue = arguments[1].getValue();
		if (targetVariable != null && (firstArgumentValue instanceof String))
		{
			ExecutableExpression value = getProposedValue((firstArgumentValue + "x").toString());
			if (value != null)
			{
				targetVariable.addValueToTest(UnitTestValueSet.LEVEL_1, value);
			}
		}
		if (firstArgumentVariable != null && (targetValue instanceof String))
		{
			ExecutableExpression value = getProposedValue((targetValue + "x").toString());
			if (value != null)
			{
				firstArgumentVariable.addValueToTest(UnitTestValueSet.LEVEL_1, value);
			}
		}
	
		// The offset must be a Number; for example, "xabc".startsWith("ab", 1) is TRUE. A negative
		// or too-large offset makes String.startsWith return false rather than throw.
		if (targetValue instanceof String && firstArgumentValue instanceof String && (secondArgumentValue instanceof Number))
		{
			return new ExecutionStackElement(null, ((String) targetValue).startsWith((String) firstArgumentValue, EvaluationUtilities
					.promoteToInt(secondArgumentValue)) ? Boolean.TRUE : Boolean.FALSE);
		}
		else
		{
			return ExecutionStackElement.NULL_ELEMENT;
		}
	}

	/**
	 * substring(begin) takes any Number as the begin index and narrows it with
	 * EvaluationUtilities.promoteToInt. For example, "hello".substring(2) is "llo"; a begin beyond
	 * the length throws and ends as NULL_ELEMENT.
	 */
	private ExecutionStackElement processSubstring1(MethodInvocation node, ExecutionStackElement expression, ExecutionStackElement[] arguments)
	{
		Object targetValue = expression.getValue();
		Object argumentValue = arguments[0].getValue();
		if (targetValue instanceof String && argumentValue instanceof Number)
		{
			return new ExecutionStackElement(null, ((String) targetValue).substring(EvaluationUtilities.promoteToInt(argumentValue)));
		}
		else
		{
			return ExecutionStackElement.NULL_ELEMENT;
		}
	}

	/**
	 * In the two-index form the end is exclusive, so "hello".substring(1, 3) gives "el". A begin
	 * greater than the end throws and ends as NULL_ELEMENT through the catch in process.
	 */
	private ExecutionStackElement processSubstring2(MethodInvocation node, ExecutionStackElement expression, ExecutionStackElement[] arguments)
	{
		Object targetValue = expression.getValue();
		Object firstArgumentValue = arguments[0].getValue();
		Object secondArgumentValue = arguments[1].getValue();
		if (targetValue instanceof String && firstArgumentValue instanceof Number && secondArgumentValue instanceof Number)
		{
			return new ExecutionStackElement(null, ((String) targetValue).substring(EvaluationUtilities.promoteToInt(firstArgumentValue),
					EvaluationUtilities.promoteToInt(secondArgumentValue)));
		}
		else
		{
			return ExecutionStackElement.NULL_ELEMENT;
		}
	}

	/**
	 * The returned value is the char array from String.toCharArray, a new array on each call, not
	 * a String.
	 */
	private ExecutionStackElement processToCharArray(MethodInvocation node, ExecutionStackElement expression, ExecutionStackElement[] arguments)
	{
		Object string = expression.getValue();
		if (string instanceof String)
		{
			return new ExecutionStackElement(null, ((String) string).toCharArray());
		}
		else
		{
			return ExecutionStackElement.NULL_ELEMENT;
		}
	}

	/**
	 * The no-argument toLowerCase uses the default locale's case rules, so the computed value can
	 * differ between machines for locale-sensitive letters.
	 */
	private ExecutionStackElement processToLowerCase(MethodInvocation node, ExecutionStackElement expression, ExecutionStackElement[] arguments)
	{
		Object string = expression.getValue();
		if (string instanceof String)
		{
			return new ExecutionStackElement(null, ((String) string).toLowerCase());
		}
		else
		{
			return ExecutionStackElement.NULL_ELEMENT;
		}
	}

	/**
	 * Works like processToLowerCase, with the default locale's upper-case rules; for example,
	 * "abc" gives "ABC".
	 */
	private ExecutionStackElement processToUpperCase(MethodInvocation node, ExecutionStackElement expression, ExecutionStackElement[] arguments)
	{
		Object string = expression.getValue();
		if (string instanceof String)
		{
			return new ExecutionStackElement(null, ((String) string).toUpperCase());
		}
		else
		{
			return ExecutionStackElement.NULL_ELEMENT;
		}
	}

	/**
	 * trim removes leading and trailing characters with code point 32 or less; for example, "  a b
	 * " gives "a b".
	 */
	private ExecutionStackElement processTrim(MethodInvocation node, ExecutionStackElement expression, ExecutionStackElement[] arguments)
	{
		Object string = expression.getValue();
		if (string instanceof String)
		{
			return new ExecutionStackElement(null, ((String) string).trim());
		}
		else
		{
			return ExecutionStackElement.NULL_ELEMENT;
		}
	}
}
