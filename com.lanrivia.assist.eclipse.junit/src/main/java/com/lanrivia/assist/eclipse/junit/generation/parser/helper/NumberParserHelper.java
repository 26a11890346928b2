/*
 * Evaluates method calls whose receiver is statically typed as java.lang.Number or a subtype,
 * using the concrete values already computed for the receiver and the arguments. process picks a
 * branch from the method name and argument count, then calls the matching java.lang method on
 * those values and wraps the answer in a new ExecutionStackElement. For the parse methods it also
 * adds a proposed test value to the variable behind the string argument, at
 * UnitTestValueSet.LEVEL_1. NULL_ELEMENT means the call was not handled or could not be evaluated.
 */
package com.lanrivia.assist.eclipse.junit.generation.parser.helper;

import com.lanrivia.assist.eclipse.junit.generation.parser.ExecutionStackElement;
import com.lanrivia.assist.eclipse.junit.generation.parser.TargetTypeParserHelper;
import com.lanrivia.assist.eclipse.junit.generation.parser.VariableInformation;
import com.lanrivia.assist.eclipse.junit.generation.util.EvaluationUtilities;
import com.lanrivia.assist.eclipse.junit.generation.util.UnitTestValueSet;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;

public class NumberParserHelper extends TargetTypeParserHelper
{
	public NumberParserHelper()
	{
	}

