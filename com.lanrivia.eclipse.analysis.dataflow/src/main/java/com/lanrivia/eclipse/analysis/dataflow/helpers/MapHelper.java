/*
 * MapHelper models java.util.Map creation and instance calls for the dataflow analysis by
 * attaching pseudo-variables to a map's ReferenceValueSet. Each map gets one "size" variable
 * holding a non-negative int range, plus one entry variable for each single known String key that
 * has been used. The constructor handler gives new maps a size of 0. The invocation handler routes
 * each call by name and arity to a process* method, which reads or narrows these variables in the
 * current VariableStates. Size and entry variables are defined lazily on first use and are bound
 * to the map type's size(), get and put methods through MethodBasedAccessor. A null result leaves
 * the call unhandled.
 */
package com.lanrivia.eclipse.analysis.dataflow.helpers;

import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.eclipse.analysis.dataflow.decorator.MemberDecorator;
import com.lanrivia.eclipse.analysis.dataflow.decorator.MemberDecoratorHelper;
import com.lanrivia.eclipse.analysis.dataflow.stack.ConditionResult;
import com.lanrivia.eclipse.analysis.dataflow.stack.ExpressionResult;
import com.lanrivia.eclipse.analysis.dataflow.state.VariableStates;
import com.lanrivia.eclipse.analysis.dataflow.values.BooleanValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.IncompatibleTypesException;
import com.lanrivia.eclipse.analysis.dataflow.values.IntegerValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.NumericValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ReferenceValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.StringValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ValueSetFactory;
import com.lanrivia.eclipse.analysis.dataflow.variables.ConstrainedPseudoVariable;
import com.lanrivia.eclipse.analysis.dataflow.variables.MethodBasedAccessor;
import com.lanrivia.eclipse.analysis.dataflow.variables.PseudoVariable;
import com.lanrivia.eclipse.analysis.dataflow.variables.Variable;
import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;
import com.lanrivia.eclipse.analysis.expression.model.LiteralExpression;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;
import com.lanrivia.eclipse.debug.Tracer;

import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Modifier;

public class MapHelper extends MemberDecoratorHelper
{
	/**
	 * Pseudo-variable name under which a map's element count is stored. It is shared by
	 * initializeMap and getMapSizeVariable, so both must use it for the size to be found again.
	 */
	private static final String SIZE_VARIABLE_NAME = "size"; //$NON-NLS-1$
	/**
	 * Prefix for entry pseudo-variable names. The key "a" becomes "entry:a", and
	 * getMapEntryVariables finds all entries by this prefix.
	 */
	private static final String ENTRY_VARIABLE_PREFIX = "entry:"; //$NON-NLS-1$

	/**
	 * Collects every entry pseudo-variable already defined on the map value, in the order the
	 * names are returned by the prefix lookup. It returns an empty array when no key has been
	 * modelled yet.
	 */
	public static PseudoVariable[] getMapEntryVariables(ReferenceValueSet mapValue)
	{
		String[] variableNames = mapValue.getPseudoVariableNamesWithPrefix(ENTRY_VARIABLE_PREFIX);
		int variableCount = variableNames.length;
		PseudoVariable[] variables = new PseudoVariable[variableCount];
		for (int i = 0; i < variableCount; i++)
		{
			variables[i] = mapValue.getPseudoVariable(variableNames[i]);
		}
		return variables;
	}

