package com.lanrivia.eclipse.analysis.dataflow.helpers;

import com.lanrivia.eclipse.analysis.dataflow.decorator.MemberDecorator;
import com.lanrivia.eclipse.analysis.dataflow.decorator.MemberDecoratorHelper;
import com.lanrivia.eclipse.analysis.dataflow.stack.ConditionResult;
import com.lanrivia.eclipse.analysis.dataflow.stack.ExpressionResult;
import com.lanrivia.eclipse.analysis.dataflow.state.VariableStates;
import com.lanrivia.eclipse.analysis.dataflow.values.ClassValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.IncompatibleTypesException;
import com.lanrivia.eclipse.analysis.dataflow.values.IntegerValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ReferenceValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ValueSetFactory;
import com.lanrivia.eclipse.analysis.dataflow.variables.Variable;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Modifier;

/** An ObjectHelper can provide value-based information about methods located in java.lang.Object. */
public class ObjectHelper extends MemberDecoratorHelper {

	//======================================================================================================
	// Methods

	/** {@inheritDoc} */
	@Override
	public ExpressionResult process(MemberDecorator memberDecorator, MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {

		// We work with the binding of this method invocation, if it can be determined
		final IMethodBinding methodBinding = node.resolveMethodBinding();

		// If the method binding cannot be found, we're done
		if (methodBinding == null) {
			return null;
		}

		// If this method is not declared by Object, we're done
		if (!ITypeBindingUtilities.isType(methodBinding.getDeclaringClass(), "java.lang", "Object")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			// The binding names the class that declares the resolved method. A call to an
			// override, such as String.equals, therefore binds to the overriding class and stops
			// here, so only calls to Object's own implementation continue.
			return null;
		}

		final String methodName = methodBinding.getName();
		final int argumentCount = arguments.length;
		try {

			// If this method is static we won't process it
			if (Modifier.isStatic(methodBinding.getModifiers())) {
				// Only instance methods have a receiver, which the handlers read from expression.
				return null;
			}

			// We can handle non-static methods
			if (methodName.equals("clone") && (argumentCount == 0)) //$NON-NLS-1$
			{
				return processClone(node, expression);
			}
			if (methodName.equals("equals") && (argumentCount == 1)) //$NON-NLS-1$
			{
				return processEquals(memberDecorator.getCurrentStates(), node, expression, arguments);
			}
			if (methodName.equals("getClass") && (argumentCount == 0)) //$NON-NLS-1$
			{
				return processGetClass(node, expression);
			}
			if (methodName.equals("hashCode") && (argumentCount == 0)) //$NON-NLS-1$
			{
				return processHashCode(node, expression);
			}
			if (methodName.equals("toString") && (argumentCount == 0)) //$NON-NLS-1$
			{
				return processToString(node, expression);
			}

			/////////////////////////////////////////////////////////////////////////////////////////////
			// Meta-knowledge: clone()
			// 1) Returns a class with the same fields (shallow copy).
			/////////////////////////////////////////////////////////////////////////////////////////////

			/////////////////////////////////////////////////////////////////////////////////////////////
			// Meta-knowledge: equal(a, b)
			// 1) Compares two objects for identity.
			// 2) Returns true if they are IDENTICAL, false otherwise.
			/////////////////////////////////////////////////////////////////////////////////////////////

			/////////////////////////////////////////////////////////////////////////////////////////////
			// Meta-knowledge: getClass(a)
			// 1) a != null
			// 2) Never returns null.
			/////////////////////////////////////////////////////////////////////////////////////////////

			/////////////////////////////////////////////////////////////////////////////////////////////
			// Meta-knowledge: hashCode(a)
			// 1) Returns an integer.
			/////////////////////////////////////////////////////////////////////////////////////////////
		} catch (Throwable e) {
			// Failures in the handlers, including the ClassCastException from a factory result of
			// another type, become a null result.
			return null;
		}

		// We don't process other methods
		return null;
	}

	/** Process a clone method invocation.
	 * @param node the MethodInvocation to act on.
	 * @param expression the ExpressionResult referring to the expression used to call the method.
	 * @return the resulting ExpressionResult, or null if one could not be created. */
	private ExpressionResult processClone(MethodInvocation node, ExpressionResult expression) {
		return null;
	}

	/** Process an equals method invocation.
	 * @param variableStates the VariableStates to act on.
	 * @param node the MethodInvocation to act on.
	 * @param expression the ExpressionResult referring to the expression used to call the method.
	 * @param arguments the ExpressionResults referring to the arguments.
	 * @return the resulting ExpressionResult, or null if one could not be created. */
	private ExpressionResult processEquals(VariableStates variableStates, MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {

		// Get the variable and value of the expression
		final Variable targetVariable = expression.getVariable();
		final ValueSet targetValue = expression.getValue();

		// Get the variable and value of the first (only) argument
		final Variable argumentVariable = arguments[0].getVariable();
		final ValueSet argumentValue = arguments[0].getValue();

		// If either the target or argument value cannot be found, we can't determine anything
		if ((targetValue == null) || (argumentValue == null)) {
			// A missing value on either side leaves equality unknown.
			return null;
		}

		// isEqualTo, equal and notEqual can each throw IncompatibleTypesException, so the direct
		// case is guarded as well.
		try {

			// If neither target or parameter is a variable, we can compute equality directly
			if ((targetVariable == null) && (argumentVariable == null)) {

				// Return whether or not the two values may be equal
				return new ExpressionResult(null, targetValue.isEqualTo(argumentValue));
			}

			// Otherwise, one or both of our target and parameter are variables, so we'll
			// return a constrained true and false set
			final VariableStates trueStates = new VariableStates(variableStates);
			// Two separate copies let the true branch and the false branch be narrowed
			// independently, while the states passed in stay unchanged.
			final VariableStates falseStates = new VariableStates(variableStates);

			// If the target is a variable, we can alter its true and false states
			if (targetVariable != null) {
				// On the true branch, the target keeps only the values that can equal the
				// argument. On the false branch, it keeps only those that can differ.
				targetVariable.setValue(trueStates, targetValue.equal(argumentValue));
				targetVariable.setValue(falseStates, targetValue.notEqual(argumentValue));
			}

			// If the argument is a variable, we can alter its true and false states
			if (argumentVariable != null) {
				// The argument is narrowed in the same way against the target, so both sides are
				// constrained when both are variables.
				argumentVariable.setValue(trueStates, argumentValue.equal(targetValue));
				argumentVariable.setValue(falseStates, argumentValue.notEqual(targetValue));
			}
			// Besides the possible outcomes, the result carries the narrowed states so that a
			// caller branching on the outcome can use them.
			return new ConditionResult(null, targetValue.isEqualTo(argumentValue), trueStates, falseStates);

		} catch (final IncompatibleTypesException e) {
			// The values cannot be compared, so nothing can be determined
		}
		// The branch copies are discarded when a comparison throws, so a failure partway through
		// leaves the current states as they were.
		return null;
	}

	/** Process a getClass method invocation.
	 * @param node the MethodInvocation to act on.
	 * @param expression the ExpressionResult referring to the expression used to call the method.
	 * @return the resulting ExpressionResult, or null if one could not be created. */
	private ExpressionResult processGetClass(MethodInvocation node, ExpressionResult expression) {

		// Get the value of the expression used to call the method
		final ValueSet target = expression.getValue();

		// Create a ClassValueSet
		final ClassValueSet result = (ClassValueSet) ValueSetFactory.createNonNullValue(node.getAST().resolveWellKnownType("java.lang.Class"));

		// If the target is a reference type, we can set the represented class
		if (target instanceof ReferenceValueSet) {
			// A target that is not a reference value still gives a non-null Class value, just
			// without a represented class.
			result.setRepresentedClass(((ReferenceValueSet) target).getType());
		}

		// Return the new value
		return new ExpressionResult(null, result);
	}

	/** Process a hashCode method invocation.
	 * @param node the MethodInvocation to act on.
	 * @param expression the ExpressionResult referring to the expression used to call the method.
	 * @return the resulting ExpressionResult, or null if one could not be created. */
	private ExpressionResult processHashCode(MethodInvocation node, ExpressionResult expression) {
		// hashCode can return any int, so no narrowing beyond the int type is applied.
		return new ExpressionResult(null, IntegerValueSet.forInt());
	}

	/** Process a toString method invocation.
	 * @param node the MethodInvocation to act on.
	 * @param expression the ExpressionResult referring to the expression used to call the method.
	 * @return the resulting ExpressionResult, or null if one could not be created. */
	private ExpressionResult processToString(MethodInvocation node, ExpressionResult expression) {

		// Get the value of the expression used to call the method
		final ValueSet target = expression.getValue();

		// If we can get a value, we can convert it directly to a String-based value
		if (target != null) {
			// The binding was already checked as non-null in process, and its return type is
			// String.
			return new ExpressionResult(null, target.convertToString(node.resolveMethodBinding().getReturnType()));
		}

		// Otherwise, return a non-null string value
		return nonNullString(node);

	}

}