	/**
	 * Process the method invocation based on its resolved expression and arguments.
	 * 
	 * If the resolved expression is null, or the method is not handled, return NULL_ELEMENT.
	 * 
	 * Exceptions generated while processing are handled internal to this method and are not
	 * propagated from this method; NULL_ELEMENT is returned instead.
	 */
	public ExecutionStackElement process(MethodInvocation node, ExecutionStackElement expression, ExecutionStackElement[] arguments)
	{
		// A null receiver element means there is nothing to evaluate, so the call is reported as
		// not handled.
		if (expression == null)
		{
			return ExecutionStackElement.NULL_ELEMENT;
		}

		/*
		 * Resolve the type of the expression.
		 */
		ITypeBinding expressionType = node.getExpression().resolveTypeBinding();
		// The branch is chosen from the static type of the receiver expression, not from its
		// runtime value. For a static call such as Integer.parseInt(s), the receiver is the type
		// name Integer, which is a Number subtype, so the call passes this check.
		if (!ITypeBindingUtilities.isTypeOrSubtype(expressionType, "java.lang", "Number"))
		{
			// a NULL_ELEMENT result indicates not handled
			return ExecutionStackElement.NULL_ELEMENT;
		}
	
		String methodName = node.getName().getIdentifier();
		int argumentCount = arguments.length;

		// Exceptions from evaluating concrete values are swallowed below, so the caller only ever
		// sees NULL_ELEMENT for them. Examples are a NumberFormatException from parseInt("abc") or
		// an invalid radix.
		try
		{
			ExecutionStackElement result;
		
			// The zero-argument xxxValue conversions are tested first and apply to every Number
			// subtype. Only calls that match none of them reach the per-wrapper branches, where
			// the name plus the argument count picks the static method.
			if (methodName.equals("byteValue") && argumentCount == 0)
			{
				result = processByteValue(node, expression);
			}
			else if (methodName.equals("doubleValue") && argumentCount == 0)
			{
				result = processDoubleValue(node, expression);
			}
			else if (methodName.equals("floatValue") && argumentCount == 0)
			{
				result = processFloatValue(node, expression);
			}
			else if (methodName.equals("intValue") && argumentCount == 0)
			{
				result = processIntValue(node, expression);
			}
			else if (methodName.equals("longValue") && argumentCount == 0)
			{
				result = processLongValue(node, expression);
			}
			else if (methodName.equals("shortValue") && argumentCount == 0)
			{
				result = processShortValue(node, expression);
			}
			else if (ITypeBindingUtilities.isTypeOrSubtype(expressionType, "java.lang", "Byte"))
			{
				if (methodName.equals("parseByte") && argumentCount == 1)
				{
					result = processParseByte1(node, expression, arguments);
				}
				else if (methodName.equals("parseByte") && argumentCount == 2)
				{
					result = processParseByte2(node, expression, arguments);
				}
				else if (methodName.equals("toString") && argumentCount == 1)
				{
					result = processToString1(node, expression, arguments);
				}
				else
				{
					return ExecutionStackElement.NULL_ELEMENT;
				}
			}
			else if (ITypeBindingUtilities.isTypeOrSubtype(expressionType, "java.lang", "Double"))
			{
				if (methodName.equals("parseDouble") && argumentCount == 1)
				{
					result = processParseDouble(node, expression, arguments);
				}
				else if (methodName.equals("toString") && argumentCount == 1)
				{
					result = processToString1(node, expression, arguments);
				}
				else
				{
					return ExecutionStackElement.NULL_ELEMENT;
				}
			}
			else if (ITypeBindingUtilities.isTypeOrSubtype(expressionType, "java.lang", "Float"))
			{
				if (methodName.equals("parseFloat") && argumentCount == 1)
				{
					result = processParseFloat(node, expression, arguments);
				}
				else if (methodName.equals("toString") && argumentCount == 1)
				{
					result = processToString1(node, expression, arguments);
				}
				else
				{
					return ExecutionStackElement.NULL_ELEMENT;
				}
			}
			else if (ITypeBindingUtilities.isTypeOrSubtype(expressionType, "java.lang", "Integer"))
			{
				if (methodName.equals("parseInt") && argumentCount == 1)
				{
					result = processParseInt1(node, expression, arguments);
				}
				else if (methodName.equals("parseInt") && argumentCount == 2)
				{
					result = processParseInt2(node, expression, arguments);
				}
				else if (methodName.equals("toString") && argumentCount == 1)
				{
					result = processToString1(node, expression, arguments);
				}
				else if (methodName.equals("toString") && argumentCount == 2)
				{
					result = processIntegerToString2(node, expression, arguments);
				}
				else
				{
					return ExecutionStackElement.NULL_ELEMENT;
				}
			}
			else if (ITypeBindingUtilities.isTypeOrSubtype(expressionType, "java.lang", "Long"))
			{
				if (methodName.equals("parseLong") && argumentCount == 1)
				{
					result = processParseLong1(node, expression, arguments);
				}
				else if (methodName.equals("parseLong") && argumentCount == 2)
				{
					result = processParseLong2(node, expression, arguments);
				}
				else if (methodName.equals("toString") && argumentCount == 1)
				{
					result = processToString1(node, expression, arguments);
				}
				else if (methodName.equals("toString") && argumentCount == 2)
				{
					result = processLongToString2(node, expression, arguments);
				}
				else
				{
					return ExecutionStackElement.NULL_ELEMENT;
				}
			}
			else if (ITypeBindingUtilities.isTypeOrSubtype(expressionType, "java.lang", "Short"))
			{
				if (methodName.equals("parseShort") && argumentCount == 1)
				{
					result = processParseShort1(node, expression, arguments);
				}
				else if (methodName.equals("parseShort") && argumentCount == 2)
				{
					result = processParseShort2(node, expression, arguments);
				}
				else if (methodName.equals("toString") && argumentCount == 1)
				{
					result = processToString1(node, expression, arguments);
				}
				else
				{
					return ExecutionStackElement.NULL_ELEMENT;
				}
			}
			else
			{
				// fall through - default expression type is not handled
				return ExecutionStackElement.NULL_ELEMENT;
			}

			return result;
		}
		catch (Throwable e)
		{
			// catch-all and throw-away
		}
		// Reached only after a swallowed exception, because every path inside the try returns.
		return ExecutionStackElement.NULL_ELEMENT;
	}

	/**
	 * Narrows the concrete value with Number.byteValue, so Integer 300 becomes 44 (300 - 256) and
	 * Double 3.9 becomes 3. A value that is not a Number, including null, gives NULL_ELEMENT.
	 */
	private ExecutionStackElement processByteValue(MethodInvocation node, ExecutionStackElement expression)
	{
		Object value = expression.getValue();
		if (value instanceof Number)
		{
			return new ExecutionStackElement(null, new Byte(((Number)value).byteValue()));
		}

		return ExecutionStackElement.NULL_ELEMENT;
	}