	/**
	 * Models map construction. Non-Map types and constructors that copy from another map return
	 * null, so other helpers or default handling apply.
	 */
	@Override
	public ExpressionResult process(
				MemberDecorator memberDecorator,
				ClassInstanceCreation node,
				ExpressionResult expression, ExpressionResult[] arguments)
	{
		ITypeBinding resultType = node.resolveTypeBinding();

		// Check that this class is java.util.Map or one of its subtypes
		if (!ITypeBindingUtilities.isTypeOrSubtype(resultType, "java.util", "Map")) return null; //$NON-NLS-1$ //$NON-NLS-2$

		// Any Map subtype built with no arguments is known to start empty, so its size is set to
		// exactly 0.
		if (arguments.length == 0) {
			// Handle new Map()
			ReferenceValueSet result = (ReferenceValueSet)ValueSetFactory.createNonNullValue(resultType);
			initializeMap(
					memberDecorator.getCurrentStates(),
					ASTNodeUtilities.findSupertype(resultType, "java.util.Map"), //$NON-NLS-1$
					result,
					IntegerValueSet.forInt(0));
			return new ExpressionResult(null, result);
		}

		// Only these hash-based types are matched. A constructor qualifies when its first
		// parameter is int, so both HashMap(16) and HashMap(16, 0.75f) start with size 0, while
		// HashMap(otherMap) falls through to null.
		if (ITypeBindingUtilities.isType(resultType, "java.util", "HashMap") || //$NON-NLS-1$ //$NON-NLS-2$
				ITypeBindingUtilities.isType(resultType, "java.util", "Hashtable") || //$NON-NLS-1$ //$NON-NLS-2$
				ITypeBindingUtilities.isType(resultType, "java.util", "IdentityHashMap") || //$NON-NLS-1$ //$NON-NLS-2$
				ITypeBindingUtilities.isType(resultType, "java.util", "LinkedHashMap") || //$NON-NLS-1$ //$NON-NLS-2$
				ITypeBindingUtilities.isType(resultType, "java.util", "WeakHashMap") || //$NON-NLS-1$ //$NON-NLS-2$
				ITypeBindingUtilities.isType(resultType, "java.util.concurrent", "ConcurrentHashMap")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			// Handle HashMap(int), Hashtable(int), IdentityHashMap(int), LinkedHashMap(int), WeakHashMap(int),
			// ConcurrentHashMap(int)
			ITypeBinding argumentType = node.resolveConstructorBinding().getParameterTypes()[0];
			if (ITypeBindingUtilities.isInt(argumentType)) {
				ReferenceValueSet result = (ReferenceValueSet)ValueSetFactory.createNonNullValue(resultType);
				initializeMap(
						memberDecorator.getCurrentStates(),
						ASTNodeUtilities.findSupertype(resultType, "java.util.Map"), //$NON-NLS-1$
						result,
						IntegerValueSet.forInt(0));
				return new ExpressionResult(null, result);
			}
		}

	   // Constructors that were not recognised are left unhandled.
	   return null;
	}

	@Override
	public ExpressionResult process(
				MemberDecorator memberDecorator,
				MethodInvocation node,
				ExpressionResult expression, ExpressionResult[] arguments)
	{
		// Without a resolved binding neither the declaring type nor the method can be checked, so
		// the call is not modelled.
		IMethodBinding methodBinding = node.resolveMethodBinding();
		if (methodBinding == null) return null;

		// Check that this class is java.util.Map or one of its subtypes
		if (!ITypeBindingUtilities.isTypeOrSubtype(methodBinding.getDeclaringClass(), "java.util", "Map")) return null; //$NON-NLS-1$ //$NON-NLS-2$

		String methodName = methodBinding.getName();
		int argumentCount = arguments.length;

		// The casts to IntegerValueSet, lazy variable creation and getMapEntryVariable's
		// IllegalArgumentException can all throw here. Catching Throwable turns any such failure
		// into an unhandled call rather than aborting the analysis.
		try {
			// Static methods declared on Map subtypes have no receiver map, so they are skipped
			// before the name checks. Every branch also requires an exact argument count, so
			// overloads such as remove(key, value) return null.
			if (Modifier.isStatic(methodBinding.getModifiers())) {
				return null;

			} else if (methodName.equals("clear") && argumentCount == 0) { //$NON-NLS-1$
				return processClear(memberDecorator.getCurrentStates(), node, expression);

			} else if (methodName.equals("containsKey") && argumentCount == 1) { //$NON-NLS-1$
				return processContainsKey(memberDecorator.getCurrentStates(), node, expression, arguments);

			} else if (methodName.equals("containsValue") && argumentCount == 1) { //$NON-NLS-1$
				return processContainsValue(memberDecorator.getCurrentStates(), node, expression, arguments);

			} else if (methodName.equals("entrySet") && argumentCount == 0) { //$NON-NLS-1$
				return processEntrySet(memberDecorator.getCurrentStates(), node, expression);

			} else if (methodName.equals("get") && argumentCount == 1) { //$NON-NLS-1$
				return processGet(memberDecorator.getCurrentStates(), node, expression, arguments);

			} else if (methodName.equals("isEmpty") && argumentCount == 0) { //$NON-NLS-1$
				return processIsEmpty(memberDecorator.getCurrentStates(), node, expression);

			} else if (methodName.equals("keySet") && argumentCount == 0) { //$NON-NLS-1$
				return processKeySet(memberDecorator.getCurrentStates(), node, expression);

			} else if (methodName.equals("put") && argumentCount == 2) { //$NON-NLS-1$
				return processPut(memberDecorator.getCurrentStates(), node, expression, arguments);

			} else if (methodName.equals("putAll") && argumentCount == 1) { //$NON-NLS-1$
				return processPutAll(memberDecorator.getCurrentStates(), node, expression, arguments);

			} else if (methodName.equals("remove") && argumentCount == 1) { //$NON-NLS-1$
				return processRemove(memberDecorator.getCurrentStates(), node, expression, arguments);

			} else if (methodName.equals("size") && argumentCount == 0) { //$NON-NLS-1$
				return processSize(memberDecorator.getCurrentStates(), node, expression);

			} else if (methodName.equals("values") && argumentCount == 0) { //$NON-NLS-1$
				return processValues(memberDecorator.getCurrentStates(), node, expression);

			}
		} catch (Throwable e) {
			// Any failure while modelling the call leaves it unhandled
		}
		return null;
	}

