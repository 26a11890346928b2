package com.lanrivia.eclipse.analysis.dataflow.decorator;

import com.lanrivia.eclipse.analysis.dataflow.stack.ConditionResult;
import com.lanrivia.eclipse.analysis.dataflow.stack.ExpressionResult;
import com.lanrivia.eclipse.analysis.dataflow.state.VariableStatesPair;
import com.lanrivia.eclipse.analysis.dataflow.values.IntegerValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ValueSetFactory;
import com.lanrivia.eclipse.analysis.dataflow.variables.Variable;

import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;

/**
 * Hooks used by MemberDecorator. The class declares no abstract methods. Every hook does nothing
 * by default and every process method returns null, so subclasses override only the hooks they
 * need.
 */
public abstract class MemberDecoratorHelper
{
	/**
	 * Called before any decoration.
	 * This method does nothing by default.
	 */
	public void preDecorate(MemberDecorator decorator, MethodDeclaration methodDecl) {
	}

	/**
	 * Perform any processing when a MethodInvocation node is processed.
	 */
	public ExpressionResult process(MemberDecorator decorator, MethodInvocation methodInvocation,
		ExpressionResult objectResult, ExpressionResult [] argumentResults)
	{
		return null;
	}

	/**
	 * Perform any processing when a SuperMethodInvocation node is processed.
	 */
	public ExpressionResult process(MemberDecorator decorator, SuperMethodInvocation superMethodInvocation,
		ExpressionResult objectResult, ExpressionResult [] argumentResults)
	{
		return null;
	}

	/**
	 * Perform any processing when a ClassInstanceCreation node is processed.
	 */
	public ExpressionResult process(MemberDecorator decorator, ClassInstanceCreation classInstanceCreation,
		ExpressionResult objectResult, ExpressionResult [] argumentResults)
	{
		return null;
	}

	/**
	 * Perform any processing when expression is about to be passed to another method.
	 */
	public void passedAsArgument(MemberDecorator decorator, ExpressionResult argument)
	{

	}

	/** Return an ExpressionResult with values of [-1..MAX_INT]. */
	protected ExpressionResult negativeOneOrGreater()
	{
		// The lower bound is passed as a long. No variable is attached to the result.
		return
			new ExpressionResult(null,
				new IntegerValueSet(IntegerValueSet.TYPE_INT, -1L, Integer.MAX_VALUE));
	}

	/** Return an ExpressionResult with values of [0..MAX_INT]. */
	protected ExpressionResult zeroOrGreater()
	{
		// Reuses the shared NON_NEGATIVE_INTS set instead of building a new one.
		return new ExpressionResult(null, IntegerValueSet.NON_NEGATIVE_INTS);
	}

	/** Return an ExpressionResult with a non-null value of the expression's type. */
	protected ExpressionResult nonNullString(Expression expression)
	{
		// The value takes its type from the expression's resolved type binding.
		return new ExpressionResult(null, ValueSetFactory.createNonNullValue(expression.resolveTypeBinding()));
	}

	protected ExpressionResult buildResult(Variable variable, ValueSet value, VariableStatesPair conditionStates) {
		// With no condition states a plain result is built. Otherwise a ConditionResult keeps the
		// states alongside the variable and value.
		if (conditionStates == null) {
			return new ExpressionResult(variable, value);
		} else {
			return new ConditionResult(variable, value, conditionStates);
		}
	}
}