	/**
	 * Widens or converts through Number.doubleValue, so Integer 7 becomes 7.0.
	 */
	private ExecutionStackElement processDoubleValue(MethodInvocation node, ExecutionStackElement expression)
	{
		Object value = expression.getValue();
		if (value instanceof Number)
		{
			return new ExecutionStackElement(null, new Double(((Number)value).doubleValue()));
		}

		return ExecutionStackElement.NULL_ELEMENT;
	}

	private ExecutionStackElement processFloatValue(MethodInvocation node, ExecutionStackElement expression)
	{
		Object value = expression.getValue();
		if (value instanceof Number)
		{
			return new ExecutionStackElement(null, new Float(((Number)value).floatValue()));
		}

		return ExecutionStackElement.NULL_ELEMENT;
	}

	/**
	 * Follows the same pattern as processByteValue. Double 3.9 truncates to 3, and Long 4294967297
	 * wraps to 1.
	 */
	private ExecutionStackElement processIntValue(MethodInvocation node, ExecutionStackElement expression)
	{
		Object value = expression.getValue();
		if (value instanceof Number)
		{
			return new ExecutionStackElement(null, new Integer(((Number)value).intValue()));
		}

		return ExecutionStackElement.NULL_ELEMENT;
	}

	private ExecutionStackElement processLongValue(MethodInvocation node, ExecutionStackElement expression)
	{
		Object value = expression.getValue();
		if (value instanceof Number)
		{
			return new ExecutionStackElement(null, new Long(((Number)value).longValue()));
		}

		return ExecutionStackElement.NULL_ELEMENT;
	}

	private ExecutionStackElement processShortValue(MethodInvocation node, ExecutionStackElement expression)
	{
		Object value = expression.getValue();
		if (value instanceof Number)
		{
			return new ExecutionStackElement(null, new Short(((Number)value).shortValue()));
		}

		return ExecutionStackElement.NULL_ELEMENT;
	}

	/**
	 * The proposed test value is added before any parsing, so it is kept even when the string
	 * fails to parse and process falls back to NULL_ELEMENT. A String value is parsed with
	 * Byte.parseByte: "12" gives Byte 12, while "200" throws because it exceeds 127.
	 */
	private ExecutionStackElement processParseByte1(MethodInvocation node, ExecutionStackElement expression, ExecutionStackElement[] arguments)
	{
		VariableInformation variable = arguments[0].getVariable();
		Object argument = arguments[0].getValue();

		if (variable != null)
		{
			variable.addValueToTest(UnitTestValueSet.LEVEL_1, getProposedValue("7"));
		}

		if (argument instanceof String)
		{
			return new ExecutionStackElement(null, new Byte(Byte.parseByte((String)argument)));
		}

		return ExecutionStackElement.NULL_ELEMENT;
	}

	/**
	 * The "2.3" hint is recorded whenever the argument has a variable, even if its concrete value
	 * is not a String. In that case, for example when the value is null, the result is
	 * NULL_ELEMENT.
	 */
	private ExecutionStackElement processParseDouble(MethodInvocation node, ExecutionStackElement expression, ExecutionStackElement[] arguments)
	{
		VariableInformation variable = arguments[0].getVariable();
		Object argument = arguments[0].getValue();

		if (variable != null)
		{
			variable.addValueToTest(UnitTestValueSet.LEVEL_1, getProposedValue("2.3"));
		}

		if (argument instanceof String)
		{
			return new ExecutionStackElement(null, new Double(Double.parseDouble((String)argument)));
		}

		return ExecutionStackElement.NULL_ELEMENT;
	}

	private ExecutionStackElement processParseFloat(MethodInvocation node, ExecutionStackElement expression, ExecutionStackElement[] arguments)
	{
		VariableInformation variable = arguments[0].getVariable();
		Object argument = arguments[0].getValue();

		if (variable != null)
		{
			variable.addValueToTest(UnitTestValueSet.LEVEL_1, getProposedValue("2.3"));
		}

		if (argument instanceof String)
		{
			return new ExecutionStackElement(null, new Float(Float.parseFloat((String)argument)));
		}

		return ExecutionStackElement.NULL_ELEMENT;
	}

