/*
 * Models a variable with no variable binding, reached from a containing value through a
 * VariableAccessor. Its type, equality, hash and printed name come from the accessor combined with
 * the containing value that DerivedVariable keeps.
 */
package com.lanrivia.eclipse.analysis.dataflow.variables;

import com.lanrivia.eclipse.analysis.dataflow.state.VariableStates;
import com.lanrivia.eclipse.analysis.dataflow.values.ReferenceValueSet;

import org.eclipse.jdt.core.dom.ITypeBinding;

public class PseudoVariable extends DerivedVariable {

	private VariableAccessor accessor;


	public PseudoVariable( VariableAccessor accessor, ReferenceValueSet value ) {
		// A null binding goes up. The accessor must not be null because hashCode, toString and
		// getTypeBinding call it without a check.
		super( null, value );

		if ( accessor == null ) {
			throw new IllegalArgumentException( "Accessor cannot be null" );
		}

		this.accessor = accessor;
	}


	public boolean isStatic() {
		return false;
	}


	public boolean isFinal() {
		return true;
	}


	public VariableAccessor getVariableAccessor() {
		return accessor;
	}


	public boolean equals( Object object ) {
		if ( this == object ) {
			return true;
		}

		if ( (object != null) && (getClass() == object.getClass()) ) {
			PseudoVariable other = (PseudoVariable) object;

			return super.equals( object ) &&
					equals( accessor, other.accessor );
		} else {
			return false;
		}
	}


	public int hashCode() {
		return (super.hashCode() << 3) ^ accessor.hashCode();
	}


	public String toString() {
		return new StringBuffer().append( "(" ).
				append( getContainingValue() ).
				append( ")" ).
				append( accessor ).toString();
	}


	public String toString( VariableStates states ) {
		Variable holder = getHolder( states );

		if ( holder == null ) {
			return toString();
		}
		// A holder printing as "a" with a field accessor for x gives "a.x". Without a holder, the
		// text is the "(value)" form followed by the accessor.
		return new StringBuffer().append( holder.toString( states ) ).append( accessor ).toString();
	}


	public Variable copyFor( ReferenceValueSet value ) {
		return new PseudoVariable( accessor, value );
	}


	protected ITypeBinding getTypeBinding() {
		return accessor.getVariableType();
	}

}
