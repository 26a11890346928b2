/*
 * Models java.util.Collection objects for the dataflow analysis by tracking each collection's size
 * as a pseudo variable on its reference value, kept within the non-negative integers. A
 * no-argument constructor of a java.util collection starts that size at zero. Method calls are
 * dispatched by name and argument count to handlers that read, narrow or widen the size in the
 * current variable states. The size lets contains and remove calls be reported false on an empty
 * collection, and lets isEmpty split the states into empty and non-empty forks. It is also handed
 * to enumerations and iterators so their helpers can refine it.
 */
package com.lanrivia.eclipse.analysis.dataflow.helpers;

import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.eclipse.analysis.dataflow.decorator.MemberDecorator;
import com.lanrivia.eclipse.analysis.dataflow.decorator.MemberDecoratorHelper;
import com.lanrivia.eclipse.analysis.dataflow.stack.ConditionResult;
import com.lanrivia.eclipse.analysis.dataflow.stack.ExpressionResult;
import com.lanrivia.eclipse.analysis.dataflow.state.VariableStates;
import com.lanrivia.eclipse.analysis.dataflow.values.BooleanValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.IntegerValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ReferenceValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ValueSetFactory;
import com.lanrivia.eclipse.analysis.dataflow.variables.ConstrainedPseudoVariable;
import com.lanrivia.eclipse.analysis.dataflow.variables.MethodBasedAccessor;
import com.lanrivia.eclipse.analysis.dataflow.variables.PseudoVariable;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;
import com.lanrivia.eclipse.debug.Tracer;

import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Modifier;

/**
 *	A helper for java.util.Collection.
 */
public class CollectionHelper extends MemberDecoratorHelper
{
    /**
     * Key under which the size pseudo variable is stored on a collection's reference value;
     * getCollectionSizeVariable and initializeCollection must use the same key so each finds the
     * variable the other defined.
     */
    private static final String SIZE_VARIABLE_NAME = "size";

    /**
     * Returns the size pseudo variable of a collection value, creating and caching it on first
     * use. Only reference values have one, and any other value set gives null. Later calls for the
     * same value return the cached variable, so every handler works on one shared size per
     * collection value.
     */
    public static PseudoVariable getCollectionSizeVariable(ValueSet collection)
    {
        if (collection instanceof ReferenceValueSet)
        {
            ReferenceValueSet collectionValue = (ReferenceValueSet) collection;

            PseudoVariable sizeVariable = collectionValue.getPseudoVariable(SIZE_VARIABLE_NAME);

            // First request for this collection: the variable is built from the size() method of
            // the value's static type, so it stands for what size() would return.
            if (sizeVariable == null)
            {
                ITypeBinding collectionType = collectionValue.getType().getTypeBinding();
                IMethodBinding sizeMethod = ASTNodeUtilities.findMethod(collectionType, "size()");

                // Without a size() binding the type information is incomplete: the problem is
                // traced and null is returned. Nothing is cached, so a later call tries again.
                if (sizeMethod == null)
                {
                    Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompleteInformation", new StringBuffer("Invalid binding for java.util.Collection: ").append(ASTNodeUtilities.getFullyQualifiedName(collectionType)).toString());
                    return null;
                }

                sizeVariable = new ConstrainedPseudoVariable(IntegerValueSet.NON_NEGATIVE_INTS, new MethodBasedAccessor(sizeMethod, null), collectionValue);
                collectionValue.definePseudoVariable(SIZE_VARIABLE_NAME, sizeVariable);
            }

            return sizeVariable;
        }
        else
        {
            return null;
        }
    }

    /**
     * Models creation of a collection. Only Collection subtypes declared directly in the java.util
     * package qualify; a class in java.util.concurrent fails the package-name test. Only the
     * no-argument constructor is modelled, because a copy or capacity argument gives no known
     * size. Example: new ArrayList() yields a non-null value whose size is exactly 0, while new
     * ArrayList(other) yields null.
     */
    public ExpressionResult process(MemberDecorator memberDecorator, ClassInstanceCreation node, ExpressionResult expression, ExpressionResult[] arguments)
    {
        ExpressionResult result;
        ITypeBinding resultType;

        resultType = node.resolveTypeBinding();

        if (resultType == null)
        {
            return null;
        }
        else if (ITypeBindingUtilities.isTypeOrSubtype(resultType, "java.util", "Collection") && resultType.getPackage().getName().equals("java.util"))
        {
            if (arguments.length == 0)
            {
                ReferenceValueSet result2 = (ReferenceValueSet) ValueSetFactory.createNonNullValue(resultType);
                // size() is looked up on the Collection supertype binding, and the zero size is
                // set in the current states so that later calls on this value see it.
                initializeCollection(memberDecorator.getCurrentStates(), ASTNodeUtilities.findSupertype(resultType, "java.util.Collection"), result2, IntegerValueSet.forInt(0));
                result = new ExpressionResult(null, result2);
            }
            else
            {
                result = null;
            }
        }
        else
        {
            result = null;
        }

        return result;
    }