	/**
	 * The second argument must be a Number that supplies the radix, or neither the hint nor the
	 * parse happens. The hint is 7 written in that radix: radix 2 gives "111" and radix 10 gives
	 * "7". Integer.toString falls back to base 10 for a radix outside 2..36, while Byte.parseByte
	 * throws for such a radix.
	 */
	private ExecutionStackElement processParseByte2(MethodInvocation node, ExecutionStackElement expression, ExecutionStackElement[] arguments)
	{
		VariableInformation variable = arguments[0].getVariable();
		Object argument0 = arguments[0].getValue();
		Object argument1 = arguments[1].getValue();

		if (argument1 instanceof Number)
		{
			int radix = EvaluationUtilities.promoteToInt(argument1);

			if (variable != null)
			{
				variable.addValueToTest(UnitTestValueSet.LEVEL_1, getProposedValue(Integer.toString(7, radix)));
			}

			if (argument0 instanceof String)
			{
				return new ExecutionStackElement(null, new Byte(Byte.parseByte((String)argument0, radix)));
			}
		}

		return ExecutionStackElement.NULL_ELEMENT;
	}

	/**
	 * Adds "42" as the proposed value for the string's variable, then parses a String value with
	 * Integer.parseInt. For example, "-17" gives Integer -17.
	 */
	private ExecutionStackElement processParseInt1(MethodInvocation node, ExecutionStackElement expression, ExecutionStackElement[] arguments)
	{
		VariableInformation variable = arguments[0].getVariable();
		Object argument = arguments[0].getValue();

		if (variable != null)
		{
			variable.getPseudoVariable("length");
			variable.addValueToTest(UnitTestValueSet.LEVEL_1, getProposedValue("42"));
		}

		if (argument instanceof String)
		{
			return new ExecutionStackElement(null, new Integer(Integer.parseInt((String)argument)));
		}

		return ExecutionStackElement.NULL_ELEMENT;
	}

	/**
	 * The hint is 42 in the given radix, so radix 16 gives "2a" and radix 2 gives "101010". The
	 * concrete string is then parsed in that same radix.
	 */
	private ExecutionStackElement processParseInt2(MethodInvocation node, ExecutionStackElement expression, ExecutionStackElement[] arguments)
	{
		VariableInformation variable = arguments[0].getVariable();
		Object argument0 = arguments[0].getValue();
		Object argument1 = arguments[1].getValue();

		if (argument1 instanceof Number)
		{
			int radix = EvaluationUtilities.promoteToInt(argument1);

			if (variable != null)
			{
				variable.addValueToTest(UnitTestValueSet.LEVEL_1, getProposedValue(Integer.toString(42, radix)));
			}

			if (argument0 instanceof String)
			{
				return new ExecutionStackElement(null, new Integer(Integer.parseInt((String)argument0, radix)));
			}
		}

		return ExecutionStackElement.NULL_ELEMENT;
	}

	/**
	 * Adds "747" as the proposed value, then parses a String value with Long.parseLong.
	 */
	private ExecutionStackElement processParseLong1(MethodInvocation node, ExecutionStackElement expression, ExecutionStackElement[] arguments)
	{
		VariableInformation variable = arguments[0].getVariable();
		Object argument = arguments[0].getValue();

		if (variable != null)
		{
			variable.addValueToTest(UnitTestValueSet.LEVEL_1, getProposedValue("747"));
		}

		if (argument instanceof String)
		{
			return new ExecutionStackElement(null, new Long(Long.parseLong((String)argument)));
		}

		return ExecutionStackElement.NULL_ELEMENT;
	}

	/**
	 * The hint is 747 in the given radix, so radix 16 gives "2eb" and radix 8 gives "1353". It is
	 * built with Integer.toString, even though the value is parsed as a long.
	 */
	private ExecutionStackElement processParseLong2(MethodInvocation node, ExecutionStackElement expression, ExecutionStackElement[] arguments)
	{
		VariableInformation variable = arguments[0].getVariable();
		Object argument0 = arguments[0].getValue();
		Object argument1 = arguments[1].getValue();

		if (argument1 instanceof Number)
		{
			int radix = EvaluationUtilities.promoteToInt(argument1);

			if (variable != null)
			{
				variable.addValueToTest(UnitTestValueSet.LEVEL_1, getProposedValue(Integer.toString(747, radix)));
			}

			if (argument0 instanceof String)
			{
				return new ExecutionStackElement(null, new Long(Long.parseLong((String)argument0, radix)));
			}
		}

		return ExecutionStackElement.NULL_ELEMENT;
	}