	/**
	 * clear() is void, so the result is null. Its only effect is forcing the size variable to
	 * exactly 0 in the current states.
	 */
	private ExpressionResult processClear(
				VariableStates variableStates,
				MethodInvocation node,
				ExpressionResult expression)
	{
		PseudoVariable sizeVariable = getMapSizeVariable(expression);
		sizeVariable.setValue(variableStates, IntegerValueSet.forInt(0));
		return null;
	}

	private ExpressionResult processContainsKey(
				VariableStates variableStates,
				MethodInvocation node,
				ExpressionResult expression,
				ExpressionResult[] arguments)
	{
		// Returns ANY when an entry variable is available for the key, as its presence is not known.
		// Otherwise the call is unhandled.
		PseudoVariable entryVariable = getMapEntryVariable(expression, arguments[0]);
		// Looking up the entry also defines its pseudo-variable on the map if it did not exist, so
		// containsKey leaves the map with an entry for that key.
		if (entryVariable != null) {
			return new ExpressionResult(null, BooleanValueSet.ANY_VALUE);
		}
		return null;
	}

	/**
	 * containsValue is not modelled and is always left unhandled.
	 */
	private ExpressionResult processContainsValue(
				VariableStates variableStates,
				MethodInvocation node,
				ExpressionResult expression,
				ExpressionResult[] arguments)
	{
		return null;
	}

	/**
	 * Returns a fresh non-null value of the call's resolved type. It has no link to the map's size
	 * or entry variables.
	 */
	private ExpressionResult processEntrySet(
				VariableStates variableStates,
				MethodInvocation node,
				ExpressionResult expression)
	{
		return new ExpressionResult(null, ValueSetFactory.createNonNullValue(node.resolveTypeBinding()));
	}

	/**
	 * For a single known String key, returns the entry variable together with its current value,
	 * so the result is tied to that map slot. Any other key leaves get unhandled.
	 */
	private ExpressionResult processGet(
				VariableStates variableStates,
				MethodInvocation node,
				ExpressionResult expression,
				ExpressionResult[] arguments)
	{
		Variable entryVariable = getMapEntryVariable(expression, arguments[0]);
		if (entryVariable != null) {
			return new ExpressionResult(entryVariable, entryVariable.getValue(variableStates));
		}
		return null;
	}

