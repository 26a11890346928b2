/*
 * Evaluates the four java.lang.Object methods equals, getClass, hashCode and toString by calling
 * them on the concrete value already held in the receiver element. process matches each one by
 * name and argument count. A null receiver, an unknown method, a missing value or any exception
 * all give NULL_ELEMENT.
 */
package com.lanrivia.assist.eclipse.junit.generation.parser.helper;

import com.lanrivia.assist.eclipse.junit.generation.parser.ExecutionStackElement;
import com.lanrivia.assist.eclipse.junit.generation.parser.TargetTypeParserHelper;

import org.eclipse.jdt.core.dom.MethodInvocation;

public class ObjectParserHelper extends TargetTypeParserHelper
{
	public ObjectParserHelper()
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
		if (expression == null)
		{
			return ExecutionStackElement.NULL_ELEMENT;
		}
	
		String methodName = node.getName().getIdentifier();
		int argumentCount = arguments.length;

		try
		{
			// There is no receiver type check here, so these methods are evaluated for any
			// receiver whose concrete value is known.
			if (methodName.equals("equals") && argumentCount == 1)
			{
				return processEquals(node, expression, arguments);
			}

			if (methodName.equals("getClass") && argumentCount == 0)
			{
				return processGetClass(node, expression);
			}

			if (methodName.equals("hashCode") && argumentCount == 0)
			{
				return processHashCode(node, expression);
			}

			if (methodName.equals("toString") && argumentCount == 0)
			{
				return processToString(node, expression);
			}
		}
		catch (Throwable e)
		{
			// catch-all and throw-away
		}
		return ExecutionStackElement.NULL_ELEMENT;
	}

	/**
	 * Both values must be non-null, so x.equals(null) is left unevaluated instead of giving false.
	 * Otherwise the concrete equals decides, so Integer 1 compared with Long 1 gives false.
	 */
	private ExecutionStackElement processEquals(MethodInvocation node, ExecutionStackElement expression, ExecutionStackElement[] arguments)
	{
		Object value = expression.getValue();
		Object argument = arguments[0].getValue();
		
		if (value != null && argument != null)
		{
			return new ExecutionStackElement(null, value.equals(argument) ? Boolean.TRUE : Boolean.FALSE);
		}

		return ExecutionStackElement.NULL_ELEMENT;
	}

	private ExecutionStackElement processGetClass(MethodInvocation node, ExecutionStackElement expression)
	{
		Object value = expression.getValue();
		if (value != null)
		{
			return new ExecutionStackElement(null, value.getClass());
		}

		return ExecutionStackElement.NULL_ELEMENT;
	}

	/**
	 * The hash is computed on the value object held during evaluation; for example, "ab" gives 97
	 * * 31 + 98 = 3105.
	 */
	private ExecutionStackElement processHashCode(MethodInvocation node, ExecutionStackElement expression)
	{
		Object value = expression.getValue();
		if (value != null)
		{
			return new ExecutionStackElement(null, new Integer(value.hashCode()));
		}

		return ExecutionStackElement.NULL_ELEMENT;
	}

	private ExecutionStackElement processToString(MethodInvocation node, ExecutionStackElement expression)
	{
		Object value = expression.getValue();
		if (value != null)
		{
			return new ExecutionStackElement(null, value.toString());
		}

		return ExecutionStackElement.NULL_ELEMENT;
	}
}
