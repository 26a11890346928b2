/*
 * Models java.lang.String constructors and method calls for a dataflow analysis, working on
 * abstract value sets instead of concrete strings. Each of the two process overrides first checks
 * that the call belongs to String and then dispatches on the method's name, whether it is static,
 * and its argument count to a per-method handler. Where every input has known values, a handler
 * runs the real String method on every combination of them, within ValueSet.MAX_VALUE_COUNT.
 * Boolean tests (equals, startsWith, endsWith, matches) return ConditionResult objects that carry
 * separate true and false copies of the VariableStates, with the tested variables narrowed in each
 * copy. Facts that hold whatever the outcome, such as non-nullness or a minimum length, are
 * written straight into the current states taken from the MemberDecorator.
 */
package com.lanrivia.eclipse.analysis.dataflow.helpers;

import com.lanrivia.eclipse.analysis.dataflow.decorator.MemberDecorator;
import com.lanrivia.eclipse.analysis.dataflow.decorator.MemberDecoratorHelper;
import com.lanrivia.eclipse.analysis.dataflow.regex.CharacterClassExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.CharacterSequenceExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.ConcatenationExpression;
import com.lanrivia.eclipse.analysis.dataflow.regex.QuantifiedExpression;
import com.lanrivia.eclipse.analysis.dataflow.stack.ConditionResult;
import com.lanrivia.eclipse.analysis.dataflow.stack.ExpressionResult;
import com.lanrivia.eclipse.analysis.dataflow.state.VariableStates;
import com.lanrivia.eclipse.analysis.dataflow.state.VariableStatesPair;
import com.lanrivia.eclipse.analysis.dataflow.values.ArrayValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.BooleanValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.IncompatibleTypesException;
import com.lanrivia.eclipse.analysis.dataflow.values.IntegerValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ReferenceValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.StringValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ValueSetFactory;
import com.lanrivia.eclipse.analysis.dataflow.variables.Variable;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;
import com.lanrivia.eclipse.debug.Tracer;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Modifier;

/**
 * Handlers never keep state between calls: each reads its inputs from the ExpressionResult
 * arguments and from the VariableStates it is given, and builds new value sets or state copies for
 * its result.
 */
public class StringHelper extends MemberDecoratorHelper {
	/**
	 * Handles `new String(...)`. With no arguments the result is exactly the empty string. With
	 * one String argument the result is that argument narrowed to non-null, and it keeps the
	 * argument's variable. Any other argument list gives an unconstrained non-null String.
	 */
	@Override
	public ExpressionResult process(MemberDecorator memberDecorator, ClassInstanceCreation node, ExpressionResult expression, ExpressionResult[] arguments) {
		/* Check if the return type is a String. */
		ITypeBinding resultType = node.resolveTypeBinding();
		// Constructors that build anything other than a String are not modelled here, so null is
		// returned for them.
		if (!ITypeBindingUtilities.isString(resultType)) {
			return null;
		}

		int argumentCount = arguments.length;
		if (argumentCount == 0) {
			/* The result is an empty String. */
			StringValueSet result = (StringValueSet)ValueSetFactory.createNonNullValue(resultType);
			// Clearing the unknown flag makes "" the only possible value, rather than one known
			// value among unknown others, so later handlers that need hasOnlyKnownValues can
			// compute exact results from it.
			result.addKnownValue("");
			result.setHasUnknownValues(false);
			return new ExpressionResult(null, result);
		}

		/* Check the first argument. */
		ITypeBinding argumentType = ((Expression)node.arguments().get(0)).resolveTypeBinding();
		// The copy constructor is recognised only when there is exactly one argument and that
		// argument's static type is String; every other shape goes to the generic result at the
		// end of the method.
		if (ITypeBindingUtilities.isString(argumentType) && (argumentCount == 1)) {
			// A String-typed argument whose value set is not a reference set means the analysis
			// state is inconsistent. The Throwable passed to the tracer records the stack at this
			// point, and then the constructor is left unmodelled.
			if (!(arguments[0].getValue() instanceof ReferenceValueSet)) {
				Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes",
						"Inconsistent invocation of " + node + " with argument of " + arguments[0].getValue(),
						new Throwable());
				return null;
			}
			// new String((String) null) throws, so once the constructor has completed the argument
			// must have been non-null. The narrowed value is stored back into the argument's
			// variable in the current states, so code after this expression sees the argument as
			// non-null too.
			ReferenceValueSet argumentValue = ((ReferenceValueSet)arguments[0].getValue()).notNull();
			Variable argumentVariable = arguments[0].getVariable();
			if (argumentVariable != null) argumentVariable.setValue(memberDecorator.getCurrentStates(), argumentValue);

			/* The result is the same as the argument. */
			return new ExpressionResult(argumentVariable, argumentValue);
		}

