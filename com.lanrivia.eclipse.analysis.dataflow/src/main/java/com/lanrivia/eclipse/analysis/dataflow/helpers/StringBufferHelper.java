/*
 * Models StringBuffer and StringBuilder for the dataflow analysis by turning their construction
 * and instance calls into ExpressionResults without tracking the characters they hold. A
 * constructor call yields a non-null reference of the created type. Method calls dispatch on the
 * simple name: the calls that return the buffer itself pass the receiver's result through
 * unchanged, length-style queries yield integer ranges, and toString yields a non-null value of
 * the call's type. All other cases, including a Throwable from a handler, yield null.
 */
package com.lanrivia.eclipse.analysis.dataflow.helpers;

import com.lanrivia.eclipse.analysis.dataflow.decorator.MemberDecorator;
import com.lanrivia.eclipse.analysis.dataflow.decorator.MemberDecoratorHelper;
import com.lanrivia.eclipse.analysis.dataflow.stack.ExpressionResult;
import com.lanrivia.eclipse.analysis.dataflow.values.IntegerValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ReferenceValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ValueSetFactory;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Modifier;

public class StringBufferHelper extends MemberDecoratorHelper {

	/**
	 * Handles instance creation and accepts only the two buffer types, checked against the
	 * resolved type of the creation expression. The argument is inspected but does not change the
	 * result, so new StringBuilder() and new StringBuilder("x") both give a non-null value with no
	 * variable attached.
	 */
	@Override
	public ExpressionResult process(
		MemberDecorator memberDecorator, ClassInstanceCreation node,
		ExpressionResult expression, ExpressionResult[] arguments) {
		
		ITypeBinding resultType = node.resolveTypeBinding(); 
		
		if (!ITypeBindingUtilities.isType(resultType, "java.lang", "StringBuffer") &&
			!ITypeBindingUtilities.isType(resultType, "java.lang", "StringBuilder")) {
			return null;
		}
		
		int numArgs = arguments.length;
		
		// In the Java API a single argument is either an int capacity or an initial character
		// sequence; only the reference case is singled out.
		if (numArgs == 1) {
			
			ExpressionResult argument = arguments[0];
			ValueSet argValue = argument.getValue();
			
			if (argValue instanceof ReferenceValueSet) {
				// the contents of a character sequence argument are not tracked
			}
		}
		
		// A constructor never yields null, so the value set is the non-null value of the created
		// type.
		return new ExpressionResult(
			null, ValueSetFactory.createNonNullValue(node.resolveTypeBinding()));
	}

	/**
	 * Accepts methods declared on either buffer type. A null binding, a static method or a name
	 * that is not listed returns null.
	 */
	@Override
	public ExpressionResult process(
		MemberDecorator memberDecorator, MethodInvocation node,
		ExpressionResult expression, ExpressionResult[] arguments) {

		IMethodBinding methodBinding = node.resolveMethodBinding();

		if (methodBinding == null) {
			return null;
		}

		ITypeBinding declaringClass = methodBinding.getDeclaringClass();
		if (!ITypeBindingUtilities.isType(
				declaringClass, "java.lang", "StringBuffer") &&
			!ITypeBindingUtilities.isType(
				declaringClass, "java.lang", "StringBuilder")) {

     		return null;
		}

		String methodName = methodBinding.getName();

		try {
			if (Modifier.isStatic(methodBinding.getModifiers())) {
				return null;
			} else if (methodName.equals("append")) { //$NON-NLS-1$
				return processAppend(node, expression, arguments);
			} else if (methodName.equals("appendCodePoint")) {
				return processAppendCodePoint(node, expression, arguments);
			} else if (methodName.equals("capacity")) { //$NON-NLS-1$
				return processCapacity(node, expression, arguments);
			} else if (methodName.equals("charAt")) { //$NON-NLS-1$
				return processCharAt(node, expression, arguments);
			} else if (methodName.equals("codePointAt")) {
				return processCodePointAt(node, expression, arguments);
			} else if (methodName.equals("codePointBefore")) {
				return processCodePointBefore(node, expression, arguments);
			} else if (methodName.equals("codePointCount")) {
				return processCodePointCount(node, expression, arguments);
			} else if (methodName.equals("delete")) { //$NON-NLS-1$
				return processDelete(node, expression, arguments);
			} else if (methodName.equals("deleteCharAt")) { //$NON-NLS-1$
				return processDeleteCharAt(node, expression, arguments);
			} else if (methodName.equals("ensureCapacity")) { //$NON-NLS-1$
				return processEnsureCapacity(node, expression, arguments);
			} else if (methodName.equals("getChars")) { //$NON-NLS-1$
				return processGetChars(node, expression, arguments);
			} else if (methodName.equals("indexOf")) {
				return processIndexOf(node, expression, arguments);
			} else if (methodName.equals("insert")) { //$NON-NLS-1$
				return processInsert(node, expression, arguments);
			} else if (methodName.equals("lastIndexOf")) {
				return processLastIndexOf(node, expression, arguments);
			} else if (methodName.equals("length")) { //$NON-NLS-1$
				return processLength(node, expression, arguments);
			} else if (methodName.equals("offsetByCodePoints")) {
				return processOffsetByCodePoints(node, expression, arguments);
			} else if (methodName.equals("replace")) { //$NON-NLS-1$
				return processReplace(node, expression, arguments);
			} else if (methodName.equals("reverse")) { //$NON-NLS-1$
				return processReverse(node, expression, arguments);
			} else if (methodName.equals("setCharAt")) { //$NON-NLS-1$
				return processSetCharAt(node, expression, arguments);
			} else if (methodName.equals("setLength")) { //$NON-NLS-1$
				return processSetLength(node, expression, arguments);
			} else if (methodName.equals("subSequence")) { //$NON-NLS-1$
				return processSubSequence(node, expression, arguments);
			} else if (methodName.equals("substring")) { //$NON-NLS-1$
				return processSubstring(node, expression, arguments);
			} else if (methodName.equals("toString")) { //$NON-NLS-1$
				return processToString(node, expression, arguments);
			} else if (methodName.equals("trimToSize")) { //$NON-NLS-1$
				return processTrimToSize(node, expression, arguments);
			} else {
				return null;
			}
		} catch (Throwable e) {
			// Failures inside a handler fall back to null instead of propagating to the decorator.
			return null;
		}
	}
	
