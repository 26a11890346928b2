package com.lanrivia.eclipse.analysis.dataflow.helpers;

import com.lanrivia.eclipse.analysis.dataflow.decorator.MemberDecorator;
import com.lanrivia.eclipse.analysis.dataflow.decorator.MemberDecoratorHelper;
import com.lanrivia.eclipse.analysis.dataflow.stack.ExpressionResult;
import com.lanrivia.eclipse.analysis.dataflow.values.FloatValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.IntegerValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ValueSet;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;

/** A MathHelper can provide value-based information about static methods in java.lang.Math and java.lang.StrictMath. */
@SuppressWarnings("deprecation")
public class MathHelper extends MemberDecoratorHelper {

	//======================================================================================================
	// Methods

	/** {@inheritDoc} */
	@Override
	public ExpressionResult process(MemberDecorator memberDecorator, MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {

		// We work with the binding of this method invocation, if it can be determined
		final IMethodBinding methodBinding = node.resolveMethodBinding();

		// If the method binding cannot be found, we're done
		if (methodBinding == null) {
			// Without a binding, neither the declaring class nor the method name can be known.
			return null;
		}

		// If this method is not declared by Math or StrictMath, we're done
		if (!ITypeBindingUtilities.isType(methodBinding.getDeclaringClass(), "java.lang", "Math") && !ITypeBindingUtilities.isType(methodBinding.getDeclaringClass(), "java.lang", "StrictMath")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			// Math and StrictMath declare the same method names, so one dispatch serves both. A
			// method with the same name in any other class is left alone.
			return null;
		}

		// Only the name and the argument count select a handler; parameter types are not checked,
		// so every overload with that name and count reaches the same handler, for example the
		// int, long, float and double forms of abs.
		final String methodName = methodBinding.getName();
		// The argument count guards every arguments[i] read in the handlers, and a handler is
		// reached only when the count matches its expected arity.
		final int argumentCount = arguments.length;
		// Any Throwable from a handler, including a ClassCastException or an index error, is
		// turned into a null result rather than being thrown.
		try {

			// Dispatch on the method name and argument count
			if (methodName.equals("abs") && (argumentCount == 1)) //$NON-NLS-1$
			{
				return processAbs(node, arguments);
			}
			if (methodName.equals("acos") && (argumentCount == 1)) //$NON-NLS-1$
			{
				return processAcos(node, arguments);
			}
			if (methodName.equals("asin") && (argumentCount == 1)) //$NON-NLS-1$
			{
				return processAsin(node, arguments);
			}
			if (methodName.equals("atan") && (argumentCount == 1)) //$NON-NLS-1$
			{
				return processAtan(node, arguments);
			}
			// atan2 takes two arguments, y then x, so the single-argument check used for atan
			// would not match it.
			if (methodName.equals("atan2") && (argumentCount == 2)) //$NON-NLS-1$
			{
				return processAtan2(node, arguments);
			}
			if (methodName.equals("cbrt") && (argumentCount == 1)) //$NON-NLS-1$
			{
				return processCbrt(node, arguments);
			}
			if (methodName.equals("ceil") && (argumentCount == 1)) //$NON-NLS-1$
			{
				return processCeil(node, arguments);
			}
			if (methodName.equals("cos") && (argumentCount == 1)) //$NON-NLS-1$
			{
				return processCos(node, arguments);
			}
			if (methodName.equals("cosh") && (argumentCount == 1)) //$NON-NLS-1$
			{
				return processCosh(node, arguments);
			}
			if (methodName.equals("exp") && (argumentCount == 1)) //$NON-NLS-1$
			{
				return processExp(node, arguments);
			}
			if (methodName.equals("floor") && (argumentCount == 1)) //$NON-NLS-1$
			{
				return processFloor(node, arguments);
			}
			// hypot, IEEEremainder, max, min and pow are the two-argument methods; a count of one
			// or three skips them.
			if (methodName.equals("hypot") && (argumentCount == 2)) //$NON-NLS-1$
			{
				return processHypot(node, arguments);
			}
			if (methodName.equals("IEEEremainder") && (argumentCount == 2)) //$NON-NLS-1$
			{
				return processIEEEremainder(node, arguments);
			}
			if (methodName.equals("log") && (argumentCount == 1)) //$NON-NLS-1$
			{
				return processLog(node, arguments);
			}
			if (methodName.equals("log10") && (argumentCount == 1)) //$NON-NLS-1$
			{
				return processLog10(node, arguments);
			}
			if (methodName.equals("log1p") && (argumentCount == 1)) //$NON-NLS-1$
			{
				return processLog1p(node, arguments);
			}
			// max and min exist for int, long, float and double, and all four forms reach the same
			// handler.
			if (methodName.equals("max") && (argumentCount == 2)) //$NON-NLS-1$
			{
				return processMax(node, arguments);
			}
			if (methodName.equals("min") && (argumentCount == 2)) //$NON-NLS-1$
			{
				return processMin(node, arguments);
			}
			if (methodName.equals("pow") && (argumentCount == 2)) //$NON-NLS-1$
			{
				return processPow(node, arguments);
			}
			// random is the only dispatched method with no arguments, so its handler is not given
			// the arguments array.
			if (methodName.equals("random") && (argumentCount == 0)) //$NON-NLS-1$
			{
				// Arguments are not passed because the result cannot depend on them.
				return processRandom(node);
			}
			if (methodName.equals("rint") && (argumentCount == 1)) //$NON-NLS-1$
			{
				return processRint(node, arguments);
			}
			if (methodName.equals("round") && (argumentCount == 1)) //$NON-NLS-1$
			{
				// round has float and double forms that return int and long; both reach this
				// handler.
				return processRound(node, arguments);
			}
			if (methodName.equals("signum") && (argumentCount == 1)) //$NON-NLS-1$
			{
				return processSignum(node, arguments);
			}
			if (methodName.equals("sin") && (argumentCount == 1)) //$NON-NLS-1$
			{
				return processSin(node, arguments);
			}
			if (methodName.equals("sinh") && (argumentCount == 1)) //$NON-NLS-1$
			{
				return processSinh(node, arguments);
			}
			if (methodName.equals("sqrt") && (argumentCount == 1)) //$NON-NLS-1$
			{
				return processSqrt(node, arguments);
			}
			if (methodName.equals("tan") && (argumentCount == 1)) //$NON-NLS-1$
			{
				return processTan(node, arguments);
			}
			if (methodName.equals("tanh") && (argumentCount == 1)) //$NON-NLS-1$
			{
				return processTanh(node, arguments);
			}
			if (methodName.equals("toDegrees") && (argumentCount == 1)) //$NON-NLS-1$
			{
				return processToDegrees(node, arguments);
			}
			if (methodName.equals("toRadians") && (argumentCount == 1)) //$NON-NLS-1$
			{
				return processToRadians(node, arguments);
			}
			if (methodName.equals("ulp") && (argumentCount == 1)) //$NON-NLS-1$
			{
				return processUlp(node, arguments);
			}

			/////////////////////////////////////////////////////////////////////////////////////////////
			// Meta-knowledge: abs
			// 1) if x == NaN then Math.abs(x) == NaN
			// 2) Math.abs(+-Inf) == +Inf
			// 3) Math.abs(+-0.0) == +0.0
			/////////////////////////////////////////////////////////////////////////////////////////////
		} catch (Throwable e) {
			// A failure while deriving a value leaves the call without a derived value instead of
			// stopping the analysis of the member.
			return null;
		}

		// We don't process other methods
		return null;
	}

	/** Process an abs method invocation.
	 * @param node the MethodInvocation to act on.
	 * @param arguments the ExpressionResults referring to the arguments.
	 * @return the resulting ExpressionResult, or null if one could not be created. */
	@SuppressWarnings("deprecation")
	private ExpressionResult processAbs(MethodInvocation node, ExpressionResult[] arguments) {
		// The dispatch passed only when there was exactly one argument, so index 0 exists. A null
		// value matches neither type check below and yields null.
		final ValueSet argumentValue = arguments[0].getValue();
		// An argument whose value set is neither float-based nor integer-based, such as a
		// reference value, falls through to the null result.
		if (argumentValue instanceof FloatValueSet) {
			// The first constructor argument is the variable. A call result is not held in any
			// variable, so it is null, and nothing learned about the result flows back to the
			// argument.
			return new ExpressionResult(null, ((FloatValueSet) argumentValue).abs());
		}
		if (argumentValue instanceof IntegerValueSet) {
			return new ExpressionResult(null, ((IntegerValueSet) argumentValue).abs());
		}

		// A null value will be returned for an unknown type
		return null;
	}

	/** Process an acos method invocation.
	 * @param node the MethodInvocation to act on.
	 * @param arguments the ExpressionResults referring to the arguments.
	 * @return the resulting ExpressionResult, or null if one could not be created. */
	private ExpressionResult processAcos(MethodInvocation node, ExpressionResult[] arguments) {
		// No range is derived for acos, so the call gets no value, the same as a method this
		// helper does not handle.
		return null;
	}

	/** Process an asin method invocation.
	 * @param node the MethodInvocation to act on.
	 * @param arguments the ExpressionResults referring to the arguments.
	 * @return the resulting ExpressionResult, or null if one could not be created. */
	private ExpressionResult processAsin(MethodInvocation node, ExpressionResult[] arguments) {
		return null;
	}

	/** Process an atan method invocation.
	 * @param node the MethodInvocation to act on.
	 * @param arguments the ExpressionResults referring to the arguments.
	 * @return the resulting ExpressionResult, or null if one could not be created. */
	private ExpressionResult processAtan(MethodInvocation node, ExpressionResult[] arguments) {
		return null;
	}

	/** Process an atan2 method invocation.
	 * @param node the MethodInvocation to act on.
	 * @param arguments the ExpressionResults referring to the arguments.
	 * @return the resulting ExpressionResult, or null if one could not be created. */
	private ExpressionResult processAtan2(MethodInvocation node, ExpressionResult[] arguments) {
		return null;
	}

	/** Process a cbrt method invocation.
	 * @param node the MethodInvocation to act on.
	 * @param arguments the ExpressionResults referring to the arguments.
	 * @return the resulting ExpressionResult, or null if one could not be created. */
	private ExpressionResult processCbrt(MethodInvocation node, ExpressionResult[] arguments) {
		return null;
	}

	/** Process a ceil method invocation.
	 * @param node the MethodInvocation to act on.
	 * @param arguments the ExpressionResults referring to the arguments.
	 * @return the resulting ExpressionResult, or null if one could not be created. */
	private ExpressionResult processCeil(MethodInvocation node, ExpressionResult[] arguments) {
		return null;
	}

	/** Process a cos method invocation.
	 * @param node the MethodInvocation to act on.
	 * @param arguments the ExpressionResults referring to the arguments.
	 * @return the resulting ExpressionResult, or null if one could not be created. */
	private ExpressionResult processCos(MethodInvocation node, ExpressionResult[] arguments) {
		// The result lies within [-1.0, 1.0]
		return new ExpressionResult(null, new FloatValueSet(FloatValueSet.TYPE_DOUBLE, -1.0, 1.0, FloatValueSet.NAN));
	}

	/** Process a cosh method invocation.
	 * @param node the MethodInvocation to act on.
	 * @param arguments the ExpressionResults referring to the arguments.
	 * @return the resulting ExpressionResult, or null if one could not be created. */
	private ExpressionResult processCosh(MethodInvocation node, ExpressionResult[] arguments) {
		// The result is at least 1.0
		return new ExpressionResult(null, new FloatValueSet(FloatValueSet.TYPE_DOUBLE, 1.0, Double.MAX_VALUE, 5));
	}

	/** Process an exp method invocation.
	 * @param node the MethodInvocation to act on.
	 * @param arguments the ExpressionResults referring to the arguments.
	 * @return the resulting ExpressionResult, or null if one could not be created. */
	private ExpressionResult processExp(MethodInvocation node, ExpressionResult[] arguments) {
		// No range is derived for exp, so the caller receives null.
		return null;
	}

	/** Process a floor method invocation.
	 * @param node the MethodInvocation to act on.
	 * @param arguments the ExpressionResults referring to the arguments.
	 * @return the resulting ExpressionResult, or null if one could not be created. */
	private ExpressionResult processFloor(MethodInvocation node, ExpressionResult[] arguments) {
		return null;
	}

	/** Process a hypot method invocation.
	 * @param node the MethodInvocation to act on.
	 * @param arguments the ExpressionResults referring to the arguments.
	 * @return the resulting ExpressionResult, or null if one could not be created. */
	private ExpressionResult processHypot(MethodInvocation node, ExpressionResult[] arguments) {
		return null;
	}

	/** Process a IEEEremainder method invocation.
	 * @param node the MethodInvocation to act on.
	 * @param arguments the ExpressionResults referring to the arguments.
	 * @return the resulting ExpressionResult, or null if one could not be created. */
	private ExpressionResult processIEEEremainder(MethodInvocation node, ExpressionResult[] arguments) {
		return null;
	}

	/** Process a log method invocation.
	 * @param node the MethodInvocation to act on.
	 * @param arguments the ExpressionResults referring to the arguments.
	 * @return the resulting ExpressionResult, or null if one could not be created. */
	private ExpressionResult processLog(MethodInvocation node, ExpressionResult[] arguments) {
		return null;
	}

	/** Process a log10 method invocation.
	 * @param node the MethodInvocation to act on.
	 * @param arguments the ExpressionResults referring to the arguments.
	 * @return the resulting ExpressionResult, or null if one could not be created. */
	private ExpressionResult processLog10(MethodInvocation node, ExpressionResult[] arguments) {
		return null;
	}

	/** Process a log1p method invocation.
	 * @param node the MethodInvocation to act on.
	 * @param arguments the ExpressionResults referring to the arguments.
	 * @return the resulting ExpressionResult, or null if one could not be created. */
	private ExpressionResult processLog1p(MethodInvocation node, ExpressionResult[] arguments) {
		return null;
	}

	/** Process a max method invocation.
	 * @param node the MethodInvocation to act on.
	 * @param arguments the ExpressionResults referring to the arguments.
	 * @return the resulting ExpressionResult, or null if one could not be created. */
	private ExpressionResult processMax(MethodInvocation node, ExpressionResult[] arguments) {
		return null;
	}

	/** Process a min method invocation.
	 * @param node the MethodInvocation to act on.
	 * @param arguments the ExpressionResults referring to the arguments.
	 * @return the resulting ExpressionResult, or null if one could not be created. */
	private ExpressionResult processMin(MethodInvocation node, ExpressionResult[] arguments) {
		return null;
	}

	/** Process a pow method invocation.
	 * @param node the MethodInvocation to act on.
	 * @param arguments the ExpressionResults referring to the arguments.
	 * @return the resulting ExpressionResult, or null if one could not be created. */
	private ExpressionResult processPow(MethodInvocation node, ExpressionResult[] arguments) {
		return null;
	}

	/** Process a random method invocation.
	 * @param node the MethodInvocation to act on.
	 * @return the resulting ExpressionResult, or null if one could not be created. */
	private ExpressionResult processRandom(MethodInvocation node) {
		// No value is derived for random, so no range is given for its result.
		return null;
	}

	/** Process a rint method invocation.
	 * @param node the MethodInvocation to act on.
	 * @param arguments the ExpressionResults referring to the arguments.
	 * @return the resulting ExpressionResult, or null if one could not be created. */
	private ExpressionResult processRint(MethodInvocation node, ExpressionResult[] arguments) {
		return null;
	}

	/** Process a round method invocation.
	 * @param node the MethodInvocation to act on.
	 * @param arguments the ExpressionResults referring to the arguments.
	 * @return the resulting ExpressionResult, or null if one could not be created. */
	private ExpressionResult processRound(MethodInvocation node, ExpressionResult[] arguments) {
		return null;
	}

	/** Process a signum method invocation.
	 * @param node the MethodInvocation to act on.
	 * @param arguments the ExpressionResults referring to the arguments.
	 * @return the resulting ExpressionResult, or null if one could not be created. */
	private ExpressionResult processSignum(MethodInvocation node, ExpressionResult[] arguments) {
		return null;
	}

	/** Process a sin method invocation.
	 * @param node the MethodInvocation to act on.
	 * @param arguments the ExpressionResults referring to the arguments.
	 * @return the resulting ExpressionResult, or null if one could not be created. */
	private ExpressionResult processSin(MethodInvocation node, ExpressionResult[] arguments) {
		// The result lies within [-1.0, 1.0]
		return new ExpressionResult(null, new FloatValueSet(FloatValueSet.TYPE_DOUBLE, -1.0, 1.0, FloatValueSet.NAN));
	}

	/** Process a sinh method invocation.
	 * @param node the MethodInvocation to act on.
	 * @param arguments the ExpressionResults referring to the arguments.
	 * @return the resulting ExpressionResult, or null if one could not be created. */
	private ExpressionResult processSinh(MethodInvocation node, ExpressionResult[] arguments) {
		return null;
	}

	/** Process a sqrt method invocation.
	 * @param node the MethodInvocation to act on.
	 * @param arguments the ExpressionResults referring to the arguments.
	 * @return the resulting ExpressionResult, or null if one could not be created. */
	private ExpressionResult processSqrt(MethodInvocation node, ExpressionResult[] arguments) {
		// No range is derived for sqrt, so the caller receives null.
		return null;
	}

	/** Process a tan method invocation.
	 * @param node the MethodInvocation to act on.
	 * @param arguments the ExpressionResults referring to the arguments.
	 * @return the resulting ExpressionResult, or null if one could not be created. */
	private ExpressionResult processTan(MethodInvocation node, ExpressionResult[] arguments) {
		return null;
	}

	/** Process a tanh method invocation.
	 * @param node the MethodInvocation to act on.
	 * @param arguments the ExpressionResults referring to the arguments.
	 * @return the resulting ExpressionResult, or null if one could not be created. */
	private ExpressionResult processTanh(MethodInvocation node, ExpressionResult[] arguments) {
		// The result lies within [-1.0, 1.0]
		return new ExpressionResult(null, new FloatValueSet(FloatValueSet.TYPE_DOUBLE, -1.0, 1.0, FloatValueSet.NAN));
	}

	/** Process a toDegrees method invocation.
	 * @param node the MethodInvocation to act on.
	 * @param arguments the ExpressionResults referring to the arguments.
	 * @return the resulting ExpressionResult, or null if one could not be created. */
	private ExpressionResult processToDegrees(MethodInvocation node, ExpressionResult[] arguments) {
		return null;
	}

	/** Process a toRadians method invocation.
	 * @param node the MethodInvocation to act on.
	 * @param arguments the ExpressionResults referring to the arguments.
	 * @return the resulting ExpressionResult, or null if one could not be created. */
	private ExpressionResult processToRadians(MethodInvocation node, ExpressionResult[] arguments) {
		return null;
	}

	/** Process an ulp method invocation.
	 * @param node the MethodInvocation to act on.
	 * @param arguments the ExpressionResults referring to the arguments.
	 * @return the resulting ExpressionResult, or null if one could not be created. */
	private ExpressionResult processUlp(MethodInvocation node, ExpressionResult[] arguments) {
		return null;
	}

}
