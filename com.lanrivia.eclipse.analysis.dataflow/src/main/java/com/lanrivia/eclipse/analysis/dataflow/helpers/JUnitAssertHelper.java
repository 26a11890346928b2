/*
 * Models static junit.framework.Assert calls for the dataflow analysis by narrowing the current
 * variable states as though each assertion passed. process checks that the call resolves to a
 * static method declared on Assert, then dispatches on the method name, with one handler per name.
 * The equality, null and identity handlers write their narrowed values straight into the states
 * from getCurrentStates. assertTrue and assertFalse pass their condition to
 * MemberDecorator.chooseState instead. The fail handlers change nothing, and every handler returns
 * null.
 */
package com.lanrivia.eclipse.analysis.dataflow.helpers;

import com.lanrivia.eclipse.analysis.dataflow.decorator.MemberDecorator;
import com.lanrivia.eclipse.analysis.dataflow.decorator.MemberDecoratorHelper;
import com.lanrivia.eclipse.analysis.dataflow.stack.ExpressionResult;
import com.lanrivia.eclipse.analysis.dataflow.state.VariableStates;
import com.lanrivia.eclipse.analysis.dataflow.values.IncompatibleTypesException;
import com.lanrivia.eclipse.analysis.dataflow.values.ReferenceValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ValueSet;
import com.lanrivia.eclipse.analysis.dataflow.variables.Variable;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;
import com.lanrivia.eclipse.debug.Tracer;

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Modifier;

public class JUnitAssertHelper extends MemberDecoratorHelper
{

