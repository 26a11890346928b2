/*
 * Models java.util.Enumeration so that hasMoreElements can refine the size of the collection an
 * enumeration came from. An enumeration value carries a collection pseudo variable, linked by
 * CollectionHelper's elements handler. It also carries a property recording whether nextElement
 * may have been called since that link was made. Only while the property is known to be false can
 * a false hasMoreElements prove the collection empty. Both nextElement and passing the enumeration
 * to another method reset the property to unknown.
 */
package com.lanrivia.eclipse.analysis.dataflow.helpers;

import com.lanrivia.eclipse.analysis.dataflow.decorator.MemberDecorator;
import com.lanrivia.eclipse.analysis.dataflow.decorator.MemberDecoratorHelper;
import com.lanrivia.eclipse.analysis.dataflow.stack.ConditionResult;
import com.lanrivia.eclipse.analysis.dataflow.stack.ExpressionResult;
import com.lanrivia.eclipse.analysis.dataflow.state.VariableStates;
import com.lanrivia.eclipse.analysis.dataflow.values.BooleanValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.IntegerValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ReferenceValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ValueSet;
import com.lanrivia.eclipse.analysis.dataflow.variables.NullAccessor;
import com.lanrivia.eclipse.analysis.dataflow.variables.PseudoVariable;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Modifier;

/**
 ** A helper for Enumeration.
 */
public class EnumerationHelper extends MemberDecoratorHelper
{
    private static final String COLLECTION_VARIABLE_NAME         = "collection";
    /**
     * Property on the enumeration value: FALSE means nextElement has not been called since
     * createCollectionVariable, while null or absent means it may have been.
     */
    private static final String NEXT_ELEMENT_INVOKED_PROPERTY_NAME = "enumerationHelper.nextElementInvoked";

    /**
     * Looks up the link without creating it. Gives null for non-reference values or for
     * enumerations that were never linked to a collection.
     */
    public static PseudoVariable getCollectionVariable(ValueSet enumeration)
    {
        if (enumeration instanceof ReferenceValueSet)
        {
            ReferenceValueSet enumerationValue = (ReferenceValueSet) enumeration;
            return enumerationValue.getPseudoVariable(COLLECTION_VARIABLE_NAME);
        }
        else
        {
            return null;
        }
    }

    /**
     * Links an enumeration value to a collection, reusing an existing collection variable if there
     * is one, and marks nextElement as not yet invoked. The caller then sets the variable's value
     * to the collection in its states.
     */
    public static PseudoVariable createCollectionVariable(ValueSet enumeration, ITypeBinding collectionType)
    {
        if (enumeration instanceof ReferenceValueSet)
        {
            ReferenceValueSet enumerationValue = (ReferenceValueSet) enumeration;

            // Reset on every call, even when the variable already exists, so the fresh-enumeration
            // assumption holds from this point on.
            enumerationValue.setProperty(NEXT_ELEMENT_INVOKED_PROPERTY_NAME, Boolean.FALSE);

            PseudoVariable collectionVariable =
                enumerationValue.getPseudoVariable(COLLECTION_VARIABLE_NAME);

            if (collectionVariable == null)
            {
                collectionVariable =
                    new PseudoVariable(
                        new NullAccessor(collectionType, COLLECTION_VARIABLE_NAME),
                        enumerationValue);
                enumerationValue.definePseudoVariable(
                    COLLECTION_VARIABLE_NAME,
                    collectionVariable);
            }

            return collectionVariable;
        }
        else
        {
            return null;
        }
    }

    /**
     * Dispatches non-static Enumeration calls with no arguments to hasMoreElements or nextElement.
     * Everything else, and any exception while handling, gives null.
     */
    public ExpressionResult process(MemberDecorator memberDecorator, MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments)
    {
        IMethodBinding methodBinding = node.resolveMethodBinding();
        String methodName;
        int argumentCount;

        if (methodBinding == null)
        {
            return null;
        }
        else if (!ITypeBindingUtilities.isTypeOrSubtype(methodBinding.getDeclaringClass(), "java.util", "Enumeration"))
        {
            return null;
        }

        methodName = methodBinding.getName();
        argumentCount = arguments.length;

        try
        {
            if (Modifier.isStatic(methodBinding.getModifiers()))
            {
                return null;
            }
            else if (methodName.equals("hasMoreElements") && (argumentCount == 0))
            {
                return processHasMoreElements(memberDecorator.getCurrentStates(), node, expression, arguments);
            }
            else if (methodName.equals("nextElement") && (argumentCount == 0))
            {
                return processNextElement(node, expression, arguments);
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
     * An enumeration handed to another method may be advanced there. The property is therefore
     * cleared to unknown, and a later false hasMoreElements no longer proves the collection empty.
     */
    public void passedAsArgument(MemberDecorator memberDecorator, ExpressionResult argument)
    {
        ValueSet value = argument.getValue();

        if (value instanceof ReferenceValueSet)
        {
            ReferenceValueSet enumerationValue = (ReferenceValueSet) value;
            enumerationValue.setProperty(NEXT_ELEMENT_INVOKED_PROPERTY_NAME, null);
        }
    }

    /**
     * Forks the states around hasMoreElements when the enumeration is linked to a collection in
     * the current states, and otherwise gives null. The call's own value stays any value.
     */
    private ExpressionResult processHasMoreElements(
        VariableStates variableStates,
        MethodInvocation node,
        ExpressionResult expression,
        ExpressionResult[] arguments)
    {
        ReferenceValueSet enumerationValue = (ReferenceValueSet) expression.getValue();

        PseudoVariable collectionVariable = getCollectionVariable(enumerationValue);

        if (variableStates.hasValueFor(collectionVariable))
        {
            // There is a collection associated with this enumeration.
            ReferenceValueSet collectionValue =
                (ReferenceValueSet) collectionVariable.getValue(variableStates);
            PseudoVariable sizeVariable = CollectionHelper.getCollectionSizeVariable(collectionValue);
            IntegerValueSet sizeValue = (IntegerValueSet) sizeVariable.getValue(variableStates);
            VariableStates trueStates;
            VariableStates falseStates;

            // On the true fork, the collection has more than zero members.
            trueStates = new VariableStates(variableStates);
            sizeVariable.setValue(trueStates, sizeValue.greaterThan(0L));

            /* On the false fork, we may conclude that the collection has exactly zero
             * members only if the nextElement method has not been invoked.
             */

            boolean nextElementInvoked = ((Boolean) enumerationValue.getProperty(NEXT_ELEMENT_INVOKED_PROPERTY_NAME, Boolean.TRUE)).booleanValue();

            if (!nextElementInvoked)
            {
                falseStates = new VariableStates(variableStates);
                sizeVariable.setValue(falseStates, IntegerValueSet.forInt(0));
            }
            else
            {
                falseStates = variableStates;
            }

            return new ConditionResult(null, BooleanValueSet.ANY_VALUE, trueStates, falseStates);
        }
        else
        {
            return null;
        }
    }

    /**
     * Marks the enumeration as possibly advanced; the returned element itself is not modelled.
     */
    private ExpressionResult processNextElement(
        MethodInvocation node,
        ExpressionResult expression,
        ExpressionResult[] arguments)
    {
        ReferenceValueSet enumerationValue = (ReferenceValueSet) expression.getValue();

        enumerationValue.setProperty(NEXT_ELEMENT_INVOKED_PROPERTY_NAME, null);
        return null;
    }
}
