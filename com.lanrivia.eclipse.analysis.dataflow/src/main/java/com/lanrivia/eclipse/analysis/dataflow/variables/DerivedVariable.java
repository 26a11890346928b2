package com.lanrivia.eclipse.analysis.dataflow.variables;

import com.lanrivia.eclipse.analysis.dataflow.state.VariableStates;
import com.lanrivia.eclipse.analysis.dataflow.values.ReferenceValueSet;

import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.jdt.core.dom.IVariableBinding;

/**
 * Variable reached through a containing reference value. Two instances are equal only when both
 * the simple variable and the containing value match.
 */
public class DerivedVariable extends SimpleVariable {

	private ReferenceValueSet value;


	public DerivedVariable( IVariableBinding variableBinding, ReferenceValueSet value ) {
		super( variableBinding );

		this.value = value;
	}


	/* == OBJECT METHODS ================================================= */

	/**
	 * Compares the specified object with this <code>Variable</code> for equality.
	 * <p>
	 * Returns <code>true</code> if the object is of the same class, is equal as a simple variable and
	 * has an equal containing value.
	 * <p>
	 * This method is defined to be consistent with the method {@link #hashCode()}.
	 *
	 * @param object
	 * the object with which this <code>Variable</code> is compared
	 *
	 * @return
	 * <code>true</code> if the argument is equal to this <code>Variable</code> or <code>false</code> otherwise.
	 */
	public boolean equals( Object object ) {
		if ( this == object ) {
			return true;
		}

		// Exact class comparison means a PseudoVariable never equals a plain DerivedVariable,
		// which keeps equals symmetric across the subclasses.
		if ( (object != null) && (getClass() == object.getClass()) ) {
			DerivedVariable other = (DerivedVariable) object;

			return super.equals( object ) && equals( value, other.value );
		} else {
			return false;
		}
	}


	/**
	 * Returns a hash code for this <code>Variable</code>, combining the hash code of the simple
	 * variable with that of the containing value.&nbsp;
	 * This method is defined to be consistent with the method {@link #equals(Object)}.
	 *
	 * @return
	 * a hash code value for this <code>Variable</code>.
	 */
	public int hashCode() {
		if ( value == null ) {
			return super.hashCode();
		}

		// The shift keeps the two hashes from cancelling when they are equal. With both at 5, 5 ^
		// 5 = 0, while (5 << 3) ^ 5 = 45.
		return (super.hashCode() << 3) ^ value.hashCode();
	}


	public String toString() {
		return new StringBuffer().append( '(' ).
				append( value ).
				append( ")." ).
				append( getVariableBinding().getName() ).toString();
	}


	public String toString( VariableStates states ) {
		// The variable is named through whichever variable currently holds the containing value.
		// When none does, it falls back to "(value).name".
		Variable holder = getHolder( states );

		if ( holder == null ) {
			return toString();
		}
		return new StringBuffer().append( holder.toString( states ) ).
				append( '.' ).
				append( getVariableBinding().getName() ).toString();
	}


	/**
	 * Returns the variable that currently holds the containing value, or null when none does or
	 * when the only ones left are derived variables contained in this same value, which would name
	 * this variable by itself.
	 */
	protected Variable getHolder( VariableStates states ) {
		Variable[] variables = states.getVariablesWithCurrentValue( value );

		if ( variables.length == 0 ) {
			return null;
		}
		if ( variables.length > 1 ) {
			// Ranks ThisVariable first, then other derived variables, then the rest, and derived
			// variables contained in this same value last; only
			// the first after sorting is used. Arrays.sort is stable on objects, so equal
			// ranks keep the order given by states.
			Arrays.sort( variables, new Comparator() {

				public int compare( Object object1, Object object2 ) {
					return getRank( object1 ) - getRank( object2 );
				}


				private int getRank( Object object ) {
					if ( namesOwnValue( object ) ) {
						return 3;
					} else if ( object instanceof ThisVariable ) {
						return 0;
					} else if ( object instanceof DerivedVariable ) {
						return 1;
					} else {
						return 2;
					}
				}

			} );
		}
		return namesOwnValue( variables[0] ) ? null : variables[0];
	}


	/* == CLONEABLE METHODS ============================================== */

	/**
	 * Create a new <code>Variable</code> which is equal to this one, except for its value.&nbsp;
	 * This new value is set to value that is used as an argument to this method.&nbsp;
	 * No other attribute of this variable are affected.
	 *
	 * @param value
	 * the value to be associated with the new variable
	 *
	 * @return
	 * a new <code>Variable</code> which is equal to this one, except for its containing value, which
	 * is equal to the argument value
	 */
	public Variable copyFor( ReferenceValueSet value ) {
		return new DerivedVariable( getVariableBinding(), value );
	}


	protected ReferenceValueSet getContainingValue() {
		return value;
	}


	private boolean namesOwnValue( Object object ) {
		return (object instanceof DerivedVariable)
				&& equals( value, ((DerivedVariable) object).getContainingValue() );
	}


	/**
	 * Null-safe equality: two nulls are equal, and a null never equals a non-null.
	 */
	protected boolean equals( Object object1, Object object2 ) {
		if ( object1 == null ) {
			if ( object2 == null ) {
				return true;
			} else {
				return false;
			}
		} else {
			if ( object2 == null ) {
				return false;
			}
		}

		return object1.equals( object2 );
	}

}