	public ExpressionResult process(MemberDecorator memberDecorator,
                                  MethodInvocation node,
                                  ExpressionResult expression,
                                  ExpressionResult[] arguments)
	{
		IMethodBinding methodBinding = node.resolveMethodBinding();
		if (methodBinding == null)
		{
			return null;
		}

		if (!ITypeBindingUtilities.isType(methodBinding.getDeclaringClass(), "junit.framework", "Assert"))
		{
			return null;
		}
		
		String methodName = methodBinding.getName();
		try
		{
			// Instance methods are skipped; no handler uses the receiver expression.
			if (!Modifier.isStatic(methodBinding.getModifiers()))
			{
				return null;
			}
			
			// Each name covers all of its overloads. Handlers find their operands by counting from
			// the end of the argument list, or by the String test in assertEquals, because the
			// optional message comes first.
			if (methodName.equals("assertEquals"))
			{
				return processAssertEquals(memberDecorator.getCurrentStates(), node, expression, arguments);
			}
			else if (methodName.equals("assertFalse"))
			{
				return processAssertFalse(memberDecorator, node, expression, arguments);	
			}
			else if (methodName.equals("assertNotNull"))
			{
				return processAssertNotNull(memberDecorator.getCurrentStates(), node, expression, arguments);				
			}
			else if (methodName.equals("assertNotSame"))
			{
				return processAssertNotSame(memberDecorator.getCurrentStates(), node, expression, arguments);	
			}
			else if (methodName.equals("assertNull"))
			{
				return processAssertNull(memberDecorator.getCurrentStates(), node, expression, arguments);	
			}
			else if (methodName.equals("assertSame"))
			{
				return processAssertSame(memberDecorator.getCurrentStates(), node, expression, arguments);	
			}
			else if (methodName.equals("assertTrue"))
			{
				return processAssertTrue(memberDecorator, node, expression, arguments);
			}
			else if (methodName.equals("fail"))
			{
				return processFail(memberDecorator.getCurrentStates(), node, expression, arguments);
			}
			else if (methodName.equals("failNotEquals"))
			{
				return processFailNotEquals(memberDecorator.getCurrentStates(), node, expression, arguments);
			}
			else if (methodName.equals("failNotSame"))
			{
				return processFailNotSame(memberDecorator.getCurrentStates(), node, expression, arguments);
			}
			else if (methodName.equals("failSame"))
			{	
				return processFailSame(memberDecorator.getCurrentStates(), node, expression, arguments);
			}
			else
			{
				return null;
			}
		}
		catch(Throwable t)
		{
			// Any exception from a handler, such as an index past the end of the arguments or a
			// cast of a non-reference value, makes the call yield null.
			return null;
		}
	}

	
	/**
	 * Narrows both operands to the values they can share by calling equal on the two value sets
	 * and writing the result to each variable, directly in the given states.
	 */
	private ExpressionResult processAssertEquals(VariableStates variableStates,
	                                             MethodInvocation node,
                                               ExpressionResult expression,
                                               ExpressionResult[] arguments)
	{    
		ExpressionResult firstArgument = arguments[0];
		
		// Example: assertEquals("msg", a, b) has three arguments, so a and b are compared.
		// assertEquals(s, t) with two Strings has only two arguments, so s and t are compared and
		// neither is taken as a message.
		Variable expected;
		Variable actual;
		// A leading String argument is the failure message when more than two arguments are given
		if (firstArgument.getValue().getTypeName().equals("java.lang.String") && (arguments.length > 2))
		{
			expected = arguments[1].getVariable();
			actual = arguments[2].getVariable();
		}
		else
		{
			expected = arguments[0].getVariable();
			actual = arguments[1].getVariable();
		}
		// If either argument has no variable, nothing is narrowed.
		if ((expected != null) && (actual != null))
		{
			try
			{
        ValueSet equalValues = expected.getValue(variableStates).equal(actual.getValue(variableStates));
        expected.setValue(variableStates, equalValues);
        actual.setValue(variableStates, equalValues);
			}
			catch(IncompatibleTypesException exception)
			{
				// When the value sets are of incompatible types, the exception is only traced and
				// not rethrown, so the call still returns null normally.
				Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes",
				             "Could not make non-identical", 
				             exception);
			}
		}
		return null;
	}
	
	private ExpressionResult processAssertFalse(MemberDecorator memberDecorator,
	                                            MethodInvocation node,
                                              ExpressionResult expression,
                                              ExpressionResult[] arguments)
	{
		// The condition is the last argument, after any message; chooseState is told it is false
		// here.
		memberDecorator.chooseState(arguments[arguments.length-1], false);	
		return null;
	}
	
	private ExpressionResult processAssertNotNull(VariableStates variableStates,
	                                              MethodInvocation node,
                                                ExpressionResult expression,
                                                ExpressionResult[] arguments)
	{
		Variable variable = arguments[arguments.length-1].getVariable();
		if (variable != null)
		{
			// The cast to ReferenceValueSet throws for a non-reference value, and process turns
			// that into a null result.
			variable.setValue(variableStates, ((ReferenceValueSet) variable.getValue(variableStates)).notNull());
		}
		return null;
	}
	
	private ExpressionResult processAssertNotSame(VariableStates variableStates,
	                                              MethodInvocation node,
                                                ExpressionResult expression,
                                                ExpressionResult[] arguments)
	{
		// The two compared objects are always the last two arguments, with or without a leading
		// message: assertNotSame("m", a, b) and assertNotSame(a, b) both use a and b.
		Variable expected = arguments[arguments.length-2].getVariable();
		Variable actual = arguments[arguments.length-1].getVariable();
		if ((expected != null) && (actual != null))
		{
			try
			{
				// An IncompatibleTypesException here skips the narrowing, and the catch below
				// traces it.
				variableStates.notIdentical(expected, actual);
			}
			catch(IncompatibleTypesException exception)
			{
				Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes",
				             "Could not make non-identical", 
				             exception);
			}
		}
		return null;
	}
	
	private ExpressionResult processAssertNull(VariableStates variableStates,
	                                           MethodInvocation node,
                                             ExpressionResult expression,
                                             ExpressionResult[] arguments)
	{
		// As with assertNotNull, only the last argument is narrowed, so a leading message is
		// ignored.
		Variable variable = arguments[arguments.length-1].getVariable();
		if (variable != null)
		{
			variable.setValue(variableStates, ((ReferenceValueSet) variable.getValue(variableStates)).onlyNull());
		}	
		return null;
	}
	
	private ExpressionResult processAssertSame(VariableStates variableStates,
	                                           MethodInvocation node,
                                             ExpressionResult expression,
                                             ExpressionResult[] arguments)
	{
		// Operands are picked as in assertNotSame, counting back from the end of the arguments.
		Variable expected = arguments[arguments.length-2].getVariable();
		Variable actual = arguments[arguments.length-1].getVariable();
		if ((expected != null) && (actual != null))
		{
			try
			{
				// Marks the two variables as identical in the current states; an
				// IncompatibleTypesException skips this and is only traced.
				variableStates.identical(expected, actual);
			}
			catch(IncompatibleTypesException exception)
			{
				Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes",
				             "Could not make identical", 
				             exception);
			}
		}	
		return null;
	}
	
	private ExpressionResult processAssertTrue(MemberDecorator memberDecorator,
	                                           MethodInvocation node,
                                             ExpressionResult expression,
                                             ExpressionResult[] arguments)
	{
		// Same as assertFalse, except that chooseState is told the condition is true.
		memberDecorator.chooseState(arguments[arguments.length-1], true);	
		return null;
	}
	
	private ExpressionResult processFail(VariableStates variableStates,
	                                     MethodInvocation node,
                                       ExpressionResult expression,
                                       ExpressionResult[] arguments)
	{
		// fail and the three failNot/failSame variants read no arguments and change no state.
		return null;
	}
	
	private ExpressionResult processFailNotEquals(VariableStates variableStates,
	                                              MethodInvocation node,
                                                ExpressionResult expression,
                                                ExpressionResult[] arguments)
	{
		return null;
	}
	
	private ExpressionResult processFailNotSame(VariableStates variableStates,
	                                            MethodInvocation node,
                                              ExpressionResult expression,
                                              ExpressionResult[] arguments)
	{
		return null;
	}
	
	private ExpressionResult processFailSame(VariableStates variableStates,
	                                         MethodInvocation node,
                                           ExpressionResult expression,
                                           ExpressionResult[] arguments)
	{
		return null;
	}
	
}
