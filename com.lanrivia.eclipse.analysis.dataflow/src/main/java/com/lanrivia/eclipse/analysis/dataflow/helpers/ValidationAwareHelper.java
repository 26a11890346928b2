/*
 * Models calls on XWork ValidationAware objects for the dataflow analysis by keeping three
 * non-negative int pseudo-variables on the receiver's reference value set, counting action errors,
 * action messages and field errors. getSizeVariable creates each one lazily on first use and
 * stores it on that value set, so later calls on the same value share it. The add methods
 * increment a count and the set methods widen it to any non-negative int. The has methods turn the
 * counts into a TRUE, FALSE or ANY boolean result, and the get methods produce no value. The
 * static hasNoErrors reads the same pseudo-variables, which ValidateableActionHelper uses to
 * filter validate paths.
 */
package com.lanrivia.eclipse.analysis.dataflow.helpers;

import com.lanrivia.eclipse.analysis.dataflow.decorator.MemberDecorator;
import com.lanrivia.eclipse.analysis.dataflow.decorator.MemberDecoratorHelper;
import com.lanrivia.eclipse.analysis.dataflow.stack.ExpressionResult;
import com.lanrivia.eclipse.analysis.dataflow.state.VariableStates;
import com.lanrivia.eclipse.analysis.dataflow.values.BooleanValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.IntegerValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.NumericValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ReferenceValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ValueSet;
import com.lanrivia.eclipse.analysis.dataflow.variables.ConstrainedPseudoVariable;
import com.lanrivia.eclipse.analysis.dataflow.variables.NullAccessor;
import com.lanrivia.eclipse.analysis.dataflow.variables.PseudoVariable;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Modifier;

public class ValidationAwareHelper extends MemberDecoratorHelper
{
	/**
	 * These names are the keys under which the counts are stored on the receiver's value set;
	 * getSizeVariable and hasNoErrors must use the same names to find the same pseudo-variables.
	 */
	private static final String ACTION_ERROR_SIZE_VARIABLE_NAME = "actionErrorSize";
	private static final String ACTION_MESSAGE_SIZE_VARIABLE_NAME = "actionMessageSize";
	private static final String FIELD_ERROR_SIZE_VARIABLE_NAME = "fieldErrorSize";

	/**
	 * True only when each of the three counts is absent, unset or exactly {0}. For example, counts
	 * {0}, {0} and none give true, while an action error count of {0,1} gives false.
	 */
	public static boolean hasNoErrors(VariableStates variableStates, ReferenceValueSet valueSet)
	{
		return
			hasNoErrors(variableStates, valueSet, ACTION_ERROR_SIZE_VARIABLE_NAME) &&
			hasNoErrors(variableStates, valueSet, ACTION_MESSAGE_SIZE_VARIABLE_NAME) &&
			hasNoErrors(variableStates, valueSet, FIELD_ERROR_SIZE_VARIABLE_NAME);
	}

	/**
	 * Returns a result only for the has methods; add and set calls update the current states and
	 * return null, as do getters and calls it does not model.
	 */
	public ExpressionResult process(MemberDecorator memberDecorator, MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments)
	{
		IMethodBinding methodBinding = node.resolveMethodBinding();
		// An unresolved binding, for instance from a compile error, leaves the call unmodeled.
		if (methodBinding == null)
		{
			return null;
		}

		// Subtypes pass as well, so calls resolved against implementing action classes are modeled
		// too.
		if (!ITypeBindingUtilities.isTypeOrSubtype(methodBinding.getDeclaringClass(), "com.opensymphony.xwork2", "ValidationAware"))
		{
			return null;
		}

		String methodName = methodBinding.getName();
		// The arity is taken from the evaluated arguments, so overloads with a different argument
		// count fall through to null.
		int argumentCount = arguments.length;

		try
		{
			// Static methods are not modeled and fall through to the null return.
			if (Modifier.isStatic(methodBinding.getModifiers()))
			{
			}
			else if (methodName.equals("addActionError") && argumentCount == 1)
			{
				return processAddActionError(memberDecorator.getCurrentStates(), node, expression, arguments);
			}
			else if (methodName.equals("addActionMessage") && argumentCount == 1)
			{
				return processAddActionMessage(memberDecorator.getCurrentStates(), node, expression, arguments);
			}
			else if (methodName.equals("addFieldError") && argumentCount == 2)
			{
				return processAddFieldError(memberDecorator.getCurrentStates(), node, expression, arguments);
			}
			else if (methodName.equals("getActionError") && argumentCount == 0)
			{
				// The get branches match only these exact names with no arguments and model
				// nothing.
				return processGetActionErrors(node, expression, arguments);
			}
			else if (methodName.equals("getActionMessage") && argumentCount == 0)
			{
				return processGetActionMessages(node, expression, arguments);
			}
			else if (methodName.equals("getFieldError") && argumentCount == 0)
			{
				return processGetFieldErrors(node, expression, arguments);
			}
			else if (methodName.equals("hasActionErrors") && argumentCount == 0)
			{
				return processHasActionErrors(memberDecorator.getCurrentStates(), node, expression, arguments);
			}
			else if (methodName.equals("hasActionMessages") && argumentCount == 0)
			{
				return processHasActionMessages(memberDecorator.getCurrentStates(), node, expression, arguments);
			}
			else if (methodName.equals("hasErrors") && argumentCount == 0)
			{
				return processHasErrors(memberDecorator.getCurrentStates(), node, expression, arguments);
			}
			else if (methodName.equals("hasFieldErrors") && argumentCount == 0)
			{
				return processHasFieldErrors(memberDecorator.getCurrentStates(), node, expression, arguments);
			}
			else if (methodName.equals("setActionErrors") && argumentCount == 1)
			{
				return processSetActionErrors(memberDecorator.getCurrentStates(), node, expression, arguments);
			}
			else if (methodName.equals("setActionMessages") && argumentCount == 1)
			{
				return processSetActionMessages(memberDecorator.getCurrentStates(), node, expression, arguments);
			}
			else if (methodName.equals("setFieldErrors") && argumentCount == 1)
			{
				return processSetFieldErrors(memberDecorator.getCurrentStates(), node, expression, arguments);
			}
		}
		catch (Throwable e)
		{
		}

		// This is reached for static methods, unmatched names or arities, and any Throwable raised
		// while modeling, such as a ClassCastException from one of the value casts.
		return null;
	}