	/**
	 * Adds "7" as the proposed value, then parses a String value with Short.parseShort; "40000"
	 * throws because it exceeds 32767.
	 */
	private ExecutionStackElement processParseShort1(MethodInvocation node, ExecutionStackElement expression, ExecutionStackElement[] arguments)
	{
		VariableInformation variable = arguments[0].getVariable();
		Object argument = arguments[0].getValue();

		if (variable != null)
		{
			variable.addValueToTest(UnitTestValueSet.LEVEL_1, getProposedValue("7"));
		}

		if (argument instanceof String)
		{
			return new ExecutionStackElement(null, new Short(Short.parseShort((String)argument)));
		}

		return ExecutionStackElement.NULL_ELEMENT;
	}

	/**
	 * Works like processParseByte2, with Short.parseShort. Radix 8 gives the hint "7", and the
	 * string "17" parses to Short 15.
	 */
	private ExecutionStackElement processParseShort2(MethodInvocation node, ExecutionStackElement expression, ExecutionStackElement[] arguments)
	{
		VariableInformation variable = arguments[0].getVariable();
		Object argument0 = arguments[0].getValue();
		Object argument1 = arguments[1].getValue();

		if (argument1 instanceof Number)
		{
			int radix = EvaluationUtilities.promoteToInt(argument1);

			if (variable != null)
			{
				variable.addValueToTest(UnitTestValueSet.LEVEL_1, getProposedValue(Integer.toString(7, radix)));
			}

			if (argument0 instanceof String)
			{
				return new ExecutionStackElement(null, new Short(Short.parseShort((String)argument0, radix)));
			}
		}

		return ExecutionStackElement.NULL_ELEMENT;
	}

	/**
	 * Handles the static one-argument toString of every supported wrapper by calling toString on
	 * the argument's concrete Number, so Integer.toString(5) gives "5". The receiver element is
	 * ignored, and any Number subtype is accepted whichever wrapper was named.
	 */
	private ExecutionStackElement processToString1(MethodInvocation node, ExecutionStackElement expression, ExecutionStackElement[] arguments)
	{
		Object value = arguments[0].getValue();
		if (value instanceof Number)
		{
			return new ExecutionStackElement(null, value.toString());
		}

		return ExecutionStackElement.NULL_ELEMENT;
	}

	/**
	 * Both the number and the radix must be boxed Integer values; any other type gives
	 * NULL_ELEMENT. For example, 255 with radix 16 gives "ff", and 255 with radix 40 falls back to
	 * base 10 and gives "255".
	 */
	private ExecutionStackElement processIntegerToString2(MethodInvocation node, ExecutionStackElement expression, ExecutionStackElement[] arguments)
	{
		Object argument0 = arguments[0].getValue();
		Object argument1 = arguments[1].getValue();
		if (argument0 instanceof Integer && argument1 instanceof Integer)
		{
			return new ExecutionStackElement(null, Integer.toString(((Integer)argument0).intValue(), ((Integer)argument1).intValue()));
		}

		return ExecutionStackElement.NULL_ELEMENT;
	}

	/**
	 * Only a Long value with an Integer radix is accepted. For example, Long 255 with radix 2
	 * gives "11111111".
	 */
	private ExecutionStackElement processLongToString2(MethodInvocation node, ExecutionStackElement expression, ExecutionStackElement[] arguments)
	{
		Object argument0 = arguments[0].getValue();
		Object argument1 = arguments[1].getValue();
		if (argument0 instanceof Long && argument1 instanceof Integer)
		{
			return new ExecutionStackElement(null, Long.toString(((Long)argument0).longValue(), ((Integer)argument1).intValue()));
		}

		return ExecutionStackElement.NULL_ELEMENT;
	}
}