    /**
     * Dispatches a call on a Collection subtype to the handler for its name and argument count.
     * Unresolved bindings, other declaring types, static methods and unlisted methods give null.
     * Vector-style names such as addElement, removeAllElements, removeElement and elements share
     * handlers with their Collection counterparts. Any exception from a handler, for example when
     * the receiver has no size variable, is caught here and also turns into null.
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
        else if (!ITypeBindingUtilities.isTypeOrSubtype(methodBinding.getDeclaringClass(), "java.util", "Collection"))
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
            else if (
                (methodName.equals("add") || methodName.equals("addElement"))
                    && (argumentCount >= 1))
            {
                return processAdd(memberDecorator.getCurrentStates(), node, expression, arguments);
            }
            else if (
                methodName.equals("addAll")
                    && (argumentCount >= 1))
            {
                return processAddAll(memberDecorator.getCurrentStates(), node, expression, arguments);
            }
            else if (
                (methodName.equals("clear") || methodName.equals("removeAllElements"))
                    && (argumentCount == 0))
            {
                return processClear(memberDecorator.getCurrentStates(), node, expression);
            }
            else if (
                methodName.equals("contains")
                    && (argumentCount == 1))
            {
                return processContains(memberDecorator.getCurrentStates(), node, expression, arguments);
            }
            else if (
                methodName.equals("containsAll") && (argumentCount == 1))
            {
                return processContainsAll(memberDecorator.getCurrentStates(), node, expression, arguments);
            }
            else if (methodName.equals("elements") && (argumentCount == 0))
            {
                return processElements(memberDecorator.getCurrentStates(), node, expression);
            }
            else if (methodName.equals("isEmpty") && (argumentCount == 0))
            {
                return processIsEmpty(memberDecorator.getCurrentStates(), node, expression);
            }
            else if (methodName.equals("iterator") && (argumentCount == 0))
            {
                return processIterator(memberDecorator.getCurrentStates(), node, expression);
            }
            else if (
                (methodName.equals("remove") || methodName.equals("removeElement"))
                    && (argumentCount == 1))
            {
                return processRemove(memberDecorator.getCurrentStates(), node, expression, arguments);
            }
            else if (
                methodName.equals("removeAll") && (argumentCount == 1))
            {
                return processRemoveAll(memberDecorator.getCurrentStates(), node, expression, arguments);
            }
            else if (
                methodName.equals("retainAll")
                    && (argumentCount == 1))
            {
                return processRetainAll(memberDecorator.getCurrentStates(), node, expression, arguments);
            }
            else if (methodName.equals("size") && (argumentCount == 0))
            {
                return processSize(memberDecorator.getCurrentStates(), node, expression);
            }
            else if (methodName.equals("toArray") && ((argumentCount == 0) || (argumentCount == 1)))
            {
                return processToArray(node, expression, arguments);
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
     * An add may or may not grow the collection, since a set ignores duplicates. The size is
     * therefore reset to the full non-negative range rather than incremented, and the call's own
     * boolean result is left unmodelled.
     */
    private ExpressionResult processAdd(VariableStates variableStates, MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments)
    {
        getCollectionSizeVariable(expression.getValue()).setValue(variableStates, IntegerValueSet.NON_NEGATIVE_INTS);
        return null;
    }

    /**
     * Same widening as processAdd: the number of elements added is unknown, so only the
     * non-negative constraint remains.
     */
    private ExpressionResult processAddAll(VariableStates variableStates, MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments)
    {
        getCollectionSizeVariable(expression.getValue()).setValue(variableStates, IntegerValueSet.NON_NEGATIVE_INTS);
        return null;
    }

    /**
     * After clear the size is known exactly. It becomes 0 in the current states, which lets a
     * later isEmpty or contains on the same value be decided.
     */
    private ExpressionResult processClear(VariableStates variableStates, MethodInvocation node, ExpressionResult expression)
    {
        ValueSet collection = expression.getValue();
        PseudoVariable sizeVariable = getCollectionSizeVariable(collection);
        sizeVariable.setValue(variableStates, IntegerValueSet.forInt(0));
        return null;
    }

