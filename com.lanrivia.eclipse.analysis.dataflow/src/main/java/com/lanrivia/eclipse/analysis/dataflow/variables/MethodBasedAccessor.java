package com.lanrivia.eclipse.analysis.dataflow.variables;

import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;
import com.lanrivia.eclipse.analysis.utilities.binding.IMethodBindingUtilities;

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;

/**
 * Accessor that reads through a getter and writes through a setter, each with its own argument
 * expressions.
 */
public class MethodBasedAccessor implements VariableAccessor {

	private IMethodBinding getter;
	private ExecutableExpression[] getterArguments;
	private IMethodBinding setter;
	private ExecutableExpression[] setterArguments;


	public MethodBasedAccessor( IMethodBinding getter, IMethodBinding setter ) {
		// Leaves the getter arguments null and gives the setter one argument slot, initially null.
		this( getter, null, setter, new ExecutableExpression[1] );
	}


	public MethodBasedAccessor( IMethodBinding getter,
			ExecutableExpression[] getterArguments,
			IMethodBinding setter,
			ExecutableExpression[] setterArguments ) {
		this.getter = getter;
		this.getterArguments = getterArguments;
		this.setter = setter;
		this.setterArguments = setterArguments;
	}


	public ITypeBinding getVariableType() {
		// getter must be non-null. This method, hashCode and toString all dereference it.
		return getter.getReturnType();
	}


	public IMethodBinding getGetMethodBinding() {
		return getter;
	}


	public ExecutableExpression[] getGetterArguments() {
		return getterArguments;
	}


	public IMethodBinding getSetMethodBinding() {
		return setter;
	}


	/**
	 * Returns a copy, so writing into the returned slots leaves this accessor unchanged.
	 * setterArguments must be non-null.
	 */
	public ExecutableExpression[] getSetterArguments() {
		int size = setterArguments.length;
		ExecutableExpression[] returnValue = new ExecutableExpression[size];
		System.arraycopy( setterArguments, 0, returnValue, 0, size );

		return returnValue;
	}


	/* == OBJECT METHODS ================================================= */

	/**
	 * Compares the specified object with this accessor for equality.
	 * <p>
	 * Returns <code>true</code> if the object is a <code>MethodBasedAccessor</code> with the same getter,
	 * getter arguments, setter and setter arguments.
	 * <p>
	 * This method is defined to be consistent with the method {@link #hashCode()}.
	 *
	 * @param object
	 * the object with which this accessor is compared
	 *
	 * @return
	 * <code>true</code> if the argument is equal to this accessor or <code>false</code> otherwise.
	 */
	public boolean equals( Object object ) {
		if ( this == object ) {
			return true;
		}

		// Uses instanceof, so a subclass instance with the same four parts compares equal.
		if ( !(object instanceof MethodBasedAccessor) ) {
			return false;
		}

		MethodBasedAccessor other = (MethodBasedAccessor) object;

		return equals( getter, other.getter ) &&
				equals( getterArguments, other.getterArguments ) &&
				equals( setter, other.setter ) &&
				equals( setterArguments, other.setterArguments );
	}


	/**
	 * Returns a hash code for this accessor, based on its getter.
	 *
	 * @return
	 * a hash code value for this accessor.
	 */
	public int hashCode() {
		return getter.hashCode();
	}


	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append( '.' ).append( getter.getName() ).append( '(' );
		if ( getterArguments != null ) {
			for ( int i = 0; i < getterArguments.length; i++ ) {
				if ( i > 0 ) {
					result.append( ", " );
				}
				result.append( getterArguments[i] );
			}
		}
		result.append( ')' );

		return result.toString();
	}


	private boolean equals( IMethodBinding method1, IMethodBinding method2 ) {
		if ( method1 == method2 ) {
			return true;
		} else if ( (method1 == null) || (method2 == null) ) {
			return false;
		}

		// Methods are compared by getRawKey, not identity, so two distinct binding objects with
		// the same key count as the same method.
		return IMethodBindingUtilities.getRawKey( method1 ).equals( IMethodBindingUtilities.getRawKey( method2 ) );
	}


	/**
	 * Equal when both arrays are null, or when they have the same length and equal elements
	 * position by position. A null slot matches only a null slot.
	 */
	private boolean equals( ExecutableExpression[] expressions1, ExecutableExpression[] expressions2 ) {
		if ( expressions1 == expressions2 ) {
			return true;
		} else if ( (expressions1 == null) || (expressions2 == null) ) {
			return false;
		}

		int count = expressions1.length;
		if ( expressions2.length != count ) {
			return false;
		}

		for ( int i = 0; i < count; i++ ) {
			ExecutableExpression expression1 = expressions1[i];
			ExecutableExpression expression2 = expressions2[i];

			if ( expression1 == null ) {
				if ( expression2 != null ) {
					return false;
				}
			} else if ( expression2 == null ) {
				return false;
			} else {
				if ( !expression1.equals( expression2 ) ) {
					return false;
				}
			}
		}

		return true;
	}

}
