package com.lanrivia.eclipse.analysis.dataflow.helpers;

import com.lanrivia.eclipse.analysis.dataflow.decorator.MemberDecorator;
import com.lanrivia.eclipse.analysis.dataflow.decorator.MemberDecoratorHelper;
import com.lanrivia.eclipse.analysis.dataflow.stack.ExpressionResult;
import com.lanrivia.eclipse.analysis.dataflow.state.VariableStates;
import com.lanrivia.eclipse.analysis.dataflow.values.ReferenceValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.StringValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ValueSetFactory;
import com.lanrivia.eclipse.analysis.dataflow.variables.Variable;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Modifier;

/** A PrintWriterHelper can provide value-based information about methods located in <code>java.io.PrintWriter</code>. */
public class PrintWriterHelper extends MemberDecoratorHelper {

	//======================================================================================================
	// Methods

	/** {@inheritDoc} */
	@SuppressWarnings("null")
	@Override
	public ExpressionResult process(MemberDecorator memberDecorator, ClassInstanceCreation node, ExpressionResult expression, ExpressionResult[] arguments) {

		// We work with the type binding of this class instance creation, if it can be determined
		// and bail if it is not java.io.PrintWriter
		final ITypeBinding resultType = node.resolveTypeBinding();
		if (!ITypeBindingUtilities.isType(resultType, "java.io", "PrintWriter")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			return null;
		}

		// Get the constructor method binding and bail if it is not available
		IMethodBinding constructorBinding;
		constructorBinding = node.resolveConstructorBinding();
		// Without a constructor binding, the parameter types used to choose a handler are unknown.
		if (constructorBinding == null) {
			return null;
		}

		// Get the parameter types
		final ITypeBinding[] parameterTypes = constructorBinding.getParameterTypes();
		// Every PrintWriter constructor takes at least one parameter, so index 0 exists. The
		// constructor is chosen by its resolved binding rather than by the argument values.
		if (ITypeBindingUtilities.isType(parameterTypes[0], "java.io", "File")) {
			// Each constructor handler returns null, so this method returns null for these four
			// first-parameter types. The non-null fallback below is reached only for other
			// first-parameter types.
			return processPrintWriterFile(memberDecorator.getCurrentStates(), node, arguments);
		} else if (ITypeBindingUtilities.isType(parameterTypes[0], "java.io", "OutputStream")) {
			return processPrintWriterOutputStream(memberDecorator.getCurrentStates(), node, arguments);
		} else if (ITypeBindingUtilities.isType(parameterTypes[0], "java.io", "Writer")) {
			return processPrintWriterWriter(memberDecorator.getCurrentStates(), node, arguments);
		} else if (ITypeBindingUtilities.isType(parameterTypes[0], "java.lang", "String")) {
			return processPrintWriterString(memberDecorator.getCurrentStates(), node, arguments);
		}

		// Otherwise, we can look up a non-null value
		return new ExpressionResult(null, ValueSetFactory.createNonNullValue(node.resolveTypeBinding()));
	}

