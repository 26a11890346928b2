/*
 * Models calls to org.eclipse.core.runtime.Assert so the analysis continues on the assumption that
 * each assertion passed. The checked condition is taken as true, and an argument asserted not null
 * is narrowed to non-null in the current states.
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

/**
 *	A helper that processes the methods of org.eclipse.core.runtime.Assert.
 */
public class EclipseAssertHelper extends MemberDecoratorHelper
{
    /**
     * Dispatches by method name only, so every overload of isLegal, isNotNull and isTrue is
     * handled, each using just its first argument. Unresolved bindings, other declaring types and
     * other names give null. So does any exception thrown while handling, such as one from a call
     * with no arguments.
     */
    public ExpressionResult process(
        MemberDecorator memberDecorator,
        MethodInvocation node,
        ExpressionResult expression,
        ExpressionResult[] arguments)
    {
        IMethodBinding methodBinding = node.resolveMethodBinding();
        String methodName;

        if (methodBinding == null)
        {
            return null;
        }
        else if (
            !ITypeBindingUtilities.isTypeOrSubtype(methodBinding.getDeclaringClass(), "org.eclipse.core.runtime", "Assert"))
        {
            return null;
        }

        methodName = methodBinding.getName();

        try
        {
            if (methodName.equals("isLegal"))
            {
                return processIsLegal(memberDecorator, node, expression, arguments);
            }
            else if (methodName.equals("isNotNull"))
            {
                return processIsNotNull(memberDecorator.getCurrentStates(), node, expression, arguments);
            }
            else if (methodName.equals("isTrue"))
            {
                return processIsTrue(memberDecorator, node, expression, arguments);
            }
            else
            {
                return null;
            }
        }
        catch (Throwable t)
        {
            return null;
        }
    }

    /**
     * Passes the first argument to chooseState with true, keeping the branch where the checked
     * condition holds, and reports the call's value as true.
     */
    private ExpressionResult processIsLegal(
        MemberDecorator memberDecorator,
        MethodInvocation node,
        ExpressionResult expression,
        ExpressionResult[] arguments)
    {
        memberDecorator.chooseState(arguments[0], true);
        return new ExpressionResult(null, BooleanValueSet.TRUE_VALUE);
    }

    /**
     * Only an argument that names a variable can be narrowed; for an expression without one, such
     * as a method call result, nothing changes. The variable's value is replaced by its non-null
     * part in the current states, and no result is given.
     */
    private ExpressionResult processIsNotNull(
        VariableStates variableStates,
        MethodInvocation node,
        ExpressionResult expression,
        ExpressionResult[] arguments)
    {
        Variable variable = arguments[0].getVariable();

        if (variable != null)
        {
            variable.setValue(
                variableStates,
                ((ReferenceValueSet) variable.getValue(variableStates)).notNull());
        }

        return null;
    }

    /**
     * Handled exactly like isLegal: the first argument is assumed true.
     */
    private ExpressionResult processIsTrue(
        MemberDecorator memberDecorator,
        MethodInvocation node,
        ExpressionResult expression,
        ExpressionResult[] arguments)
    {
        memberDecorator.chooseState(arguments[0], true);
        return new ExpressionResult(null, BooleanValueSet.TRUE_VALUE);
    }
}