	/**
	 * An unset count becomes {1}; otherwise every possible count rises by one, so {0,1} becomes
	 * {1,2}. The call is void, so no value is produced.
	 */
	private ExpressionResult processAddActionError(VariableStates variableStates, MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments)
	{
		PseudoVariable actionErrorSizeVariable = getSizeVariable(expression, ACTION_ERROR_SIZE_VARIABLE_NAME, node);

		NumericValueSet actionErrorSize = (NumericValueSet)actionErrorSizeVariable.getValue(variableStates);
		if (actionErrorSize == null)
		{
			actionErrorSize = IntegerValueSet.forInt(1);
		}
		else
		{
			actionErrorSize = actionErrorSize.increment();
		}
		actionErrorSizeVariable.setValue(variableStates, actionErrorSize);
		
		return null;
	}

	/**
	 * Same update as for action errors, applied to the action message count.
	 */
	private ExpressionResult processAddActionMessage(VariableStates variableStates, MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments)
	{
		PseudoVariable actionMessageSizeVariable = getSizeVariable(expression, ACTION_MESSAGE_SIZE_VARIABLE_NAME, node);

		NumericValueSet actionMessageSize = (NumericValueSet)actionMessageSizeVariable.getValue(variableStates);
		if (actionMessageSize == null)
		{
			actionMessageSize = IntegerValueSet.forInt(1);
		}
		else
		{
			actionMessageSize = actionMessageSize.increment();
		}
		actionMessageSizeVariable.setValue(variableStates, actionMessageSize);

		return null;
	}

	/**
	 * Tests for presence with hasValueFor instead of a null value, but reaches the same result: an
	 * absent count becomes {1} and a present one is incremented.
	 */
	private ExpressionResult processAddFieldError(VariableStates variableStates, MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments)
	{
		PseudoVariable fieldErrorSizeVariable = getSizeVariable(expression, FIELD_ERROR_SIZE_VARIABLE_NAME, node);

		NumericValueSet fieldErrorSize;
		if (variableStates.hasValueFor(fieldErrorSizeVariable))
		{
			fieldErrorSize = (NumericValueSet)fieldErrorSizeVariable.getValue(variableStates);
			fieldErrorSize = fieldErrorSize.increment();
		}
		else
		{
			fieldErrorSize = IntegerValueSet.forInt(1);
		}
		fieldErrorSizeVariable.setValue(variableStates, fieldErrorSize);

		return null;
	}

	/**
	 * The contents of the returned collections are not modeled, so these calls produce no value.
	 */
	private ExpressionResult processGetActionErrors(MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments)
	{
		return null;
	}

	private ExpressionResult processGetActionMessages(MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments)
	{
		return null;
	}

	private ExpressionResult processGetFieldErrors(MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments)
	{
		return null;
	}