    /**
     * Decides contains only when the size is exactly 0, meaning a singleton set holding 0, and
     * then gives false. Any other size, including the unknown range, gives null, and the states
     * are left unchanged.
     */
    private ExpressionResult processContains(VariableStates variableStates, MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments)
    {
        ValueSet collection = expression.getValue();
        PseudoVariable sizeVariable = getCollectionSizeVariable(collection);
        IntegerValueSet sizeValue = (IntegerValueSet) sizeVariable.getValue(variableStates);

        if (sizeValue.isSingleton() && sizeValue.contains(0L))
        {
            return new ExpressionResult(null, BooleanValueSet.FALSE_VALUE);
        }
        else
        {
            return null;
        }
    }

    /**
     * Uses the same test as processContains: false only when the receiver's size is known to be
     * exactly 0, otherwise null.
     */
    private ExpressionResult processContainsAll(VariableStates variableStates, MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments)
    {
        ValueSet collection = expression.getValue();
        PseudoVariable sizeVariable = getCollectionSizeVariable(collection);
        IntegerValueSet sizeValue = (IntegerValueSet) sizeVariable.getValue(variableStates);

        if (sizeValue.isSingleton() && sizeValue.contains(0L))
        {
            return new ExpressionResult(null, BooleanValueSet.FALSE_VALUE);
        }
        else
        {
            return null;
        }
    }

    /**
     * Models elements() by creating a non-null value of the method's return type. That value is
     * linked to the receiving collection through EnumerationHelper's collection pseudo variable,
     * set in the current states. hasMoreElements later reads this link to narrow the collection's
     * size on each fork.
     */
    private ExpressionResult processElements(VariableStates variableStates, MethodInvocation node, ExpressionResult expression)
    {
        ReferenceValueSet collection = (ReferenceValueSet) expression.getValue();
        ITypeBinding enumerationType = node.resolveMethodBinding().getReturnType();
        ReferenceValueSet enumeration = (ReferenceValueSet) ValueSetFactory.createNonNullValue(enumerationType);
        PseudoVariable collectionVariable = EnumerationHelper.createCollectionVariable(enumeration, collection.getType().getTypeBinding());
        collectionVariable.setValue(variableStates, collection);
        return new ExpressionResult(null, enumeration);
    }

    /**
     * Returns a condition result that decides the call where the size allows and always forks the
     * states. For size {0} the value is true, for a size that excludes 0 it is false, and for the
     * unknown non-negative range it is any value. The true fork pins the size to 0, and the false
     * fork narrows it with greaterThanOrEqual(1), so code under if (c.isEmpty()) sees an empty
     * collection.
     */
    private ExpressionResult processIsEmpty(VariableStates variableStates, MethodInvocation node, ExpressionResult expression)
    {
        ValueSet collection = expression.getValue();
        PseudoVariable sizeVariable = getCollectionSizeVariable(collection);
        IntegerValueSet size =
            (IntegerValueSet) sizeVariable.getValue(variableStates);
        BooleanValueSet resultValue;
        VariableStates trueStates;
        VariableStates falseStates;

        if (!size.contains(0L))
        {
            resultValue = BooleanValueSet.FALSE_VALUE;
        }
        else if (size.isSingleton())
        {
            resultValue = BooleanValueSet.TRUE_VALUE;
        }
        else
        {
            resultValue = BooleanValueSet.ANY_VALUE;
        }

        trueStates = new VariableStates(variableStates);
        sizeVariable.setValue(trueStates, IntegerValueSet.forInt(0));

        falseStates = new VariableStates(variableStates);
        sizeVariable.setValue(falseStates, size.greaterThanOrEqual(1L));

        return new ConditionResult(null, resultValue, trueStates, falseStates);
    }

    /**
     * Like processElements, but for iterator(): the new non-null iterator value is linked to the
     * collection through IteratorHelper's collection pseudo variable in the current states.
     */
    private ExpressionResult processIterator(VariableStates variableStates, MethodInvocation node, ExpressionResult expression)
    {
        ReferenceValueSet collection = (ReferenceValueSet) expression.getValue();
        ITypeBinding iteratorType = node.resolveMethodBinding().getReturnType();
        ReferenceValueSet iterator = (ReferenceValueSet) ValueSetFactory.createNonNullValue(iteratorType);
        PseudoVariable collectionVariable = IteratorHelper.createCollectionVariable(iterator, collection.getType().getTypeBinding());
        collectionVariable.setValue(variableStates, collection);
        return new ExpressionResult(null, iterator);
    }

