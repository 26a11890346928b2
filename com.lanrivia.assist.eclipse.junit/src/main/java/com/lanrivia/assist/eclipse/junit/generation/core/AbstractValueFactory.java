package com.lanrivia.assist.eclipse.junit.generation.core;

import com.lanrivia.assist.eclipse.junit.generation.util.UnitTestValueManager;
import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;
import com.lanrivia.eclipse.debug.Logger;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.Modifier;

/**
 * <p>
 * Provides the default implementation for computing values of a specific type. If the type binding is
 * an array, then {@link #computeValuesForArrayType} will be invoked. If the type is an interface, then
 * {@link #computeValuesForInterfaceType} will be invoked. If the type is abstract, then
 * {@link #computeValuesForAbstractType} will be invoked. In all other cases,
 * {@link #computeValuesForConcreteType} will be invoked.
 * </p>
 * <p>
 * <b>Clients should extend this superclass if they want to provide their own values for classes,
 * interfaces or abstract classes.</b>
 * </p>
 */
public abstract class AbstractValueFactory implements ValueFactory {

	/**
	 * Shared empty result returned by every default hook. It has no elements, so handing the same
	 * instance to all callers is harmless.
	 */
	protected static final ExecutableExpression[] NO_VALUES = new ExecutableExpression[] {};

	/**
	 * Computes values for array types, interface types, abstract types or for concrete types.
	 * 
	 * @see com.lanrivia.assist.eclipse.junit.generation.core.ValueFactory#computeValuesForType(UnitTestValueManager,
	 *      ITypeBinding)
	 */
	public ExecutableExpression[] computeValuesForType(UnitTestValueManager valueManager, ITypeBinding targetType) {
		// Arrays are checked first so an array binding never reaches the interface, abstract or
		// concrete hooks.
		if (targetType.isArray()) {
			return computeValuesForArrayType(valueManager, targetType);
		}
		// Checked before the abstract test so that an interface whose modifiers include abstract
		// still reaches the interface hook.
		if (targetType.isInterface()) {
			return computeValuesForInterfaceType(valueManager, targetType);
		}
		if (Modifier.isAbstract(targetType.getModifiers())) {
			return computeValuesForAbstractType(valueManager, targetType);
		}
		return computeValuesForConcreteType(valueManager, targetType);
	}

	/**
	 * Computes values for interface types, abstract types or for concrete types. Returns an empty
	 * array if the type could not be accessed.
	 * 
	 * @see com.lanrivia.assist.eclipse.junit.generation.core.ValueFactory#computeValuesForType(UnitTestValueManager,
	 *      IType)
	 */
	public ExecutableExpression[] computeValuesForType(UnitTestValueManager valueManager, IType targetType) {
		// This overload has no array branch because an IType models a declared type, not an array.
		// Any exception, whether from isInterface, getFlags or a subclass hook, is logged and
		// turned into an empty result.
		try {
			if (targetType.isInterface()) {
				return computeValuesForInterfaceType(valueManager, targetType);
			}
			// getFlags returns model flags, tested here with the dom Modifier constant. This
			// relies on the abstract bit having the same value in both.
			if (Modifier.isAbstract(targetType.getFlags())) {
				return computeValuesForAbstractType(valueManager, targetType);
			}
			return computeValuesForConcreteType(valueManager, targetType);
		} catch (Exception exception) {
			Logger.log("Could not compute values for type " + targetType.getFullyQualifiedName(), exception);
			return NO_VALUES;
		}
	}

	/**
	 * Default implementation returns an empty array.
	 */
	protected ExecutableExpression[] computeValuesForArrayType(UnitTestValueManager valueManager,
			ITypeBinding targetType) {
		// Each hook returns an empty result unless overridden. The ITypeBinding and IType
		// overloads for a kind are independent, so overriding one does not cover the other.
		return NO_VALUES;
	}

	/**
	 * Default implementation returns an empty array.
	 */
	protected ExecutableExpression[] computeValuesForInterfaceType(UnitTestValueManager valueManager,
			ITypeBinding targetType) {
		return NO_VALUES;
	}

	/**
	 * Default implementation returns an empty array.
	 */
	protected ExecutableExpression[] computeValuesForInterfaceType(UnitTestValueManager valueManager, IType targetType) {
		return NO_VALUES;
	}

	/**
	 * Default implementation returns an empty array.
	 */
	protected ExecutableExpression[] computeValuesForAbstractType(UnitTestValueManager valueManager,
			ITypeBinding targetType) {
		return NO_VALUES;
	}

	/**
	 * Default implementation returns an empty array.
	 */
	protected ExecutableExpression[] computeValuesForAbstractType(UnitTestValueManager valueManager, IType targetType) {
		return NO_VALUES;
	}

	/**
	 * Default implementation returns an empty array.
	 */
	protected ExecutableExpression[] computeValuesForConcreteType(UnitTestValueManager valueManager,
			ITypeBinding targetType) {
		return NO_VALUES;
	}

	/**
	 * Default implementation returns an empty array.
	 */
	protected ExecutableExpression[] computeValuesForConcreteType(UnitTestValueManager valueManager, IType targetType) {
		return NO_VALUES;
	}
}
