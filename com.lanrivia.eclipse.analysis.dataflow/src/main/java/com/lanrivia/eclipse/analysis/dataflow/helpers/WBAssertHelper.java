/*
 * Models calls on the Assert type in the check utilities package, or its subtypes, by narrowing
 * the analysis state as if each assertion held. Only non-static calls with at least one argument
 * are dispatched by method name, and the 2-suffixed variants share the handlers of their base
 * names. Null-related assertions change the value of the first argument's variable. isTrue,
 * isLegal and isTrueException ask the decorator to choose the state in which the first argument is
 * true. equals and unmatched calls produce no result.
 */
package com.lanrivia.eclipse.analysis.dataflow.helpers;

import com.lanrivia.eclipse.analysis.dataflow.decorator.MemberDecorator;
import com.lanrivia.eclipse.analysis.dataflow.decorator.MemberDecoratorHelper;
import com.lanrivia.eclipse.analysis.dataflow.stack.ExpressionResult;
import com.lanrivia.eclipse.analysis.dataflow.state.VariableStates;
import com.lanrivia.eclipse.analysis.dataflow.values.BooleanValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ReferenceValueSet;
import com.lanrivia.eclipse.analysis.dataflow.variables.Variable;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Modifier;

public class WBAssertHelper extends MemberDecoratorHelper
{
	public ExpressionResult process(MemberDecorator memberDecorator, MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments)
	{
		// An unresolved binding leaves the call unmodeled.
		IMethodBinding methodBinding = node.resolveMethodBinding();
		if (methodBinding == null)
		{
			return null;
		}

		// Subtypes of Assert are dispatched the same way.
		if (!ITypeBindingUtilities.isTypeOrSubtype(methodBinding.getDeclaringClass(), "com.lanrivia.designer.core.utils.check", "Assert"))
		{
			return null;
		}

		String methodName = methodBinding.getName();
		int argumentCount = arguments.length;

		try
		{
			// Static methods and any call with no arguments fall through to the null
			// return.
			if (Modifier.isStatic(methodBinding.getModifiers()))
			{
			}
			else if (argumentCount == 0)
			{
			}
			else if (methodName.equals("equals"))
			{
				// equals is matched but not modeled.
				return processEquals(memberDecorator, node, expression, arguments);
			}
			else if (methodName.equals("instanceOf"))
			{
				return processInstanceOf(memberDecorator.getCurrentStates(), node, expression, arguments);
			}
			else if (methodName.equals("isLegal"))
			{
				return processIsLegal(memberDecorator, node, expression, arguments);
			}
			else if (methodName.equals("isNotNull") || methodName.equals("isNotNull2"))
			{
				return processIsNotNull(memberDecorator.getCurrentStates(), node, expression, arguments);
			}
			else if (methodName.equals("isNull") || methodName.equals("isNull2"))
			{
				return processIsNull(memberDecorator.getCurrentStates(), node, expression, arguments);
			}
			else if (methodName.equals("isTrue") || methodName.equals("isTrue2"))
			{
				return processIsTrue(memberDecorator, node, expression, arguments);
			}
			else if (methodName.equals("isTrueException"))
			{
				return processIsTrueException(memberDecorator, node, expression, arguments);
			}
		}
		catch (Throwable e)
		{
		}

		// This is also reached when modeling throws, for instance from a failed cast, because the
		// Throwable is caught without action.
		return null;
	}

	private ExpressionResult processEquals(MemberDecorator memberDecorator, MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments)
	{
		return null;
	}

	private ExpressionResult processInstanceOf(VariableStates variableStates, MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments)
	{
		// Only an argument backed by a variable can be narrowed; for a literal or computed
		// expression the variable is null and the state is left unchanged.
		Variable variable = arguments[0].getVariable();
		if (variable != null)
		{
			// Only non-nullness is recorded; the type tested by instanceOf is not applied to the
			// value. The cast assumes the argument holds a reference value set.
			variable.setValue(variableStates, ((ReferenceValueSet)variable.getValue(variableStates)).notNull());
		}
		return null;
	}

	private ExpressionResult processIsLegal(MemberDecorator memberDecorator, MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments)
	{
		// The call itself evaluates to TRUE after the state is chosen for the first argument being
		// true.
		memberDecorator.chooseState(arguments[0], true);
		return new ExpressionResult(null, BooleanValueSet.TRUE_VALUE);
	}

	private ExpressionResult processIsNotNull(VariableStates variableStates, MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments)
	{
		Variable variable = arguments[0].getVariable();
		if (variable != null)
		{
			variable.setValue(variableStates, ((ReferenceValueSet)variable.getValue(variableStates)).notNull());
		}

		return null;
	}

	private ExpressionResult processIsNull(VariableStates variableStates, MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments)
	{
		Variable variable = arguments[0].getVariable();
		if (variable != null)
		{
			// Restricts the argument's value to null only, the reverse of processIsNotNull.
			variable.setValue(variableStates, ((ReferenceValueSet)variable.getValue(variableStates)).onlyNull());
		}

		return null;
	}

	private ExpressionResult processIsTrue(MemberDecorator memberDecorator, MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments)
	{
		memberDecorator.chooseState(arguments[0], true);
		return new ExpressionResult(null, BooleanValueSet.TRUE_VALUE);
	}

	private ExpressionResult processIsTrueException(MemberDecorator memberDecorator, MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments)
	{
		// Chooses the same state as isTrue, but the call produces no value.
		memberDecorator.chooseState(arguments[0], true);
		return null;
	}
}