    /**
     * Removing from a collection known to be empty gives false and leaves the states alone.
     * Otherwise the size is widened to all non-negative integers, because whether an element was
     * removed is unknown, and no result is given.
     */
    private ExpressionResult processRemove(VariableStates variableStates, MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments)
    {
        ValueSet collection = expression.getValue();
        PseudoVariable sizeVariable = getCollectionSizeVariable(collection);
        IntegerValueSet sizeValue = (IntegerValueSet) sizeVariable.getValue(variableStates);

        if (sizeValue.isSingleton() && sizeValue.contains(0L))
        {
            return new ExpressionResult(null, BooleanValueSet.FALSE_VALUE);
        }
        else
        {
            sizeVariable.setValue(variableStates, IntegerValueSet.NON_NEGATIVE_INTS);
            return null;
        }
    }

    /**
     * Same rule as processRemove: a known-empty receiver gives false with the states untouched,
     * and any other receiver loses its exact size.
     */
    private ExpressionResult processRemoveAll(VariableStates variableStates, MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments)
    {
        ValueSet collection = expression.getValue();
        PseudoVariable sizeVariable = getCollectionSizeVariable(collection);
        IntegerValueSet sizeValue = (IntegerValueSet) sizeVariable.getValue(variableStates);

        if (sizeValue.isSingleton() && sizeValue.contains(0L))
        {
            return new ExpressionResult(null, BooleanValueSet.FALSE_VALUE);
        }
        else
        {
            sizeVariable.setValue(variableStates, IntegerValueSet.NON_NEGATIVE_INTS);
            return null;
        }
    }

    /**
     * retainAll can drop any number of elements, so the size is widened to the non-negative range
     * and no result is given.
     */
    private ExpressionResult processRetainAll(VariableStates variableStates, MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments)
    {
        getCollectionSizeVariable(expression.getValue()).setValue(variableStates, IntegerValueSet.NON_NEGATIVE_INTS);
        return null;
    }

    /**
     * Reports the size variable together with its current value, so the result stays tied to the
     * collection's size rather than being a bare number. Example: right after new ArrayList(),
     * size() yields the variable with value {0}.
     */
    private ExpressionResult processSize(VariableStates variableStates, MethodInvocation node, ExpressionResult expression)
    {
        ValueSet collection = expression.getValue();
        PseudoVariable sizeVariable = getCollectionSizeVariable(collection);
        IntegerValueSet sizeValue;

        // A missing size variable, from a non-reference receiver or a type without a size()
        // binding, falls back to all non-negative integers with a null variable.
        if (sizeVariable != null)
        {
            sizeValue = (IntegerValueSet) sizeVariable.getValue(variableStates);
        }
        else
        {
            sizeValue = IntegerValueSet.NON_NEGATIVE_INTS;
        }

        return new ExpressionResult(sizeVariable, sizeValue);
    }

    /**
     * Only records that toArray returns a non-null value of its declared return type; the array's
     * contents and length are not modelled.
     */
    private ExpressionResult processToArray(MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments)
    {
        ITypeBinding returnType = node.resolveMethodBinding().getReturnType();
        return new ExpressionResult(null, ValueSetFactory.createNonNullValue(returnType));
    }

    /**
     * Unlike getCollectionSizeVariable, this always defines a new size variable under the shared
     * key and then gives it sizeValue in the given states. It serves freshly created objects.
     * collectionType is the Collection supertype, so that size() resolves on it.
     */
    private void initializeCollection(VariableStates variableStates, ITypeBinding collectionType, ReferenceValueSet collectionValue, IntegerValueSet sizeValue)
    {

        IMethodBinding sizeMethod = ASTNodeUtilities.findMethod(collectionType, "size()");

        if (sizeMethod == null)
        {
            Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompleteInformation", new StringBuffer("Invalid binding for java.util.Collection: ").append(ASTNodeUtilities.getFullyQualifiedName(collectionType)).toString());
            return;
        }

        PseudoVariable sizeVariable = new ConstrainedPseudoVariable(IntegerValueSet.NON_NEGATIVE_INTS, new MethodBasedAccessor(sizeMethod, null), collectionValue);
        collectionValue.definePseudoVariable(SIZE_VARIABLE_NAME, sizeVariable);

        sizeVariable.setValue(variableStates, sizeValue);
    }
}