	/** {@inheritDoc} */
	@Override
	public ExpressionResult process(MemberDecorator memberDecorator, MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {

		// We work with the binding of this method invocation, if it can be determined
		final IMethodBinding methodBinding = node.resolveMethodBinding();

		// If the method binding cannot be found, we're done
		if (methodBinding == null) {
			return null;
		}

		// If this method is not declared by PrintWriter, we're done
		if (!ITypeBindingUtilities.isType(methodBinding.getDeclaringClass(), "java.io", "PrintWriter")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			return null;
		}

		final String methodName = methodBinding.getName();
		// Any Throwable raised by a method handler becomes a null result.
		try {

			// If this method is static we won't process it
			if (Modifier.isStatic(methodBinding.getModifiers())) {
				// Only instance methods have a receiver expression for the handlers to use.
				return null;
			}

			// We can handle non-static methods; parameter counts are not checked
			if (methodName.equals("append")) {
				// append returns the PrintWriter itself, so its handler returns the receiver's
				// result unchanged.
				return processAppend(node, expression, arguments);
			} else if (methodName.equals("checkError")) {
				return processCheckError(node, expression, arguments);
			} else if (methodName.equals("close")) {
				return processClose(node, expression, arguments);
			} else if (methodName.equals("flush")) {
				return processFlush(node, expression, arguments);
			} else if (methodName.equals("format")) {
				return processFormat(memberDecorator.getCurrentStates(), node, expression, arguments);
			} else if (methodName.equals("print")) {
				return processPrint(node, expression, arguments);
			} else if (methodName.equals("printf")) {
				return processPrintf(memberDecorator.getCurrentStates(), node, expression, arguments);
			} else if (methodName.equals("println")) {
				return processPrintln(node, expression, arguments);
			} else if (methodName.equals("setError")) {
				return processSetError(node, expression, arguments);
			} else if (methodName.equals("write")) {
				return processWrite(node, expression, arguments);
			}
		} catch (Throwable e) {
			return null;
		}

		// We don't process other methods
		return null;
	}

	/** Process a PrintWriter constructor whose first parameter is a File.
	 * @param currentStates the VariableStates to act on.
	 * @param node the ClassInstanceCreation to act on.
	 * @param arguments the ExpressionResults referring to the arguments.
	 * @return the resulting ExpressionResult, or null if one could not be created. */
	private ExpressionResult processPrintWriterFile(VariableStates currentStates, ClassInstanceCreation node, ExpressionResult[] arguments) {

		// Get the variable for the first argument, if available
		final Variable fileVariable = arguments[0].getVariable();
		// Only an argument held in a variable can be narrowed. A literal or a call result has
		// nothing to update.
		if (fileVariable != null) {
			ReferenceValueSet fileValue = (ReferenceValueSet) fileVariable.getValue(currentStates);
			// The value is changed on a copy and then stored back into the current states with
			// setValue.
			fileValue = fileValue.getModifiableCopy();
			// Execution continues past the constructor only if this argument was non-null, so null
			// is removed from the argument's possible values.
			fileValue.setCanBeNull(false);
			fileVariable.setValue(currentStates, fileValue);
			// A second argument is present only in the File-and-charset-name form, so index 1 is
			// read only then.
			if (arguments.length > 1) {
				final Variable csnVariable = arguments[1].getVariable();
				if (csnVariable != null) {
					ReferenceValueSet csnValue = (ReferenceValueSet) csnVariable.getValue(currentStates);
					// Only a StringValueSet can hold known string values; any other value for the
					// charset name is left as it was.
					if (csnValue instanceof StringValueSet) {
						csnValue = csnValue.getModifiableCopy();
						csnValue.setCanBeNull(false);
						csnVariable.setValue(currentStates, csnValue);
					}
				}
			}
		}

		// No value is returned from this method
		return null;
	}

	/** Process a PrintWriter constructor whose first parameter is an OutputStream.
	 * @param currentStates the VariableStates to act on.
	 * @param node the ClassInstanceCreation to act on.
	 * @param arguments the ExpressionResults referring to the arguments.
	 * @return the resulting ExpressionResult, or null if one could not be created. */
	private ExpressionResult processPrintWriterOutputStream(VariableStates currentStates, ClassInstanceCreation node, ExpressionResult[] arguments) {

		// Get the variable for the first argument, if available
		final Variable outVariable = arguments[0].getVariable();
		if (outVariable != null) {
			ReferenceValueSet outValue = (ReferenceValueSet) outVariable.getValue(currentStates);
			outValue = outValue.getModifiableCopy();
			outValue.setCanBeNull(false);
			outVariable.setValue(currentStates, outValue);
		}

		// No value is returned from this method
		return null;
	}

	/** Process a PrintWriter constructor whose first parameter is a Writer.
	 * @param currentStates the VariableStates to act on.
	 * @param node the ClassInstanceCreation to act on.
	 * @param arguments the ExpressionResults referring to the arguments.
	 * @return the resulting ExpressionResult, or null if one could not be created. */
	private ExpressionResult processPrintWriterWriter(VariableStates currentStates, ClassInstanceCreation node, ExpressionResult[] arguments) {

		// Get the variable for the first argument, if available
		final Variable outVariable = arguments[0].getVariable();
		if (outVariable != null) {
			ReferenceValueSet outValue = (ReferenceValueSet) outVariable.getValue(currentStates);
			outValue = outValue.getModifiableCopy();
			outValue.setCanBeNull(false);
			outVariable.setValue(currentStates, outValue);
		}

		// No value is returned from this method
		return null;
	}

	/** Process a PrintWriter constructor whose first parameter is a file name String.
	 * @param currentStates the VariableStates to act on.
	 * @param node the ClassInstanceCreation to act on.
	 * @param arguments the ExpressionResults referring to the arguments.
	 * @return the resulting ExpressionResult, or null if one could not be created. */
	private ExpressionResult processPrintWriterString(VariableStates currentStates, ClassInstanceCreation node, ExpressionResult[] arguments) {

		// Get the variable for the first argument, should be a String
		final Variable fileNameVariable = arguments[0].getVariable();
		if (fileNameVariable != null) {
			// The file name is assumed non-null after the constructor, and its copy is stored back
			// in the same way as the File form.
			ReferenceValueSet fileNameValue = (ReferenceValueSet) fileNameVariable.getValue(currentStates);
			fileNameValue = fileNameValue.getModifiableCopy();
			fileNameValue.setCanBeNull(false);
			fileNameVariable.setValue(currentStates, fileNameValue);
			// A charset name appears only in the two-argument String form.
			if (arguments.length > 1) {
				final Variable csnVariable = arguments[1].getVariable();
				if (csnVariable != null) {
					ReferenceValueSet csnValue = (ReferenceValueSet) csnVariable.getValue(currentStates);
					if (csnValue instanceof StringValueSet) {
						csnValue = csnValue.getModifiableCopy();
						csnValue.setCanBeNull(false);
						csnVariable.setValue(currentStates, csnValue);
					}
				}
			}
		}

		// No value is returned from this method
		return null;
	}

	/** Process an append method invocation.
	 * @param node the MethodInvocation to act on.
	 * @param expression the ExpressionResult referring to the expression used to call the method.
	 * @param arguments the ExpressionResults referring to the arguments.
	 * @return the resulting ExpressionResult, or null if one could not be created. */
	private ExpressionResult processAppend(MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		return expression;
	}

	/** Process a checkError method invocation.
	 * @param node the MethodInvocation to act on.
	 * @param expression the ExpressionResult referring to the expression used to call the method.
	 * @param arguments the ExpressionResults referring to the arguments.
	 * @return the resulting ExpressionResult, or null if one could not be created. */
	private ExpressionResult processCheckError(MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		// checkError's outcome is not derived, so the caller receives null.
		return null;
	}

	/** Process a close method invocation.
	 * @param node the MethodInvocation to act on.
	 * @param expression the ExpressionResult referring to the expression used to call the method.
	 * @param arguments the ExpressionResults referring to the arguments.
	 * @return the resulting ExpressionResult, or null if one could not be created. */
	private ExpressionResult processClose(MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		return null;
	}

	/** Process a flush method invocation.
	 * @param node the MethodInvocation to act on.
	 * @param expression the ExpressionResult referring to the expression used to call the method.
	 * @param arguments the ExpressionResults referring to the arguments.
	 * @return the resulting ExpressionResult, or null if one could not be created. */
	private ExpressionResult processFlush(MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		return null;
	}

	/** Process a format method invocation.
	 * @param currentStates the VariableStates to act on.
	 * @param node the MethodInvocation to act on.
	 * @param expression the ExpressionResult referring to the expression used to call the method.
	 * @param arguments the ExpressionResults referring to the arguments.
	 * @return the resulting ExpressionResult, or null if one could not be created. */
	private ExpressionResult processFormat(VariableStates currentStates, MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {

		// The format string is the only argument we can check. It is at index zero or one, depending
		// on whether or not the first argument is a Locale object
		Variable formatVariable;
		// format has a Locale-first form and a form without a Locale. The resolved parameter types
		// decide whether the format string is at index 1 or index 0.
		if (ITypeBindingUtilities.isTypeOrSubtype(node.resolveMethodBinding().getParameterTypes()[0], "java.util", "Locale")) {
			// The Locale form always has the format string as its second argument, so index 1
			// exists here.
			formatVariable = arguments[1].getVariable();
		} else {
			formatVariable = arguments[0].getVariable();
		}
		if (formatVariable != null) {
			ReferenceValueSet formatValue = (ReferenceValueSet) formatVariable.getValue(currentStates);
			formatValue = formatValue.getModifiableCopy();
			// The format string is assumed non-null after the call, in the same way as the
			// constructor arguments.
			formatValue.setCanBeNull(false);
			formatVariable.setValue(currentStates, formatValue);
		}
		// format returns the PrintWriter itself, so the receiver's result stands for the call's
		// value.
		return expression;
	}

	/** Process a print method invocation.
	 * @param node the MethodInvocation to act on.
	 * @param expression the ExpressionResult referring to the expression used to call the method.
	 * @param arguments the ExpressionResults referring to the arguments.
	 * @return the resulting ExpressionResult, or null if one could not be created. */
	private ExpressionResult processPrint(MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		return null;
	}

	/** Process a printf method invocation.
	 * @param currentStates the VariableStates to act on.
	 * @param node the MethodInvocation to act on.
	 * @param expression the ExpressionResult referring to the expression used to call the method.
	 * @param arguments the ExpressionResults referring to the arguments.
	 * @return the resulting ExpressionResult, or null if one could not be created. */
	private ExpressionResult processPrintf(VariableStates currentStates, MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {

		// The format string is the only argument we can check. It is at index zero or one, depending
		// on whether or not the first argument is a Locale object
		Variable formatVariable;
		// The same Locale check as in format chooses the index of the format string.
		if (ITypeBindingUtilities.isTypeOrSubtype(node.resolveMethodBinding().getParameterTypes()[0], "java.util", "Locale")) {
			formatVariable = arguments[1].getVariable();
		} else {
			formatVariable = arguments[0].getVariable();
		}
		if (formatVariable != null) {
			ReferenceValueSet formatValue = (ReferenceValueSet) formatVariable.getValue(currentStates);
			formatValue = formatValue.getModifiableCopy();
			formatValue.setCanBeNull(false);
			formatVariable.setValue(currentStates, formatValue);
		}
		// printf returns the PrintWriter itself, so the receiver's result stands for the call's
		// value.
		return expression;
	}

	/** Process a println method invocation.
	 * @param node the MethodInvocation to act on.
	 * @param expression the ExpressionResult referring to the expression used to call the method.
	 * @param arguments the ExpressionResults referring to the arguments.
	 * @return the resulting ExpressionResult, or null if one could not be created. */
	private ExpressionResult processPrintln(MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		return null;
	}

	/** Process a setError method invocation.
	 * @param node the MethodInvocation to act on.
	 * @param expression the ExpressionResult referring to the expression used to call the method.
	 * @param arguments the ExpressionResults referring to the arguments.
	 * @return the resulting ExpressionResult, or null if one could not be created. */
	private ExpressionResult processSetError(MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		return null;
	}

	/** Process a write method invocation.
	 * @param node the MethodInvocation to act on.
	 * @param expression the ExpressionResult referring to the expression used to call the method.
	 * @param arguments the ExpressionResults referring to the arguments.
	 * @return the resulting ExpressionResult, or null if one could not be created. */
	private ExpressionResult processWrite(MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		return null;
	}

}