	/**
	 * Derives the boolean from the size range. With size 3..5, 0 is excluded, giving FALSE. With
	 * exactly {0}, the result is TRUE. With 0..5, the result is ANY.
	 */
	private ExpressionResult processIsEmpty(
				VariableStates variableStates,
				MethodInvocation node,
				ExpressionResult expression)
	{
		PseudoVariable sizeVariable = getMapSizeVariable(expression);
		IntegerValueSet size = (IntegerValueSet)sizeVariable.getValue(variableStates);

		BooleanValueSet resultValue;
		if (!size.contains(0L)) {
			resultValue = BooleanValueSet.FALSE_VALUE;
		} else if (size.isSingleton()) {
			resultValue = BooleanValueSet.TRUE_VALUE;
		} else {
			resultValue = BooleanValueSet.ANY_VALUE;
		}

		// Each branch gets its own copy of the states so the two outcomes can be narrowed
		// separately. On the true branch the size is 0; on the false branch it becomes size ≥ 1,
		// for example 0..5 becomes 1..5. The incoming states stay untouched.
		VariableStates trueStates = new VariableStates(variableStates);
		sizeVariable.setValue(trueStates, IntegerValueSet.forInt(0));
		VariableStates falseStates = new VariableStates(variableStates);
		sizeVariable.setValue(falseStates, size.greaterThanOrEqual(1L));

		return new ConditionResult(null, resultValue, trueStates, falseStates);
	}

	private ExpressionResult processKeySet(
				VariableStates variableStates,
				MethodInvocation node,
				ExpressionResult expression)
	{
		return new ExpressionResult(null, ValueSetFactory.createNonNullValue(node.resolveTypeBinding()));
	}

	/**
	 * Updates the size before looking up the entry, so the size changes even when the key is
	 * unknown and the call returns null.
	 */
	private ExpressionResult processPut(
				VariableStates variableStates,
				MethodInvocation node,
				ExpressionResult expression,
				ExpressionResult[] arguments)
	{
		PseudoVariable sizeVariable = getMapSizeVariable(expression);

		NumericValueSet newSize;
		IntegerValueSet oldSize = (IntegerValueSet)sizeVariable.getValue(variableStates);
		// The size grows by 0 or 1 because put may replace an existing key.
		newSize = oldSize.plus(new IntegerValueSet(IntegerValueSet.TYPE_INT, 0L, 1L));
		sizeVariable.setValue(variableStates, newSize);

		PseudoVariable entryVariable = getMapEntryVariable(expression, arguments[0]);
		if (entryVariable != null) {
			// The old value is read before the overwrite because it is what put returns.
			ValueSet previousValue = entryVariable.getValue(variableStates);
			entryVariable.setValue(variableStates, arguments[1].getValue());
			return new ExpressionResult(null, previousValue);
		}
		return null;
	}

	/**
	 * putAll can add anywhere from 0 up to the argument map's largest possible size. For example,
	 * an old size of 1..2 and an argument size of 0..3 give 1..5.
	 */
	private ExpressionResult processPutAll(
				VariableStates variableStates,
				MethodInvocation node,
				ExpressionResult expression,
				ExpressionResult[] arguments)
	{
		PseudoVariable sizeVariable = getMapSizeVariable(expression);

		NumericValueSet newSize;
		// This may lazily define a size variable on the argument map as well.
		PseudoVariable argumentSizeVariable = getMapSizeVariable(arguments[0]);
		long maxValue = ((IntegerValueSet)argumentSizeVariable.getValue(variableStates)).getMaxValue();
		IntegerValueSet oldSize = (IntegerValueSet)sizeVariable.getValue(variableStates);
		newSize = oldSize.plus(new IntegerValueSet(IntegerValueSet.TYPE_INT, 0L, maxValue));
		sizeVariable.setValue(variableStates, newSize);
		return null;
	}