	/**
	 * append returns the buffer it was called on, so the receiver's result, including its
	 * variable, is passed through; in sb.append(a).append(b) each link evaluates to the result of
	 * sb.
	 */
	private ExpressionResult processAppend(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		return expression;
	}
	
	private ExpressionResult processAppendCodePoint(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		return expression;
	}
	
	private ExpressionResult processCapacity(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		// Capacity is never negative, so the shared set of non-negative ints is used, and the
		// actual size is not tracked.
		return new ExpressionResult(null, IntegerValueSet.NON_NEGATIVE_INTS);
	}
	
	private ExpressionResult processCharAt(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		// charAt and the code point queries below return null, the same result as a method that is
		// not listed.
		return null;
	}
	
	private ExpressionResult processCodePointAt(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		return null;
	}
	
	private ExpressionResult processCodePointBefore(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		return null;
	}
	
	private ExpressionResult processCodePointCount(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		return null;
	}
	
	/**
	 * delete, deleteCharAt, insert, replace and reverse each return the receiver in the Java API,
	 * so these handlers pass expression through just as processAppend does.
	 */
	private ExpressionResult processDelete(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		return expression;
	}
	
	private ExpressionResult processDeleteCharAt(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		return expression;
	}
	
	private ExpressionResult processEnsureCapacity(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		return null;
	}
	
	private ExpressionResult processGetChars(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		return null;
	}
	
	private ExpressionResult processIndexOf(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		// indexOf returns -1 when the search fails and otherwise an index, so the range is -1
		// through Integer.MAX_VALUE; for example, searching for "z" in "abc" gives -1, which is
		// inside the range.
		return new ExpressionResult(
			null, new IntegerValueSet(IntegerValueSet.TYPE_INT, -1L, Integer.MAX_VALUE));
	}
	
	private ExpressionResult processInsert(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		return expression;
	}
	
	private ExpressionResult processLastIndexOf(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		return new ExpressionResult(
			null, new IntegerValueSet(IntegerValueSet.TYPE_INT, -1L, Integer.MAX_VALUE));
	}
	
	private ExpressionResult processLength(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		// A length is never negative; the actual length is not tracked, so the whole non-negative
		// set is used.
		return new ExpressionResult(null, IntegerValueSet.NON_NEGATIVE_INTS);
	}
	
	private ExpressionResult processOffsetByCodePoints(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		// offsetByCodePoints returns an index into the buffer, which is why the non-negative set
		// is used.
		return new ExpressionResult(null, IntegerValueSet.NON_NEGATIVE_INTS);
	}
	
	private ExpressionResult processReplace(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		return expression;
	}
	
	private ExpressionResult processReverse(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		return expression;
	}
	
	private ExpressionResult processSetCharAt(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		return null;
	}
	
	private ExpressionResult processSetLength(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		return null;
	}
	
	private ExpressionResult processSubSequence(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		return null;
	}
	
	private ExpressionResult processSubstring(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		return null;
	}
	
	private ExpressionResult processToString(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		// For a buffer's toString the resolved type is java.lang.String; toString never returns
		// null, so the result is a non-null value of that type with no variable.
		ITypeBinding methodType = node.resolveTypeBinding();
		
		return new ExpressionResult(null, ValueSetFactory.createNonNullValue(methodType));
	}
	
	private ExpressionResult processTrimToSize(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		return null;
	}
}
