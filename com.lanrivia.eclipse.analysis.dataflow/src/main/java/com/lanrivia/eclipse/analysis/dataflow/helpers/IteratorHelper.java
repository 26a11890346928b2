/*
 * Models java.util.Iterator calls for the dataflow analysis by tying each iterator's reference
 * value to a "collection" pseudo-variable and a flag saying whether next may have run.
 * createCollectionVariable sets up both, and process routes non-static, argument-free hasNext,
 * next and remove calls to handlers. hasNext splits the current states on the collection's size
 * pseudo-variable from CollectionHelper. remove and passedAsArgument clear the flag so that later
 * hasNext checks stop treating the iterator as fresh.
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

public class IteratorHelper extends MemberDecoratorHelper
{
	private final static String COLLECTION_VARIABLE_NAME = "collection";
	/**
	 * Property key on the iterator value: FALSE means next has not been called since the flag was
	 * set up, and null (set by remove and passedAsArgument) drops that knowledge.
	 */
	private final static String NEXT_INVOKED_PROPERTY_NAME = "enumerationHelper.nextInvoked";
	
	/**
	 * Returns null for a non-reference value, and also when no collection pseudo-variable has been
	 * defined on the iterator yet.
	 */
	public static PseudoVariable getCollectionVariable(ValueSet iterator)
	{
		if (iterator instanceof ReferenceValueSet)
		{
			ReferenceValueSet iteratorValue = (ReferenceValueSet) iterator;
			return (PseudoVariable) iteratorValue.getPseudoVariable(COLLECTION_VARIABLE_NAME);
		}
		return null;
	}
	
	/**
	 * Resets the flag to FALSE on every call, even when the pseudo-variable already exists. It
	 * defines the pseudo-variable only once per iterator value, so later calls return the same
	 * one.
	 */
	public static PseudoVariable createCollectionVariable(ValueSet iterator,
	                                               ITypeBinding collectionType)
	{
		if (iterator instanceof ReferenceValueSet)
		{
			ReferenceValueSet iteratorValue = (ReferenceValueSet) iterator;
			iteratorValue.setProperty(NEXT_INVOKED_PROPERTY_NAME, Boolean.FALSE);
      PseudoVariable collectionVariable = iteratorValue.getPseudoVariable(COLLECTION_VARIABLE_NAME);
			if (collectionVariable == null)
			{
				collectionVariable = new PseudoVariable(new NullAccessor(collectionType, COLLECTION_VARIABLE_NAME), iteratorValue);
				iteratorValue.definePseudoVariable(COLLECTION_VARIABLE_NAME, collectionVariable);					
			}
			return collectionVariable;
		}
		return null;
	}

	/**
	 * Returns null when the binding is unresolved, the method is not declared on Iterator or a
	 * subtype, it is static, or it takes arguments.
	 */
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

		ITypeBinding methodClass = methodBinding.getDeclaringClass();
		if (!ITypeBindingUtilities.isTypeOrSubtype(methodClass, "java.util", "Iterator"))
		{
			return null;
		}
		
		String methodName = methodBinding.getName();
		int argumentCount = arguments.length;
		try
		{
			if (Modifier.isStatic(methodBinding.getModifiers()))
			{
				return null;
			}
			
			if (argumentCount != 0)
			{
				return null;
			}
			
			if (methodName.equals("hasNext"))
			{
				return processHasNext(memberDecorator.getCurrentStates(), node, expression, arguments);
			}
			else if (methodName.equals("next"))
			{
				return processNext(node, expression, arguments);
			}
			else if (methodName.equals("remove"))
			{
				return processRemove(node, expression, arguments);
			}
			else
			{
				return null;
			}
		}
		catch(Throwable t)
		{
			// Any failure inside a handler, such as a cast of a non-reference value, yields null
			// instead of stopping the analysis.
			return null;
		}
	}

	/**
	 * This method is called when a value is passed to a method
	 */
	public void passedAsArgument(MemberDecorator memberDecorator,
	                             ExpressionResult argument)
	{		
		// Once an iterator value is handed to another method, next may have been called there, so
		// the flag is cleared.
		ValueSet value = argument.getValue();
		if (value instanceof ReferenceValueSet)
		{
			ReferenceValueSet iteratorValue = (ReferenceValueSet) value;
			iteratorValue.setProperty(NEXT_INVOKED_PROPERTY_NAME, null);				
		}
	}
	
	private ExpressionResult processHasNext(VariableStates variableStates,
	                                        MethodInvocation node,
                                          ExpressionResult expression,
                                          ExpressionResult[] arguments)
	{
		ReferenceValueSet iteratorValue = (ReferenceValueSet) expression.getValue();
		PseudoVariable collectionVariable = getCollectionVariable(iteratorValue);
		// Acts only when the current states hold a value for the iterator's collection; otherwise
		// it returns null.
		if (variableStates.hasValueFor(collectionVariable))
		{
			ReferenceValueSet collectionValue = (ReferenceValueSet) collectionVariable.getValue(variableStates);
			PseudoVariable sizeVariable = CollectionHelper.getCollectionSizeVariable(collectionValue);
			IntegerValueSet sizeValue = (IntegerValueSet) sizeVariable.getValue(variableStates);

			// The true branch works on a copy of the states, with the size narrowed by
			// greaterThan(0L).
			VariableStates trueState = new VariableStates(variableStates);
			sizeVariable.setValue(trueState, sizeValue.greaterThan(0L));
			
			VariableStates falseState;
			// The flag is read with TRUE as the default. A false hasNext on a fresh iterator (flag
			// FALSE) means the collection is empty, so the size is pinned to 0. Otherwise the
			// false branch reuses the incoming states unchanged. Example: just after
			// createCollectionVariable a false hasNext sets size to 0, but after remove has
			// cleared the flag nothing is learned.
			if (((Boolean) iteratorValue.getProperty(NEXT_INVOKED_PROPERTY_NAME, Boolean.TRUE)).booleanValue())
			{
				falseState = variableStates;
			}
			else
			{
				falseState = new VariableStates(variableStates);
				sizeVariable.setValue(falseState, IntegerValueSet.forInt(0));
			}
			
			// The outcome itself stays ANY_VALUE; only the two branch states carry information.
			return new ConditionResult(null, BooleanValueSet.ANY_VALUE, trueState, falseState);
		}
		else
		{
			return null;
		}
	}
	
	private ExpressionResult processNext(MethodInvocation node,
	                                     ExpressionResult expression,
                                       ExpressionResult[] arguments)
	{
		return null;
	}

	private ExpressionResult processRemove(MethodInvocation node,
                                         ExpressionResult expression,
                                         ExpressionResult[] arguments)
	{
		ReferenceValueSet iteratorValue = (ReferenceValueSet) expression.getValue();
		iteratorValue.setProperty(NEXT_INVOKED_PROPERTY_NAME, null);				
		return null;
	}

}