	/**
	 * Only a size whose minimum is above 0 is lowered. For example, 2..4 unions with its decrement
	 * 1..3 to give 1..4, because remove may or may not find the key. A range that includes 0 is
	 * left unchanged.
	 */
	private ExpressionResult processRemove(
				VariableStates variableStates,
				MethodInvocation node,
				ExpressionResult expression,
				ExpressionResult[] arguments)
	{
		PseudoVariable sizeVariable = getMapSizeVariable(expression);

		IntegerValueSet oldSize = (IntegerValueSet)sizeVariable.getValue(variableStates);
		long lowerBound = oldSize.getMinValue();
		if (lowerBound > 0) {
			try {
				sizeVariable.setValue(variableStates, oldSize.union(oldSize.decrement()));
			} catch (IncompatibleTypesException exception) {
				// If the union fails, the failure is traced and the size keeps its old value.
				Tracer.trace(
						"com.lanrivia.eclipse.analysis.dataflow/debug/incompleteInformation", //$NON-NLS-1$
						"Exception while processing Map.remove(Object)", //$NON-NLS-1$
						exception);
			}
		}
		return null;
	}

	/**
	 * When no size variable can be found, for example when the receiver is not a reference value
	 * or its type lacks size(), the result falls back to all non-negative ints with a null
	 * variable.
	 */
	private ExpressionResult processSize(
				VariableStates variableStates,
				MethodInvocation node,
				ExpressionResult expression)
	{
		PseudoVariable sizeVariable = getMapSizeVariable(expression);
		IntegerValueSet sizeValue;
		if (sizeVariable != null) {
			sizeValue = (IntegerValueSet)sizeVariable.getValue(variableStates);
		} else {
			sizeValue = IntegerValueSet.NON_NEGATIVE_INTS;
		}
		return new ExpressionResult(sizeVariable, sizeValue);
	}

	private ExpressionResult processValues(
				VariableStates variableStates,
				MethodInvocation node,
				ExpressionResult expression)
	{
		return new ExpressionResult(null, ValueSetFactory.createNonNullValue(node.resolveTypeBinding()));
	}

	/**
	 * Defines and immediately assigns the size variable of a freshly created map. The type passed
	 * in is the java.util.Map supertype of the constructed class. The variable is constrained to
	 * non-negative ints, and its accessor reads through size() with no arguments.
	 */
	private void initializeMap(
				VariableStates variableStates,
				ITypeBinding mapType,
				ReferenceValueSet mapValue,
				IntegerValueSet sizeValue)
	{
		IMethodBinding sizeMethod = ASTNodeUtilities.findMethod(
				mapType,
				"size()"); //$NON-NLS-1$
		// If size() cannot be found, the map is left without a size variable. getMapSizeVariable
		// will later try to define one from the value's own type.
		if (sizeMethod == null) {
			Tracer.trace(
					"com.lanrivia.eclipse.analysis.dataflow/debug/incompleteInformation", //$NON-NLS-1$
					new StringBuffer()
						.append("Invalid binding for java.util.Map: ") //$NON-NLS-1$
						.append(ASTNodeUtilities.getFullyQualifiedName(mapType))
						.toString());
			return;
		}

		MethodBasedAccessor sizeAccessor = new MethodBasedAccessor(sizeMethod, null);
		PseudoVariable sizeVariable = new ConstrainedPseudoVariable(
				IntegerValueSet.NON_NEGATIVE_INTS,
				sizeAccessor,
				mapValue);
		mapValue.definePseudoVariable(SIZE_VARIABLE_NAME, sizeVariable);
		sizeVariable.setValue(variableStates, sizeValue);
	}