	/**
	 * An unset count gives FALSE. A set of exactly {0} gives FALSE, one containing 0 and other
	 * values gives ANY, and one without 0 gives TRUE. For example, {0,1} gives ANY and {2} gives
	 * TRUE. The result is tied to the size variable.
	 */
	private ExpressionResult processHasActionErrors(VariableStates variableStates, MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments)
	{
		PseudoVariable actionErrorSizeVariable = getSizeVariable(expression, ACTION_ERROR_SIZE_VARIABLE_NAME, node);

		IntegerValueSet actionErrorSize = (IntegerValueSet)actionErrorSizeVariable.getValue(variableStates);
		if (actionErrorSize == null)
		{
			// If the current state doesn't know what the size is, then nothing has been set
			return new ExpressionResult(actionErrorSizeVariable, BooleanValueSet.FALSE_VALUE);
		}

		if (actionErrorSize.contains(0))
		{
			if (actionErrorSize.isSingleton())
			{
				return new ExpressionResult(actionErrorSizeVariable, BooleanValueSet.FALSE_VALUE);
			}

			return new ExpressionResult(actionErrorSizeVariable, BooleanValueSet.ANY_VALUE);
		}

		return new ExpressionResult(actionErrorSizeVariable, BooleanValueSet.TRUE_VALUE);
	}

	/**
	 * Uses the same decision rule as processHasActionErrors, applied to the action message count.
	 */
	private ExpressionResult processHasActionMessages(VariableStates variableStates, MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments)
	{
		PseudoVariable actionMessageSizeVariable = getSizeVariable(expression, ACTION_MESSAGE_SIZE_VARIABLE_NAME, node);

		IntegerValueSet actionMessageSize = (IntegerValueSet)actionMessageSizeVariable.getValue(variableStates);
		if (actionMessageSize == null)
		{
			// If the current state doesn't know what the size is, then nothing has been set
			return new ExpressionResult(actionMessageSizeVariable, BooleanValueSet.FALSE_VALUE);
		}

		if (actionMessageSize.contains(0))
		{
			if (actionMessageSize.isSingleton())
			{
				return new ExpressionResult(actionMessageSizeVariable, BooleanValueSet.FALSE_VALUE);
			}

			return new ExpressionResult(actionMessageSizeVariable, BooleanValueSet.ANY_VALUE);
		}

		return new ExpressionResult(actionMessageSizeVariable, BooleanValueSet.TRUE_VALUE);
	}

	/**
	 * Unknown counts are taken as 0 before the action error and field error counts are summed. For
	 * example, {0}+{1} = {1} gives TRUE, while {0,1}+{0} = {0,1} gives ANY.
	 */
	private ExpressionResult processHasErrors(VariableStates variableStates, MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments)
	{
		// Unlike the single-count has methods, an unknown count here is treated as {0} rather than
		// returning FALSE at once.
		PseudoVariable actionErrorSizeVariable = getSizeVariable(expression, ACTION_ERROR_SIZE_VARIABLE_NAME, node);

		IntegerValueSet actionErrorSize = (IntegerValueSet)actionErrorSizeVariable.getValue(variableStates);
		if (actionErrorSize == null)
		{
			// We do not know what the size is... therefore it could be zero.
			actionErrorSize = IntegerValueSet.forInt(0);
		}

		PseudoVariable actionMessageSizeVariable = getSizeVariable(expression, ACTION_MESSAGE_SIZE_VARIABLE_NAME, node);

		IntegerValueSet actionMessageSize = (IntegerValueSet)actionMessageSizeVariable.getValue(variableStates);
		if (actionMessageSize == null)
		{
			// We do not know what the size is... therefore it could be zero.
			actionMessageSize = IntegerValueSet.forInt(0);
		}

		PseudoVariable fieldErrorSizeVariable = getSizeVariable(expression, FIELD_ERROR_SIZE_VARIABLE_NAME, node);

		IntegerValueSet fieldErrorSize = (IntegerValueSet)fieldErrorSizeVariable.getValue(variableStates);
		if (fieldErrorSize == null)
		{
			// We do not know what the size is... therefore it could be zero.
			fieldErrorSize = IntegerValueSet.forInt(0);
		}

		// The sum combines the possible values of both sets, so {1}+{0,2} gives {1,3}, which has
		// no 0 and yields TRUE.
		IntegerValueSet errorSize = (IntegerValueSet)actionErrorSize.plus(fieldErrorSize);

		// The FALSE and TRUE results are tied to the field error variable, while ANY is tied to
		// the action error variable.
		if (errorSize.contains(0))
		{
			if (errorSize.isSingleton())
			{
				return new ExpressionResult(fieldErrorSizeVariable, BooleanValueSet.FALSE_VALUE);
			}

			return new ExpressionResult(actionErrorSizeVariable, BooleanValueSet.ANY_VALUE);
		}

		return new ExpressionResult(fieldErrorSizeVariable, BooleanValueSet.TRUE_VALUE);
	}