		/* TODO Cases not yet handled: char[]. */
		return new ExpressionResult(null, ValueSetFactory.createNonNullValue(node.resolveTypeBinding()));
	}

	/**
	 * Handles calls whose resolved method is declared by String. Overloads that share a name are
	 * told apart only by argument count, so a handler with the same count can still see
	 * differently typed arguments; processIndexOf1, for example, computes values only when its
	 * argument is an IntegerValueSet, which is the indexOf(int) form.
	 */
	@Override
	public ExpressionResult process(MemberDecorator memberDecorator, MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		IMethodBinding methodBinding = node.resolveMethodBinding();
		// The binding is null when the call cannot be resolved, and then nothing is known about
		// the target method.
		if (methodBinding == null) return null;
		ITypeBinding declaringType = methodBinding.getDeclaringClass();
		if (!ITypeBindingUtilities.isString(declaringType)) return null;

		String methodName = methodBinding.getName();
		// The argument count comes from the evaluated argument results, which line up with the
		// invocation's arguments.
		int argumentCount = arguments.length;
		// Many handlers cast value sets without checking them and call real String methods on
		// concrete values (charAt, substring, startsWith with an offset), and these can throw for
		// indices that are out of range. The catch below turns any such throwable into a null
		// result, so a single bad combination cannot abort the analysis.
		try {
			// Static methods (copyValueOf, format, valueOf) have no receiver, so their handlers
			// take only the String type binding and the arguments. Instance methods also take the
			// receiver's result, passed in as expression.
			if (Modifier.isStatic(methodBinding.getModifiers())) {
				// copyValueOf exists with one argument (the whole char array) and with three
				// (array, offset, count); other counts are not matched.
				if (methodName.equals("copyValueOf") && ((argumentCount == 1) || (argumentCount == 3))) {
					return processCopyValueOf(declaringType, arguments);
				} else if (methodName.equals("format")) {
					return processFormat(declaringType, arguments);
				} else if (methodName.equals("valueOf") && (argumentCount == 1)) {
					return processValueOf(declaringType, arguments);
				}
			} else {
				if (methodName.equals("charAt") && (argumentCount == 1)) {
					// Handlers that narrow variables as a side effect, or that build true and
					// false branch states, also receive the current states. Purely value-computing
					// handlers do not.
					return processCharAt(memberDecorator.getCurrentStates(), node, expression, arguments);
				} else if (methodName.equals("codePointAt") && (argumentCount == 1)) {
					return processCodePointAt(node, expression, arguments);
				} else if (methodName.equals("codePointBefore") && (argumentCount == 1)) {
					return processCodePointBefore(node, expression, arguments);
				} else if (methodName.equals("codePointCount") && (argumentCount == 2)) {
					return processCodePointCount(node, expression, arguments);
				} else if (methodName.equals("compareTo") && (argumentCount == 1)) {
					return processCompareTo(node, expression, arguments);
				} else if (methodName.equals("compareToIgnoreCase") && (argumentCount == 1)) {
					return processCompareToIgnoreCase(node, expression, arguments);
				} else if (methodName.equals("concat") && (argumentCount == 1)) {
					return processConcat(memberDecorator.getCurrentStates(), node, expression, arguments);
				} else if (methodName.equals("contains") && (argumentCount == 1)) {
					return processContains(node, expression, arguments);
				} else if (methodName.equals("contentEquals") && (argumentCount == 1)) {
					return processContentEquals(node, expression, arguments);
				} else if (methodName.equals("endsWith") && (argumentCount == 1)) {
					return processEndsWith(memberDecorator.getCurrentStates(), node, expression, arguments);
				} else if (methodName.equals("equals") && (argumentCount == 1)) {
					return processEquals(memberDecorator.getCurrentStates(), node, expression, arguments);
				} else if (methodName.equals("equalsIgnoreCase") && (argumentCount == 1)) {
					return processEqualsIgnoreCase(node, expression, arguments);
				} else if (methodName.equals("getBytes") && (argumentCount == 0)) {
					return processGetBytes0(node, expression, arguments);
				} else if (methodName.equals("getBytes") && (argumentCount == 1)) {
					return processGetBytes1(node, expression, arguments);
				} else if (methodName.equals("getBytes") && (argumentCount == 4)) {
					return processGetBytes4(node, expression, arguments);
				} else if (methodName.equals("getChars") && (argumentCount == 2)) {
					return processGetChars2(node, expression, arguments);
				} else if (methodName.equals("getChars") && (argumentCount == 4)) {
					return processGetChars4(node, expression, arguments);
				} else if (methodName.equals("hashCode") && (argumentCount == 0)) {
					return processHashCode(node, expression, arguments);
				} else if (methodName.equals("indexOf") && (argumentCount == 1)) {
					return processIndexOf1(node, expression, arguments);
				} else if (methodName.equals("indexOf") && (argumentCount == 2)) {
					return processIndexOf2(node, expression, arguments);
				} else if (methodName.equals("intern") && (argumentCount == 0)) {
					return processIntern(node, expression);
				} else if (methodName.equals("lastIndexOf") && (argumentCount == 1)) {
					return processLastIndexOf1(node, expression, arguments);
				} else if (methodName.equals("lastIndexOf") && (argumentCount == 2)) {
					return processLastIndexOf2(node, expression, arguments);
				} else if (methodName.equals("length") && (argumentCount == 0)) {
					return processLength(memberDecorator.getCurrentStates(), node, expression, arguments);
				} else if (methodName.equals("matches") && (argumentCount == 1)) {
					return processMatches(memberDecorator.getCurrentStates(), node, expression, arguments);
				} else if (methodName.equals("offsetByCodePoints") && (argumentCount == 2)) {
					return processOffsetByCodePoints(memberDecorator.getCurrentStates(), node, expression, arguments);
				} else if (methodName.equals("regionMatches") && ((argumentCount == 4) || (argumentCount == 5))) {
					return processRegionMatches(node, expression, arguments);
				} else if (methodName.equals("replace") && (argumentCount == 2)) {
					return processReplace(node, expression, arguments);
				} else if (methodName.equals("replaceAll") && (argumentCount == 2)) {
					return processReplaceAll(node, expression, arguments);
				} else if (methodName.equals("replaceFirst") && (argumentCount == 2)) {
					return processReplaceFirst(node, expression, arguments);
				} else if (methodName.equals("split") && ((argumentCount == 1) || (argumentCount == 2))) {
					return processSplit(node, expression, arguments);
				} else if (methodName.equals("startsWith") && (argumentCount == 1)) {
					return processStartsWith1(memberDecorator.getCurrentStates(), node, expression, arguments);
				} else if (methodName.equals("startsWith") && (argumentCount == 2)) {
					return processStartsWith2(memberDecorator.getCurrentStates(), node, expression, arguments);
				} else if (methodName.equals("subSequence") && (argumentCount == 2)) {
					return processSubSequence(node, expression, arguments);
				} else if (methodName.equals("substring")) {
					if (argumentCount == 1) {
						return processSubstring1(node, expression, arguments);
					} else {
						return processSubstring2(node, expression, arguments);
					}
				} else if (methodName.equals("toCharArray") && (argumentCount == 0)) {
					return processToCharArray(node, expression, arguments);
				} else if (methodName.equals("toLowerCase") && (argumentCount == 0)) {
					return processToLowerCase0(node, expression, arguments);
				} else if (methodName.equals("toLowerCase") && (argumentCount == 1)) {
					return processToLowerCase1(node, expression, arguments);
				} else if (methodName.equals("toString") && (argumentCount == 0)) {
					// String.toString returns the receiver itself, so the receiver's result is
					// passed through unchanged, with its variable, and later narrowing of the
					// result still applies to that variable.
					return expression;
				} else if (methodName.equals("toUpperCase") && (argumentCount == 0)) {
					return processToUpperCase0(node, expression, arguments);
				} else if (methodName.equals("toUpperCase") && (argumentCount == 1)) {
					return processToUpperCase1(node, expression, arguments);
				} else if (methodName.equals("trim") && (argumentCount == 0)) {
					return processTrim(node, expression, arguments);
				}
			}
		} catch (Throwable thrown) {
			// Any throwable raised while a handler runs, whether a ClassCastException from an
			// unexpected value set or an exception from a concrete String call, leaves the
			// invocation with no result here.
			return null;
		}
		return null;
	}

	private ExpressionResult processCopyValueOf(ITypeBinding stringType, ExpressionResult[] arguments) {
		/* TODO How do we check for possible ArrayIndexOutOfBoundsExceptions? */
		return null;
	}

	private ExpressionResult processFormat(ITypeBinding stringType, ExpressionResult[] arguments) {
		/* TODO How do we check for possible exceptions? */
		return null;
	}

	/**
	 * Converts the argument's value set with convertToString, so a set of known ints or booleans
	 * becomes the matching set of strings. Array arguments are not converted, because valueOf on a
	 * char[] builds a string from the array's contents.
	 */
	private ExpressionResult processValueOf(ITypeBinding stringType, ExpressionResult[] arguments) {
		ValueSet argumentValue = arguments[0].getValue();
		if (argumentValue instanceof ArrayValueSet) {
			/* The argument is an array, which is not handled yet. */
			return null;
		}
		return new ExpressionResult(null, argumentValue.convertToString(stringType));
	}

	/**
	 * charAt succeeds only when 0 <= index < length, so after the call both bounds can be assumed.
	 * The string's length variable is narrowed in the current states, and so is the index variable
	 * when the argument has one. The char result itself is always the full char range from
	 * IntegerValueSet.forChar().
	 */
	private ExpressionResult processCharAt(VariableStates variableStates, MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		ValueSet expressionValue = expression.getValue();
		ValueSet argumentValue = arguments[0].getValue();
		if ((expressionValue instanceof StringValueSet) && (argumentValue instanceof IntegerValueSet)) {
			StringValueSet stringValue = (StringValueSet)expressionValue;
			IntegerValueSet indexValue = (IntegerValueSet)argumentValue;

			// The length variable comes from the string's value set, and its current value is read
			// from the states being updated, so the narrowing builds on what is already known
			// about the length.
			Variable lengthVariable = stringValue.getLengthVariable();
			IntegerValueSet lengthValue = (IntegerValueSet)variableStates.getValue(lengthVariable);
			// The length must exceed the smallest possible index, and must be at least 1 for any
			// successful charAt. For indices in [2,5] this gives length >= 3. For indices in
			// [-3,5], -3 + 1 = -2, which Math.max raises to 1.
			lengthVariable.setValue(variableStates, lengthValue.greaterThanOrEqual(Math.max(1L, indexValue.getMinValue() + 1L)));

			Variable indexVariable = arguments[0].getVariable();
			if (indexVariable != null) {
				// A negative index would have thrown, so after the call the index variable, when
				// there is one, is at least 0. A constant argument has no variable to narrow.
				indexVariable.setValue(variableStates, indexValue.greaterThanOrEqual(0L));
			}

			if (stringValue.hasOnlyKnownValues()) {
				String[] stringValues = stringValue.getKnownValues();
				int stringCount = stringValues.length;
				BigInteger resultCount = BigInteger.valueOf(stringCount).multiply(((IntegerValueSet)argumentValue).getValueCount());
				if (resultCount.compareTo(ValueSet.MAX_VALUE_COUNT) <= 0) {
					int[] indexValues = ((IntegerValueSet)argumentValue).getIntValues();
					int indexCount = indexValues.length;
					char[] results = new char[resultCount.intValue()];
					for (int i = 0; i < stringCount; i++) {
						for (int j = 0; j < indexCount; j++) {
							results[(i * indexCount) + j] = stringValues[i].charAt(indexValues[j]);
						}
					}
				}
			}
		}
		// The character is never narrowed, so the result is every char value whatever the string
		// or index sets hold.
		return new ExpressionResult(null, IntegerValueSet.forChar());
	}

	private ExpressionResult processCodePointAt(MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		/* TODO How do we check for possible IndexOutOfBoundsExceptions? */
		return null;
	}

	private ExpressionResult processCodePointBefore(MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		/* TODO How do we check for possible IndexOutOfBoundsExceptions? */
		return null;
	}

	private ExpressionResult processCodePointCount(MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		/* TODO How do we check for possible IndexOutOfBoundsExceptions? */
		return null;
	}

	/**
	 * Both sides empty gives a fresh int set built with only its type. When both sides are fully
	 * known, compareTo is run on every (target, argument) pair and the results are stored at
	 * target index * argumentCount + argument index. For targets {"a","b"} and argument {"b"} the
	 * values are [-1, 0]. Sets that are not fully known, or combinations beyond MAX_VALUE_COUNT,
	 * give null.
	 */
	private ExpressionResult processCompareTo(MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		ValueSet targetValue = expression.getValue();
		ValueSet argumentValue = arguments[0].getValue();
		if ((targetValue instanceof StringValueSet) && (argumentValue instanceof StringValueSet)) {
			StringValueSet targetSet = (StringValueSet)targetValue;
			StringValueSet argumentSet = (StringValueSet)argumentValue;
			if (targetSet.isEmpty() && argumentSet.isEmpty()) {
				return new ExpressionResult(null, new IntegerValueSet(IntegerValueSet.TYPE_INT));
			} else if (targetSet.hasOnlyKnownValues() && argumentSet.hasOnlyKnownValues()) {
				String[] targetStrings = targetSet.getKnownValues();
				int targetCount = targetStrings.length;
				String[] argumentStrings = argumentSet.getKnownValues();
				int argumentCount = argumentStrings.length;
				// The product is the number of pairs the nested loops below will fill. It is
				// checked against MAX_VALUE_COUNT before the array is allocated.
				int finalCount = targetCount * argumentCount;
				if (BigInteger.valueOf(finalCount).compareTo(ValueSet.MAX_VALUE_COUNT) <= 0) {
					int[] values = new int[finalCount];
					for (int i = 0; i < targetCount; i++) {
						for (int j = 0; j < argumentCount; j++) {
							values[(i * argumentCount) + j] = targetStrings[i].compareTo(argumentStrings[j]);
						}
					}
					return new ExpressionResult(null, IntegerValueSet.forInts(values));
				}
			}
		}
		return null;
	}

	/**
	 * Works like processCompareTo, with compareToIgnoreCase applied to each pair, so targets {"A"}
	 * and argument {"a"} give [0]. It narrows no variables, because equal ordering ignoring case
	 * leaves both strings' exact values open.
	 */
	private ExpressionResult processCompareToIgnoreCase(MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		ValueSet targetValue = expression.getValue();
		ValueSet argumentValue = arguments[0].getValue();
		if ((targetValue instanceof StringValueSet) && (argumentValue instanceof StringValueSet)) {
			StringValueSet targetSet = (StringValueSet)targetValue;
			StringValueSet argumentSet = (StringValueSet)argumentValue;
			if (targetSet.isEmpty() && argumentSet.isEmpty()) {
				return new ExpressionResult(null, new IntegerValueSet(IntegerValueSet.TYPE_INT));
			} else if (targetSet.hasOnlyKnownValues() && argumentSet.hasOnlyKnownValues()) {
				String[] targetStrings = targetSet.getKnownValues();
				int targetCount = targetStrings.length;
				String[] argumentStrings = argumentSet.getKnownValues();
				int argumentCount = argumentStrings.length;
				int finalCount = targetCount * argumentCount;
				if (BigInteger.valueOf(finalCount).compareTo(ValueSet.MAX_VALUE_COUNT) <= 0) {
					int[] values = new int[finalCount];
					for (int i = 0; i < targetCount; i++) {
						for (int j = 0; j < argumentCount; j++) {
							values[(i * argumentCount) + j] = targetStrings[i].compareToIgnoreCase(argumentStrings[j]);
						}
					}
					return new ExpressionResult(null, IntegerValueSet.forInts(values));
				}
			}
		}
		return null;
	}

	/**
	 * concat throws on a null argument, so once the call returns the argument's variable, if it
	 * has one, is narrowed to non-null in the current states. The result value comes from
	 * StringValueSet.concatenate using the invocation's result type. It has no variable, because
	 * it is a new string.
	 */
	private ExpressionResult processConcat(VariableStates variableStates, MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		/* Can only process StringValueSets for the expression and the argument. */
		StringValueSet stringValue = (StringValueSet)expression.getValue();
		// Both casts assume String value sets; any other set throws here, and the dispatcher's
		// catch turns that into a null result.
		StringValueSet argumentValue = (StringValueSet)arguments[0].getValue();
		Variable argumentVariable = arguments[0].getVariable();
		if (argumentVariable != null) {
			argumentVariable.setValue(variableStates, argumentValue.notNull());
		}

		return new ExpressionResult(null, stringValue.concatenate(node.resolveTypeBinding(), argumentValue));
	}

	private ExpressionResult processContains(MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		return null;
	}

	private ExpressionResult processContentEquals(MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		/* TODO How do we check for possible NPEs? */
		return null;
	}

	private ExpressionResult processEndsWith(VariableStates variableStates, MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		/* The arguments must have known String values for anything interesting to happen. */
		Variable targetVariable = expression.getVariable();
		// The receiver and argument are cast to String value sets. Nothing is done unless the
		// argument's possible values are all known, because the suffixes being tested must be
		// concrete.
		StringValueSet targetValue = (StringValueSet)expression.getValue();
		Variable argumentVariable = arguments[0].getVariable();
		StringValueSet argumentValue = (StringValueSet)arguments[0].getValue();
		if (argumentValue.hasOnlyKnownValues()) {
			String[] knownArgumentValues = argumentValue.getKnownValues();
			if (targetValue.hasOnlyKnownValues()) {
				/* Cycle through the cross product, splitting the known values into those that end with known substrings and those that do not. */
				String[] knownTargetValues = targetValue.getKnownValues();
				// The four lists are filled in pairs, so trueTargets.get(n) and
				// trueArguments.get(n) together form one pair that satisfied endsWith. A target
				// can appear in both the true and the false lists when it is tested against
				// several suffixes. For targets {"ab","cb"} and arguments {"b","c"}, both targets
				// end up in both lists.
				ArrayList trueTargets = new ArrayList();
				ArrayList trueArguments = new ArrayList();
				ArrayList falseTargets = new ArrayList();
				ArrayList falseArguments = new ArrayList();
				for (int targetIndex = 0; targetIndex < knownTargetValues.length; targetIndex++) {
					for (int argumentIndex = 0; argumentIndex < knownArgumentValues.length; argumentIndex++) {
						String target = knownTargetValues[targetIndex];
						String argument = knownArgumentValues[argumentIndex];
						if (target.endsWith(argument)) {
							trueTargets.add(target);
							trueArguments.add(argument);
						} else {
							falseTargets.add(target);
							falseArguments.add(argument);
						}
					}
				}

				/* Create StringValueSets representing the possible values for the target String and the argument String for the two cases. */
				ITypeBinding stringType = node.resolveMethodBinding().getDeclaringClass();
				// Each branch gets its own copy of the current states, so narrowing done for the
				// true case does not leak into the false case, and the current states themselves
				// are left unchanged.
				VariableStates trueStates = new VariableStates(variableStates);
				VariableStates falseStates = new VariableStates(variableStates);
				if (targetVariable != null) {
					// createValueSet builds an exact set from the list, so the target variable in
					// each branch holds only the strings that can produce that outcome. An empty
					// list gives a set with no values, which marks the branch as impossible for
					// that variable.
					targetVariable.setValue(trueStates, createValueSet(stringType, trueTargets));
					targetVariable.setValue(falseStates, createValueSet(stringType, falseTargets));
				}
				if (argumentVariable != null) {
					argumentVariable.setValue(trueStates, createValueSet(stringType, trueArguments));
					argumentVariable.setValue(falseStates, createValueSet(stringType, falseArguments));
				}

				/* Return an appropriate result. */
				if (!trueTargets.isEmpty()) {
					// The boolean result follows from which lists received pairs: both lists give
					// ANY_VALUE, only true pairs give TRUE_VALUE, only false pairs give
					// FALSE_VALUE, and no pairs at all, when either side has no values, give
					// EMPTY_VALUE.
					if (!falseTargets.isEmpty()) {
						return new ConditionResult(null, BooleanValueSet.ANY_VALUE, trueStates, falseStates);
					} else {
						return new ConditionResult(null, BooleanValueSet.TRUE_VALUE, trueStates, falseStates);
					}
				} else {
					if (!falseTargets.isEmpty()) {
						return new ConditionResult(null, BooleanValueSet.FALSE_VALUE, trueStates, falseStates);
					} else {
						return new ConditionResult(null, BooleanValueSet.EMPTY_VALUE, trueStates, falseStates);
					}
				}
			} else {
				/* While False isn't impossible, it's not a possibility we care about. */
				StringValueSet trueTarget = (StringValueSet)ValueSetFactory.createNonNullValue(node.resolveMethodBinding().getDeclaringClass());
				// With the receiver not fully known, only the true branch is narrowed. For each
				// possible suffix, a pattern made of any text followed by that literal suffix is
				// added, and the unknown flag is then cleared. For suffix "b" the true-branch
				// receiver must match any text followed by b, and the false branch keeps the
				// states unchanged.
				for (int argumentIndex = 0; argumentIndex < knownArgumentValues.length; argumentIndex++) {
					trueTarget.addMatchingPattern(ConcatenationExpression.concatenate(QuantifiedExpression.ANY, new CharacterSequenceExpression(knownArgumentValues[argumentIndex])));
				}
				trueTarget.setHasUnknownValues(false);
				VariableStates trueStates = new VariableStates(variableStates);
				targetVariable.setValue(trueStates, trueTarget);
				VariableStates falseStates = new VariableStates(variableStates);
				// The outcome cannot be decided without knowing the receiver's values, so the
				// result is ANY_VALUE.
				return new ConditionResult(null, BooleanValueSet.ANY_VALUE, trueStates, falseStates);
			}
		}

		return null;
	}

	/**
	 * String equality is handled in two ways. When both sides are String value sets, each side's
	 * variable is narrowed in the branch copies, and the boolean is computed exactly when both
	 * sides are fully known. When only the receiver is a String set, the argument can be any
	 * reference, and only its true branch is narrowed.
	 */
	private ExpressionResult processEquals(VariableStates variableStates, MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		ValueSet targetValue = expression.getValue();
		ValueSet argumentValue = arguments[0].getValue();
		if (targetValue instanceof StringValueSet) {
			if (argumentValue instanceof StringValueSet) {
				/* Answer them both and intersect the results. */
				VariableStatesPair statesPair;
				Variable targetVariable = expression.getVariable();
				Variable argumentVariable = arguments[0].getVariable();
				// Branch states are built only when at least one side has a variable to narrow;
				// otherwise statesPair stays null and only the boolean value is reported.
				if ((targetVariable != null) || (argumentVariable != null)) {
					VariableStates trueStates = new VariableStates(variableStates);
					VariableStates falseStates = new VariableStates(variableStates);
					if (targetVariable != null) {
						try {
							// In the true branch each side can only take values the other side can
							// also take, which is the intersection. In the false branch the other
							// side's values are removed by difference. For target {"a","b"} and
							// argument {"a"}, the target becomes {"a"} when true and {"b"} when
							// false.
							targetVariable.setValue(trueStates, targetValue.intersection(argumentValue));
						} catch (IncompatibleTypesException exception) {
							/* Should never happen. */
							Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes",
									"Cannot intersect " + targetValue + " and " + argumentValue,
									exception);
						}
						try {
							targetVariable.setValue(falseStates, targetValue.difference(argumentValue));
						} catch (IncompatibleTypesException exception) {
							/* Should never happen. */
							Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes",
									"Cannot difference " + targetValue + " and " + argumentValue,
									exception);
						}
					}
					if (argumentVariable != null) {
						try {
							// The argument is narrowed in the same way, with the operands swapped
							// so that the argument's own set is the one being reduced.
							argumentVariable.setValue(trueStates, argumentValue.intersection(targetValue));
						} catch (IncompatibleTypesException exception) {
							/* Should never happen. */
							Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes",
									"Cannot intersect " + targetValue + " and " + argumentValue,
									exception);
						}
						try {
							argumentVariable.setValue(falseStates, argumentValue.difference(targetValue));
						} catch (IncompatibleTypesException exception) {
							/* Should never happen. */
							Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes",
									"Cannot difference " + targetValue + " and " + argumentValue,
									exception);
						}
					}
					statesPair = new VariableStatesPair(trueStates, falseStates);
				} else {
					statesPair = null;
				}

				StringValueSet targetSet = (StringValueSet)targetValue;
				StringValueSet argumentSet = (StringValueSet)argumentValue;
				// Two empty sets mean the comparison cannot be reached with any values, so the
				// boolean is EMPTY_VALUE; any states pair built above is still passed on with it.
				if (targetSet.isEmpty() && argumentSet.isEmpty()) {
					return buildResult(null, BooleanValueSet.EMPTY_VALUE, statesPair);
				} else if (targetSet.hasOnlyKnownValues() && argumentSet.hasOnlyKnownValues()) {
					String[] targetStrings = targetSet.getKnownValues();
					int targetCount = targetStrings.length;
					String[] argumentStrings = argumentSet.getKnownValues();
					int argumentCount = argumentStrings.length;
					int finalCount = targetCount * argumentCount;
					// The pair count is checked against MAX_VALUE_COUNT before the cross product
					// is walked.
					if (BigInteger.valueOf(finalCount).compareTo(ValueSet.MAX_VALUE_COUNT) <= 0) {
						boolean hasTrue = false;
						boolean hasFalse = false;
						// The loop returns ANY_VALUE as soon as both an equal and an unequal pair
						// have been seen, because more pairs cannot change that answer. It reaches
						// the checks below only when every pair gave the same result.
						for (int i = 0; i < targetCount; i++) {
							for (int j = 0; j < argumentCount; j++) {
								boolean equals = targetStrings[i].equals(argumentStrings[j]);
								if (equals) {
									hasTrue = true;
								} else {
									hasFalse = true;
								}

								/* If we ever have both results known, then the result is ANY_VALUE. */
								if (hasTrue && hasFalse) {
									return buildResult(null, BooleanValueSet.ANY_VALUE, statesPair);
								}
							}
						}
						if (hasTrue) {
							return buildResult(null, BooleanValueSet.TRUE_VALUE, statesPair);
						} else if (hasFalse) {
							return buildResult(null, BooleanValueSet.FALSE_VALUE, statesPair);
						}
					}
				}
				// When the values are not fully known, or there are too many pairs, the boolean is
				// ANY_VALUE. This is returned only when there is narrowing to carry; with no
				// states pair the method returns null.
				if (statesPair != null) {
					return buildResult(null, BooleanValueSet.ANY_VALUE, statesPair);
				}
			} else {
				/* If the result is true, the argument has the target's value. */
				Variable argumentVariable = arguments[0].getVariable();
				// With an argument of a type other than String, only the argument's variable can
				// be narrowed. When equals is true the argument holds one of the receiver's
				// values. The false branch uses the current states object itself, not a copy,
				// because nothing is narrowed there.
				if (argumentVariable != null) {
					VariableStates trueStates = new VariableStates(variableStates);
					argumentVariable.setValue(trueStates, targetValue);
					VariableStatesPair statesPair = new VariableStatesPair(trueStates, variableStates);
					return buildResult(null, BooleanValueSet.ANY_VALUE, statesPair);
				}
			}
		}
		return null;
	}

	/**
	 * Computes the boolean the same way as processEquals, using equalsIgnoreCase on each pair,
	 * with the same early exit once both outcomes have been seen. It builds no branch states,
	 * because equality ignoring case does not fix either string's exact value.
	 */
	private ExpressionResult processEqualsIgnoreCase(MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		ValueSet targetValue = expression.getValue();
		ValueSet argumentValue = arguments[0].getValue();
		if ((targetValue instanceof StringValueSet) && (argumentValue instanceof StringValueSet)) {
			StringValueSet targetSet = (StringValueSet)targetValue;
			StringValueSet argumentSet = (StringValueSet)argumentValue;
			if (targetSet.isEmpty() && argumentSet.isEmpty()) {
				return new ExpressionResult(null, BooleanValueSet.EMPTY_VALUE);
			} else if (targetSet.hasOnlyKnownValues() && argumentSet.hasOnlyKnownValues()) {
				String[] targetStrings = targetSet.getKnownValues();
				int targetCount = targetStrings.length;
				String[] argumentStrings = argumentSet.getKnownValues();
				int argumentCount = argumentStrings.length;
				int finalCount = targetCount * argumentCount;
				if (BigInteger.valueOf(finalCount).compareTo(ValueSet.MAX_VALUE_COUNT) <= 0) {
					boolean hasTrue = false;
					boolean hasFalse = false;
					for (int i = 0; i < targetCount; i++) {
						for (int j = 0; j < argumentCount; j++) {
							boolean equalsIgnoreCase = targetStrings[i].equalsIgnoreCase(argumentStrings[j]);
							if (equalsIgnoreCase) {
								hasTrue = true;
							} else {
								hasFalse = true;
							}

							/* If we ever have both results known, then the result is ANY_VALUE. */
							if (hasTrue && hasFalse) {
								return new ExpressionResult(null, BooleanValueSet.ANY_VALUE);
							}
						}
					}
					if (hasTrue) {
						return new ExpressionResult(null, BooleanValueSet.TRUE_VALUE);
					} else if (hasFalse) {
						return new ExpressionResult(null, BooleanValueSet.FALSE_VALUE);
					}
				}
			}
		}
		return null;
	}

	private ExpressionResult processGetBytes0(MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		return null;
	}

	private ExpressionResult processGetBytes1(MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		return null;
	}

	private ExpressionResult processGetBytes4(MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		return null;
	}

	private ExpressionResult processGetChars2(MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		/* TODO How do we check for IndexOutOfBounds exceptions? */
		return null;
	}

	private ExpressionResult processGetChars4(MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		/* TODO How do we check for IndexOutOfBounds exceptions? */
		return null;
	}

	/**
	 * When the receiver's values are all known, the result is the exact set of their
	 * String.hashCode values; {"a"}, for example, gives {97}. A receiver with unknown values, or
	 * one that is not a String set, gives null.
	 */
	private ExpressionResult processHashCode(MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		ValueSet value = expression.getValue();
		if (value instanceof StringValueSet) {
			StringValueSet string = (StringValueSet)value;
			if (string.hasOnlyKnownValues()) {
				String[] knownValues = string.getKnownValues();
				int valueCount = knownValues.length;
				int[] hashCodes = new int[valueCount];
				for (int i = 0; i < valueCount; i++) {
					hashCodes[i] = knownValues[i].hashCode();
				}
				return new ExpressionResult(null, IntegerValueSet.forInts(hashCodes));
			}
		}
		return null;
	}

	private ExpressionResult processIndexOf1(MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		/* Add a variable for equality. */
		StringValueSet target = (StringValueSet)expression.getValue();
		// The argument is checked rather than cast because indexOf with one argument also exists
		// for a String. Only the int (character) form is computed; every other case falls back to
		// negativeOneOrGreater.
		ValueSet argument = arguments[0].getValue();
		if (target.hasOnlyKnownValues() && (argument instanceof IntegerValueSet)) {
			String[] knownValues = target.getKnownValues();
			int stringCount = knownValues.length;
			IntegerValueSet argumentValueSet = (IntegerValueSet)argument;
			// The number of results is the product of the string count and the number of int
			// values the argument can take, computed as a BigInteger before getIntValues expands
			// the set.
			BigInteger resultCount = BigInteger.valueOf(stringCount).multiply(argumentValueSet.getValueCount());
			if (resultCount.compareTo(ValueSet.MAX_VALUE_COUNT) <= 0) {
				int[] argumentValues = argumentValueSet.getIntValues();
				int argumentCount = argumentValues.length;
				int[] resultValues = new int[stringCount * argumentCount];
				int resultIndex = 0;
				for (int i = 0; i < stringCount; i++) {
					for (int j = 0; j < argumentCount; j++) {
						// resultIndex walks the array in order, so each (string, character) pair
						// fills one slot. For {"abc"} and the character 'b' the result is {1}.
						resultValues[resultIndex++] = knownValues[i].indexOf(argumentValues[j]);
					}
				}
				return new ExpressionResult(null, IntegerValueSet.forInts(resultValues));
			}
		}
		return negativeOneOrGreater();
	}

	private ExpressionResult processIndexOf2(MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		/* Add a variable for equality. */
		StringValueSet target = (StringValueSet)expression.getValue();
		// Only the first argument is type-checked; the second is cast to an int set, and any other
		// set throws into the dispatcher's catch.
		ValueSet firstArgument = arguments[0].getValue();
		IntegerValueSet secondArgument = (IntegerValueSet)arguments[1].getValue();
		if (target.hasOnlyKnownValues() && (firstArgument instanceof IntegerValueSet)) {
			String[] knownValues = target.getKnownValues();
			int stringCount = knownValues.length;
			IntegerValueSet firstValueSet = (IntegerValueSet)firstArgument;
			// The result count is strings times first-argument values times second-argument
			// values. For example, 2 strings, 1 character and 3 start positions give 6 indexOf
			// calls.
			BigInteger resultCount = BigInteger.valueOf(stringCount).multiply(firstValueSet.getValueCount()).multiply(secondArgument.getValueCount());
			if (resultCount.compareTo(ValueSet.MAX_VALUE_COUNT) <= 0) {
				int[] firstArgumentValues = firstValueSet.getIntValues();
				int firstArgumentCount = firstArgumentValues.length;
				int[] secondArgumentValues = secondArgument.getIntValues();
				int secondArgumentCount = secondArgumentValues.length;
				int[] resultValues = new int[stringCount * firstArgumentCount * secondArgumentCount];
				int resultIndex = 0;
				for (int i = 0; i < stringCount; i++) {
					for (int j = 0; j < firstArgumentCount; j++) {
						for (int k = 0; k < secondArgumentCount; k++) {
							// Runs indexOf(ch, fromIndex) on each triple; "abab" with 'b' from
							// index 2 gives 3. indexOf does not throw for an out-of-range
							// fromIndex, so no combination here fails.
							resultValues[resultIndex++] = knownValues[i].indexOf(firstArgumentValues[j], secondArgumentValues[k]);
						}
					}
				}
				return new ExpressionResult(null, IntegerValueSet.forInts(resultValues));
			}
		}
		// Without exact values, the result is bounded only by indexOf's possible results: -1 when
		// the character is not found, otherwise a non-negative index.
		return new ExpressionResult(null, new IntegerValueSet(IntegerValueSet.TYPE_INT, -1L, Integer.MAX_VALUE));
	}

	/**
	 * The receiver's result is returned as it is, so the interned string keeps the receiver's
	 * value set and variable.
	 */
	private ExpressionResult processIntern(MethodInvocation node, ExpressionResult expression) {
		/* Add a variable for equality. */
		/* In theory, this method should return a String with the same contents as the target value, but that is not yet tracked. */
		return expression;
	}

	private ExpressionResult processLastIndexOf1(MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		/* Add a variable for equality. */
		return negativeOneOrGreater();
	}

	private ExpressionResult processLastIndexOf2(MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		/* Add a variable for equality. */
		return negativeOneOrGreater();
	}

	/**
	 * A String receiver returns its own length variable together with the value that variable
	 * currently has in the states, so the result shares the variable that processCharAt narrows.
	 * Any other receiver value falls back to zeroOrGreater.
	 */
	private ExpressionResult processLength(VariableStates variableStates, MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		/* Add a variable for equality. */
		ValueSet stringValue = expression.getValue();
		if (stringValue instanceof StringValueSet) {
			Variable lengthVariable = ((StringValueSet)stringValue).getLengthVariable();
			return new ExpressionResult(lengthVariable, lengthVariable.getValue(variableStates));
		}
		return zeroOrGreater();
	}

	private ExpressionResult processMatches(VariableStates variableStates, MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		/* Add a variable for equality. */
		/* The arguments must have known String values for anything interesting to happen. */
		Variable thisVariable = expression.getVariable();
		// Both casts assume String value sets. Narrowing needs a receiver variable to store into
		// and a regex argument whose values are all known.
		StringValueSet thisValue = (StringValueSet)expression.getValue();
		StringValueSet regexValue = (StringValueSet)arguments[0].getValue();
		if ((thisVariable != null) && regexValue.hasOnlyKnownValues()) {
			// Both branches start from copies of the receiver's value set, so the patterns added
			// to each stay separate from the original and from each other.
			StringValueSet trueValue = (StringValueSet)thisValue.copy();
			StringValueSet falseValue = (StringValueSet)thisValue.copy();
			String[] knownValues = regexValue.getKnownValues();
			for (int i = 0; i < knownValues.length; i++) {
				// In the true branch the receiver must match each possible regex, and in the false
				// branch it must match none. Only the true set has its unknown flag cleared, which
				// leaves its values to the added patterns.
				trueValue.addMatchingPattern(knownValues[i]);
				falseValue.addNonMatchingPattern(knownValues[i]);
			}
			trueValue.setHasUnknownValues(false);
			VariableStates trueStates = new VariableStates(variableStates);
			thisVariable.setValue(trueStates, trueValue);
			VariableStates falseStates = new VariableStates(variableStates);
			thisVariable.setValue(falseStates, falseValue);

			/* Return an appropriate result. */
			return new ConditionResult(null, BooleanValueSet.ANY_VALUE, trueStates, falseStates);
		}

		return null;
	}

	private ExpressionResult processOffsetByCodePoints(VariableStates variableStates, MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		/* Add a variable for equality. */
		/* TODO How do we check for IndexOutOfBoundsExceptions? */
		return null;
	}

	private ExpressionResult processRegionMatches(MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		/* TODO How do we check for IndexOutOfBoundsExceptions and NPEs? */
		return null;
	}

	private ExpressionResult processReplace(MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		return nonNullString(node);
	}

	private ExpressionResult processReplaceAll(MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		/* TODO How do we check for PatternSyntaxException and NPEs? */
		return nonNullString(node);
	}

	private ExpressionResult processReplaceFirst(MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		/* TODO How do we check for PatternSyntaxException and NPEs? */
		return nonNullString(node);
	}

	private ExpressionResult processSplit(MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		/* TODO How do we check for PatternSyntaxException and NPEs? */
		return null;
	}

	/**
	 * Has the same structure and outcome rules as processEndsWith, with startsWith as the test.
	 * For targets {"abc","xbc"} and prefix {"a"}, the true branch holds {"abc"}, the false branch
	 * holds {"xbc"}, and the result is ANY_VALUE.
	 */
	private ExpressionResult processStartsWith1(VariableStates variableStates, MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		/* The arguments must have known String values for anything interesting to happen. */
		Variable targetVariable = expression.getVariable();
		StringValueSet targetValue = (StringValueSet)expression.getValue();
		StringValueSet argumentValue = (StringValueSet)arguments[0].getValue();
		if (argumentValue.hasOnlyKnownValues()) {
			String[] knownArgumentValues = argumentValue.getKnownValues();
			if (targetValue.hasOnlyKnownValues()) {
				/* Cycle through the cross product, splitting the known values into those that start with known substrings and those that do not. */
				String[] knownTargetValues = targetValue.getKnownValues();
				ArrayList trueTargets = new ArrayList();
				ArrayList trueArguments = new ArrayList();
				ArrayList falseTargets = new ArrayList();
				ArrayList falseArguments = new ArrayList();
				for (int targetIndex = 0; targetIndex < knownTargetValues.length; targetIndex++) {
					for (int argumentIndex = 0; argumentIndex < knownArgumentValues.length; argumentIndex++) {
						String target = knownTargetValues[targetIndex];
						String argument = knownArgumentValues[argumentIndex];
						if (target.startsWith(argument)) {
							trueTargets.add(target);
							trueArguments.add(argument);
						} else {
							falseTargets.add(target);
							falseArguments.add(argument);
						}
					}
				}

				/* Create StringValueSets representing the possible values for the target String and the argument String for the two cases. */
				ITypeBinding stringType = node.resolveMethodBinding().getDeclaringClass();
				// The argument variable is read only in the fully known case, where it is narrowed
				// to the prefixes that gave each outcome.
				Variable argumentVariable = arguments[0].getVariable();
				VariableStates trueStates = new VariableStates(variableStates);
				VariableStates falseStates = new VariableStates(variableStates);
				if (targetVariable != null) {
					targetVariable.setValue(trueStates, createValueSet(stringType, trueTargets));
					targetVariable.setValue(falseStates, createValueSet(stringType, falseTargets));
				}
				if (argumentVariable != null) {
					argumentVariable.setValue(trueStates, createValueSet(stringType, trueArguments));
					argumentVariable.setValue(falseStates, createValueSet(stringType, falseArguments));
				}

				/* Return an appropriate result. */
				if (!trueTargets.isEmpty()) {
					if (!falseTargets.isEmpty()) {
						return new ConditionResult(null, BooleanValueSet.ANY_VALUE, trueStates, falseStates);
					} else {
						return new ConditionResult(null, BooleanValueSet.TRUE_VALUE, trueStates, falseStates);
					}
				} else {
					if (!falseTargets.isEmpty()) {
						return new ConditionResult(null, BooleanValueSet.FALSE_VALUE, trueStates, falseStates);
					} else {
						return new ConditionResult(null, BooleanValueSet.EMPTY_VALUE, trueStates, falseStates);
					}
				}
			} else {
				/* While False isn't impossible, it's not a possibility we care about. */
				StringValueSet trueTarget = (StringValueSet)ValueSetFactory.createNonNullValue(node.resolveMethodBinding().getDeclaringClass());
				// Each possible prefix is added as a literal-sequence pattern, and the unknown
				// flag is then cleared so the patterns alone describe the true-branch receiver.
				for (int argumentIndex = 0; argumentIndex < knownArgumentValues.length; argumentIndex++) {
					trueTarget.addMatchingPattern(new CharacterSequenceExpression(knownArgumentValues[argumentIndex]));
				}
				trueTarget.setHasUnknownValues(false);
				try {
					// The pattern set is intersected with the receiver's current value set, so
					// what was already known about the receiver is kept in the true branch. If the
					// sets cannot be intersected, the tracer records it and the pattern-only set
					// is used.
					trueTarget = (StringValueSet)trueTarget.intersection(targetValue);
				} catch (IncompatibleTypesException exception) {
					/* Should never happen. */
					Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes",
							"Incompatible types: " + trueTarget.getClass().getName() + ", " + targetValue.getClass().getName(),
							exception);
				}
				VariableStates trueStates = new VariableStates(variableStates);
				targetVariable.setValue(trueStates, trueTarget);
				VariableStates falseStates = new VariableStates(variableStates);
				// Only the true branch is narrowed; the false branch is an unchanged copy, and the
				// boolean is ANY_VALUE.
				return new ConditionResult(null, BooleanValueSet.ANY_VALUE, trueStates, falseStates);
			}
		}

		return null;
	}

	/**
	 * Handles startsWith(prefix, offset). It needs the prefix values to be known and the offset
	 * set to be strictly smaller than MAX_VALUE_COUNT, because getIntValues expands every offset
	 * the set allows.
	 */
	private ExpressionResult processStartsWith2(VariableStates variableStates, MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		/* The arguments must have known String and index values for anything interesting to happen. */
		Variable targetVariable = expression.getVariable();
		StringValueSet targetValue = (StringValueSet)expression.getValue();
		StringValueSet firstArgumentValue = (StringValueSet)arguments[0].getValue();
		IntegerValueSet secondArgumentValue = (IntegerValueSet)arguments[1].getValue();
		if (firstArgumentValue.hasOnlyKnownValues() && (secondArgumentValue.getValueCount().compareTo(ValueSet.MAX_VALUE_COUNT) < 0)) {
			String[] knownFirstArgumentValues = firstArgumentValue.getKnownValues();
			int[] secondArgumentValues = secondArgumentValue.getIntValues();
			if (targetValue.hasOnlyKnownValues()) {
				/* Cycle through the cross product, splitting the known values into those that start with known substrings at known indices and those that do not. */
				String[] knownTargetValues = targetValue.getKnownValues();
				ArrayList trueTargets = new ArrayList();
				ArrayList trueFirstArguments = new ArrayList();
				ArrayList trueSecondArguments = new ArrayList();
				ArrayList falseTargets = new ArrayList();
				ArrayList falseFirstArguments = new ArrayList();
				ArrayList falseSecondArguments = new ArrayList();
				// Tests every (target, prefix, offset) triple. The three true lists and the three
				// false lists stay index-aligned. For target {"abc"}, prefix {"c"} and offsets
				// {1,2}, offset 1 is false and offset 2 is true, so the result is ANY_VALUE.
				for (int targetIndex = 0; targetIndex < knownTargetValues.length; targetIndex++) {
					for (int firstArgumentIndex = 0; firstArgumentIndex < knownFirstArgumentValues.length; firstArgumentIndex++) {
						for (int secondArgumentIndex = 0; secondArgumentIndex < secondArgumentValues.length; secondArgumentIndex++) {
							String target = knownTargetValues[targetIndex];
							String firstArgument = knownFirstArgumentValues[firstArgumentIndex];
							int secondArgument = secondArgumentValues[secondArgumentIndex];
							if (target.startsWith(firstArgument, secondArgument)) {
								trueTargets.add(target);
								trueFirstArguments.add(firstArgument);
								// Offsets are boxed into Integer so they can be kept in the raw
								// lists; the int overload of createValueSet unboxes them again.
								trueSecondArguments.add(new Integer(secondArgument));
							} else {
								falseTargets.add(target);
								falseFirstArguments.add(firstArgument);
								falseSecondArguments.add(new Integer(secondArgument));
							}
						}
					}
				}

				/* Create StringValueSets representing the possible values for the target String and the argument String for the two cases. */
				ITypeBinding stringType = node.resolveMethodBinding().getDeclaringClass();
				Variable firstArgumentVariable = arguments[0].getVariable();
				Variable secondArgumentVariable = arguments[1].getVariable();
				VariableStates trueStates = new VariableStates(variableStates);
				VariableStates falseStates = new VariableStates(variableStates);
				if (targetVariable != null) {
					targetVariable.setValue(trueStates, createValueSet(stringType, trueTargets));
					targetVariable.setValue(falseStates, createValueSet(stringType, falseTargets));
				}
				if (firstArgumentVariable != null) {
					firstArgumentVariable.setValue(trueStates, createValueSet(stringType, trueFirstArguments));
					firstArgumentVariable.setValue(falseStates, createValueSet(stringType, falseFirstArguments));
				}
				if (secondArgumentVariable != null) {
					// The offset variable is narrowed to the offsets seen in each outcome, using
					// the int overload of createValueSet rather than the String one.
					secondArgumentVariable.setValue(trueStates, createValueSet(trueSecondArguments));
					secondArgumentVariable.setValue(falseStates, createValueSet(falseSecondArguments));
				}

				/* Return an appropriate result. */
				if (!trueTargets.isEmpty()) {
					if (!falseTargets.isEmpty()) {
						return new ConditionResult(null, BooleanValueSet.ANY_VALUE, trueStates, falseStates);
					} else {
						return new ConditionResult(null, BooleanValueSet.TRUE_VALUE, trueStates, falseStates);
					}
				} else {
					if (!falseTargets.isEmpty()) {
						return new ConditionResult(null, BooleanValueSet.FALSE_VALUE, trueStates, falseStates);
					} else {
						return new ConditionResult(null, BooleanValueSet.EMPTY_VALUE, trueStates, falseStates);
					}
				}
			} else {
				/* While False isn't impossible, it's not a possibility we care about. */
				StringValueSet trueTarget = (StringValueSet)ValueSetFactory.createNonNullValue(node.resolveMethodBinding().getDeclaringClass());
				// With the receiver not fully known, one pattern is added for each (prefix,
				// offset) pair: a quantified any-character with both its minimum and maximum set
				// to the offset, followed by the literal prefix. For offset 2 and prefix "c" the
				// pattern is two arbitrary characters followed by c.
				for (int argumentIndex = 0; argumentIndex < knownFirstArgumentValues.length; argumentIndex++) {
					for (int secondArgumentIndex = 0; secondArgumentIndex < secondArgumentValues.length; secondArgumentIndex++) {
						trueTarget.addMatchingPattern(ConcatenationExpression.concatenate(new QuantifiedExpression(CharacterClassExpression.ANY, secondArgumentValues[secondArgumentIndex], secondArgumentValues[secondArgumentIndex], 0), new CharacterSequenceExpression(knownFirstArgumentValues[argumentIndex])));
					}
				}
				trueTarget.setHasUnknownValues(false);
				VariableStates trueStates = new VariableStates(variableStates);
				targetVariable.setValue(trueStates, trueTarget);
				VariableStates falseStates = new VariableStates(variableStates);
				return new ConditionResult(null, BooleanValueSet.ANY_VALUE, trueStates, falseStates);
			}
		}

		return null;
	}

	private ExpressionResult processSubSequence(MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		/* TODO How do we check for IndexOutOfBoundsExceptions? */
		return null;
	}

	/**
	 * For fully known receivers within the size limit, substring(begin) is run on each
	 * combination, and the results are put in a HashSet so duplicates collapse. {"hello"} with
	 * begin {1,3} gives {"ello","lo"}. An out-of-range begin throws into the dispatcher's catch;
	 * otherwise the fallback is nonNullString.
	 */
	private ExpressionResult processSubstring1(MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		StringValueSet targetValue = (StringValueSet)expression.getValue();
		IntegerValueSet argumentValue = (IntegerValueSet)arguments[0].getValue();
		if (targetValue.hasOnlyKnownValues()) {
			String[] targetValues = targetValue.getKnownValues();
			int targetValueCount = targetValues.length;
			BigInteger resultCount = BigInteger.valueOf(targetValueCount).multiply(argumentValue.getValueCount());
			if (resultCount.compareTo(ValueSet.MAX_VALUE_COUNT) <= 0) {
				int[] argumentValues = argumentValue.getIntValues();
				int argumentValueCount = argumentValues.length;
				HashSet resultSet = new HashSet();
				for (int i = 0; i < targetValueCount; i++) {
					for (int j = 0; j < argumentValueCount; j++) {
						resultSet.add(targetValues[i].substring(argumentValues[j]));
					}
				}
				return new ExpressionResult(null, createValueSet(node.resolveTypeBinding(), resultSet));
			}
		}
		return nonNullString(node);
	}

	/**
	 * Works like processSubstring1, over every (begin, end) pair. {"hello"} with begin {0} and end
	 * {2,5} gives {"he","hello"}. The result count is checked as the product of all three sets'
	 * sizes before they are expanded.
	 */
	private ExpressionResult processSubstring2(MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		StringValueSet targetValue = (StringValueSet)expression.getValue();
		IntegerValueSet firstArgumentValue = (IntegerValueSet)arguments[0].getValue();
		IntegerValueSet secondArgumentValue = (IntegerValueSet)arguments[1].getValue();
		if (targetValue.hasOnlyKnownValues()) {
			String[] targetValues = targetValue.getKnownValues();
			int targetValueCount = targetValues.length;
			BigInteger resultCount = BigInteger.valueOf(targetValueCount).multiply(firstArgumentValue.getValueCount()).multiply(secondArgumentValue.getValueCount());
			if (resultCount.compareTo(ValueSet.MAX_VALUE_COUNT) <= 0) {
				int[] firstArgumentValues = firstArgumentValue.getIntValues();
				int firstArgumentValueCount = firstArgumentValues.length;
				int[] secondArgumentValues = secondArgumentValue.getIntValues();
				int secondArgumentValueCount = secondArgumentValues.length;
				HashSet resultSet = new HashSet();
				for (int i = 0; i < targetValueCount; i++) {
					for (int j = 0; j < firstArgumentValueCount; j++) {
						for (int k = 0; k < secondArgumentValueCount; k++) {
							resultSet.add(targetValues[i].substring(firstArgumentValues[j], secondArgumentValues[k]));
						}
					}
				}
				return new ExpressionResult(null, createValueSet(node.resolveTypeBinding(), resultSet));
			}
		}
		return nonNullString(node);
	}

	/**
	 * The array's contents are not tracked, so the result is the universal value for the method's
	 * declared return type.
	 */
	private ExpressionResult processToCharArray(MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		return new ExpressionResult(null, ValueSetFactory.createUniversalValue(node.resolveMethodBinding().getReturnType()));
	}

	/**
	 * A fresh non-null result gets the lowercase form of each known receiver value, and its
	 * unknown flag is copied from the receiver. {"AbC"} becomes {"abc"}, and a receiver with
	 * unknowns still has unknowns. A receiver that is not a String set gives the fresh non-null
	 * set as it was created.
	 */
	private ExpressionResult processToLowerCase0(MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		StringValueSet result = (StringValueSet)ValueSetFactory.createNonNullValue(node.resolveTypeBinding());
		ValueSet value = expression.getValue();
		if (value instanceof StringValueSet) {
			StringValueSet string = (StringValueSet)value;
			result.setHasUnknownValues(!string.hasOnlyKnownValues());
			String[] knownValues = string.getKnownValues();
			for (int i = 0; i < knownValues.length; i++) {
				result.addKnownValue(knownValues[i].toLowerCase());
			}
		}
		return new ExpressionResult(null, result);
	}

	private ExpressionResult processToLowerCase1(MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		/* TODO NullPointerExceptions. */
		return null;
	}

	/**
	 * Works like processToLowerCase0, mapping each known value through toUpperCase and copying the
	 * receiver's unknown flag.
	 */
	private ExpressionResult processToUpperCase0(MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		StringValueSet result = (StringValueSet)ValueSetFactory.createNonNullValue(node.resolveTypeBinding());
		ValueSet value = expression.getValue();
		if (value instanceof StringValueSet) {
			StringValueSet string = (StringValueSet)value;
			result.setHasUnknownValues(!string.hasOnlyKnownValues());
			String[] knownValues = string.getKnownValues();
			for (int i = 0; i < knownValues.length; i++) {
				result.addKnownValue(knownValues[i].toUpperCase());
			}
		}
		return new ExpressionResult(null, result);
	}

	private ExpressionResult processToUpperCase1(MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		/* TODO NullPointerExceptions. */
		return null;
	}

	/**
	 * Works like processToLowerCase0, mapping each known value through trim, so " a " becomes "a";
	 * the unknown flag is again copied from the receiver.
	 */
	private ExpressionResult processTrim(MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		StringValueSet result = (StringValueSet)ValueSetFactory.createNonNullValue(node.resolveTypeBinding());
		ValueSet value = expression.getValue();
		if (value instanceof StringValueSet) {
			StringValueSet string = (StringValueSet)value;
			result.setHasUnknownValues(!string.hasOnlyKnownValues());
			String[] knownValues = string.getKnownValues();
			for (int i = 0; i < knownValues.length; i++) {
				result.addKnownValue(knownValues[i].trim());
			}
		}
		return new ExpressionResult(null, result);
	}

	/**
	 * Builds a non-null String set holding exactly the given values, with the unknown flag
	 * cleared. An empty collection therefore gives a set with no possible values, which the branch
	 * handlers use for outcomes no pair produced.
	 */
	private StringValueSet createValueSet(ITypeBinding stringType, Collection values) {
		StringValueSet value = (StringValueSet)ValueSetFactory.createNonNullValue(stringType);
		value.addKnownValues(values);
		value.setHasUnknownValues(false);
		return value;
	}

	/**
	 * Unboxes a list of Integer offsets into an int set through IntegerValueSet.forInts. The list
	 * can hold the same offset more than once, because the startsWith handler adds one entry per
	 * matching triple.
	 */
	private IntegerValueSet createValueSet(ArrayList values) {
		int valueCount = values.size();
		int[] intValues = new int[valueCount];
		for (int i = 0; i < valueCount; i++) {
			intValues[i] = ((Integer)values.get(i)).intValue();
		}
		return IntegerValueSet.forInts(intValues);
	}
}