	/**
	 * Returns the existing size variable or lazily defines one bound to size(). Unlike
	 * initializeMap, it assigns no initial value. It returns null for non-reference values or when
	 * size() is missing.
	 */
	private PseudoVariable getMapSizeVariable(ExpressionResult mapResult)
	{
		ValueSet collectionValue = mapResult.getValue();
		if (collectionValue instanceof ReferenceValueSet) {
			ReferenceValueSet mapValue = (ReferenceValueSet)collectionValue;
			PseudoVariable sizeVariable = mapValue.getPseudoVariable(SIZE_VARIABLE_NAME);
			if (sizeVariable == null) {
				// We have to define the size variable
				ITypeBinding mapType = mapValue.getType().getTypeBinding();
				IMethodBinding sizeMethod = ASTNodeUtilities.findMethod(
						mapType,
						"size()"); //$NON-NLS-1$
				if (sizeMethod == null) {
					Tracer.trace(
							"com.lanrivia.eclipse.analysis.dataflow/debug/incompleteInformation", //$NON-NLS-1$
							new StringBuffer()
								.append("Invalid binding for java.util.Map: ") //$NON-NLS-1$
								.append(ASTNodeUtilities.getFullyQualifiedName(mapType))
								.toString());
					return null;
				}

				MethodBasedAccessor sizeAccessor = new MethodBasedAccessor(sizeMethod, null);
				sizeVariable = new ConstrainedPseudoVariable(
						IntegerValueSet.NON_NEGATIVE_INTS,
						sizeAccessor,
						mapValue);
				mapValue.definePseudoVariable(SIZE_VARIABLE_NAME, sizeVariable);
			}
			return sizeVariable;
		}
		return null;
	}

	/**
	 * Entries are modelled only for String keys known to have exactly one value. A key that is
	 * exactly "a" maps to "entry:a". A key that may be "a" or "b", or any non-String key, yields
	 * null.
	 */
	private PseudoVariable getMapEntryVariable(ExpressionResult mapResult, ExpressionResult keyResult)
	{
		ValueSet argumentValue = keyResult.getValue();
		if (argumentValue instanceof StringValueSet) {
			StringValueSet keyValue = (StringValueSet)argumentValue;
			if (keyValue.hasOnlyKnownValues()) {
				String[] knownValues = keyValue.getKnownValues();
				if (knownValues.length == 1) {
					// Only a single known key is supported
					return getMapEntryVariable(mapResult, knownValues[0]);
				}
			}
		}
		return null;
	}

	/**
	 * Returns the entry variable for a literal key, defining it on first use with an accessor that
	 * reads through get(key) and writes through put(key, value).
	 */
	private PseudoVariable getMapEntryVariable(ExpressionResult mapResult, String keyName)
	{
		ValueSet collectionValue = mapResult.getValue();
		if (collectionValue instanceof ReferenceValueSet) {
			ReferenceValueSet mapValue = (ReferenceValueSet)collectionValue;
			String entryName = new StringBuffer().append(ENTRY_VARIABLE_PREFIX).append(keyName).toString();
			PseudoVariable entryVariable = mapValue.getPseudoVariable(entryName);
			if (entryVariable == null) {
				// We have to define the entry variable
				ITypeBinding mapType = mapValue.getType().getTypeBinding();
				IMethodBinding getMethod = ASTNodeUtilities.findMethod(
						mapType,
						"get(Qjava.lang.Object;)"); //$NON-NLS-1$
				IMethodBinding putMethod = ASTNodeUtilities.findMethod(
						mapType,
						"put(Qjava.lang.Object;,Qjava.lang.Object;)"); //$NON-NLS-1$
				// Unlike the size lookup, a missing get or put method throws instead of returning
				// null. The caller's catch in process then leaves the call unhandled.
				if (getMethod == null || putMethod == null) {
					throw new IllegalArgumentException(new StringBuffer()
							.append("Invalid binding for java.util.Map: ") //$NON-NLS-1$
							.append(mapType.getQualifiedName())
							.toString());
				}

				// The same literal key expression is passed as the argument to both get and put,
				// so reads and writes address the same map slot.
				ExecutableExpression keyNameExpression = LiteralExpression.forValue(keyName);
				ExecutableExpression[] expressions = new ExecutableExpression[] { keyNameExpression };

				// The second put argument (the value) is left empty
				MethodBasedAccessor entryAccessor = new MethodBasedAccessor(
						getMethod, expressions,
						putMethod, new ExecutableExpression[] { keyNameExpression, null });
				// Entry variables use a plain PseudoVariable with no value constraint, unlike the
				// size variable.
				entryVariable = new PseudoVariable(entryAccessor, mapValue);
				mapValue.definePseudoVariable(entryName, entryVariable);
			}
			return entryVariable;
		}
		return null;
	}
}