	/**
	 * Uses the same decision rule as processHasActionErrors, applied to the field error count.
	 */
	private ExpressionResult processHasFieldErrors(VariableStates variableStates, MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments)
	{
		PseudoVariable fieldErrorSizeVariable = getSizeVariable(expression, FIELD_ERROR_SIZE_VARIABLE_NAME, node);

		IntegerValueSet fieldErrorSize = (IntegerValueSet)fieldErrorSizeVariable.getValue(variableStates);
		if (fieldErrorSize == null)
		{
			// If the current state doesn't know what the size is, then nothing has been set
			return new ExpressionResult(fieldErrorSizeVariable, BooleanValueSet.FALSE_VALUE);
		}

		if (fieldErrorSize.contains(0))
		{
			if (fieldErrorSize.isSingleton())
			{
				return new ExpressionResult(fieldErrorSizeVariable, BooleanValueSet.FALSE_VALUE);
			}

			return new ExpressionResult(fieldErrorSizeVariable, BooleanValueSet.ANY_VALUE);
		}

		return new ExpressionResult(fieldErrorSizeVariable, BooleanValueSet.TRUE_VALUE);
	}

	/**
	 * The new collection's size is unknown, so the count becomes any non-negative int. A later has
	 * call then yields ANY, and hasNoErrors yields false, because 0 is possible but not the only
	 * value.
	 */
	private ExpressionResult processSetActionErrors(VariableStates variableStates, MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments)
	{
		PseudoVariable actionErrorSizeVariable = getSizeVariable(expression, ACTION_ERROR_SIZE_VARIABLE_NAME, node);
		actionErrorSizeVariable.setValue(variableStates, IntegerValueSet.NON_NEGATIVE_INTS);
		return null;
	}

	private ExpressionResult processSetActionMessages(VariableStates variableStates, MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments)
	{
		PseudoVariable actionMessageSizeVariable = getSizeVariable(expression, ACTION_MESSAGE_SIZE_VARIABLE_NAME, node);
		actionMessageSizeVariable.setValue(variableStates, IntegerValueSet.NON_NEGATIVE_INTS);
		return null;
	}

	private ExpressionResult processSetFieldErrors(VariableStates variableStates, MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments)
	{
		PseudoVariable fieldErrorSizeVariable = getSizeVariable(expression, FIELD_ERROR_SIZE_VARIABLE_NAME, node);
		fieldErrorSizeVariable.setValue(variableStates, IntegerValueSet.NON_NEGATIVE_INTS);
		return null;
	}

	/**
	 * Each early return covers a count that was never recorded: no pseudo-variable defined on the
	 * value, or no value held in these states.
	 */
	private static boolean hasNoErrors(VariableStates variableStates, ReferenceValueSet valueSet, String variableName)
	{
		PseudoVariable sizeVariable = valueSet.getPseudoVariable(variableName);
		if (sizeVariable == null)
		{
			return true;
		}

		if (!variableStates.hasValueFor(sizeVariable))
		{
			return true;
		}

		IntegerValueSet size = (IntegerValueSet)sizeVariable.getValue(variableStates);
		if (size == null)
		{
			return true;
		}

		// Only exactly {0} counts as no errors; {0,1} does not.
		if (size.isSingleton(0))
		{
			return true;
		}

		return false;
	}

	/**
	 * Returns null when the receiver's value is not a reference value set. Otherwise it returns
	 * the named pseudo-variable, defining it on first use.
	 */
	private static PseudoVariable getSizeVariable(ExpressionResult validationAwareResult, String variableName, ASTNode node)
	{
		ValueSet validationAwareValue = validationAwareResult.getValue();
		if (validationAwareValue instanceof ReferenceValueSet)
		{
			ReferenceValueSet validationAware = (ReferenceValueSet)validationAwareValue;
			PseudoVariable sizeVariable = validationAware.getPseudoVariable(variableName);
			if (sizeVariable == null)
			{
				ITypeBinding intType = node.getAST().resolveWellKnownType("int");
				// The new variable is constrained to non-negative ints, accessed through a
				// NullAccessor of type int under the given name, and owned by the receiver's value
				// set.
				sizeVariable = new ConstrainedPseudoVariable(IntegerValueSet.NON_NEGATIVE_INTS, new NullAccessor(intType, variableName), validationAware);
				// Storing it on the value set lets later calls and hasNoErrors find the same
				// variable by name.
				validationAware.definePseudoVariable(variableName, sizeVariable);
			}

			return sizeVariable;
		}

		return null;
	}
}
