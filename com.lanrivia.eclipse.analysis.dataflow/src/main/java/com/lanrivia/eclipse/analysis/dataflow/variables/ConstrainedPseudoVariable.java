package com.lanrivia.eclipse.analysis.dataflow.variables;

import com.lanrivia.eclipse.analysis.dataflow.state.VariableStates;
import com.lanrivia.eclipse.analysis.dataflow.values.BooleanValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.FloatValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.IncompatibleTypesException;
import com.lanrivia.eclipse.analysis.dataflow.values.IntegerValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ReferenceValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.StringValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ValueSet;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;
import com.lanrivia.eclipse.debug.Tracer;

import org.eclipse.jdt.core.dom.ITypeBinding;

/**
 * Pseudo-variable whose values are intersected with a fixed universal value on every read and
 * write. If the intersection throws IncompatibleTypesException, the failure is traced and an
 * unrestricted value is used instead.
 */
public class ConstrainedPseudoVariable extends PseudoVariable {

	private ValueSet universalValue;


	public ConstrainedPseudoVariable( ValueSet universalValue,
			VariableAccessor accessor,
			ReferenceValueSet value ) {
		super( accessor, value );

		this.universalValue = universalValue;
	}


	/* == VARIABLE'S TYPE METHODS ======================================== */

	/**
	 * Returns <code>true</code> if the variable represents a primitive value (like <code>boolean</code>,
	 * <code>int</code>, and <code>double</code>) or <code>false</code> otherwise.
	 *
	 * @return
	 * <code>true</code> if the variable represents a primitive value or <code>false</code> otherwise.
	 */
	public boolean isPrimitive() {
		ITypeBinding typeBinding = getTypeBinding();
		// When the accessor gives no type binding, the kind is inferred from the class of the
		// universal value.
		if ( typeBinding == null ) {
			return (universalValue instanceof BooleanValueSet) ||
					(universalValue instanceof IntegerValueSet) ||
					(universalValue instanceof FloatValueSet);
		} else {
			return typeBinding.isPrimitive();
		}
	}


	/**
	 * Returns <code>true</code> if the variable represents a boolean value or <code>false</code> otherwise.
	 *
	 * @return
	 * <code>true</code> if the variable represents a boolean value or <code>false</code> otherwise.
	 */
	public boolean isBoolean() {
		ITypeBinding typeBinding = getTypeBinding();
		if ( typeBinding == null ) {
			return (universalValue instanceof BooleanValueSet);
		} else {
			return ITypeBindingUtilities.isBoolean( getTypeBinding() );
		}
	}


	/**
	 * Returns <code>true</code> if the variable represents a <code>String</code> value or
	 * <code>false</code> otherwise.
	 *
	 * @return
	 * <code>true</code> if the variable represents a <code>String</code> value or
	 * <code>false</code> otherwise.
	 */
	public boolean isString() {
		ITypeBinding typeBinding = getTypeBinding();
		if ( typeBinding == null ) {
			// Only a StringValueSet universal value counts as a String when there is no binding.
			return (universalValue instanceof StringValueSet);
		} else {
			return ITypeBindingUtilities.isString( typeBinding );
		}
	}


	/* == VALUE METHODS ================================================== */

	/**
	 * Returns the value of this variable in the given control-point state, restricted to the
	 * universal value of this variable.
	 *
	 * @param states
	 * the control-point state from which the variable's value should be retrieved
	 *
	 * @return
	 * the variable value of this variable in the given control-point state
	 */
	public ValueSet getValue( VariableStates states ) {
		try {
			ValueSet value = super.getValue( states );
			// The intersection keeps the returned value within the universal value.
			return value.intersection( universalValue );
		} catch ( IncompatibleTypesException exception ) {
			Tracer.trace( "com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes",
					"Incompatible types when getting value of variable " + this, exception );
			// On failure this returns the universal value itself, not the stored value, so a read
			// still stays within the bound.
			return universalValue;
		}
	}


	/**
	 * Returns the original value of this variable in the given state, restricted to the universal
	 * value of this variable.
	 *
	 * @param states
	 * the state from which the variable's value should be retrieved
	 *
	 * @return
	 * the original value of this variable in the given state
	 */
	public ValueSet getOriginalValue( VariableStates states ) {
		try {
			ValueSet value = super.getOriginalValue( states );
			// Same bound and fallback as getValue, applied to the original value.
			return value.intersection( universalValue );
		} catch ( IncompatibleTypesException exception ) {
			Tracer.trace( "com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes",
					"Incompatible types when getting value of variable " + this, exception );
			return universalValue;
		}
	}


	/**
	 * Associates the value, restricted to the universal value, with the variable and the
	 * control-point state.
	 *
	 * @param states
	 * the state to which the value should be associated
	 * @param value
	 * the value to associate with the variable
	 */
	public void setValue( VariableStates states, ValueSet value ) {
		try {
			super.setValue( states, value.intersection( universalValue ) );
		} catch ( IncompatibleTypesException exception ) {
			Tracer.trace( "com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes",
					"Incompatible types when setting value of variable " + this, exception );
			// On failure the value is stored unrestricted, so a write is never dropped.
			super.setValue( states, value );
		}
	}


	/**
	 * Replaces the value of the variable in the control-point state with the given value, restricted
	 * to the universal value.
	 *
	 * @param states
	 * the state to which the value should be associated
	 * @param value
	 * the value to associate with the variable
	 */
	public void replaceValue( VariableStates states, ValueSet value ) {
		try {
			super.replaceValue( states, value.intersection( universalValue ) );
		} catch ( IncompatibleTypesException exception ) {
			Tracer.trace( "com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes",
					"Incompatible types when setting value of variable " + this, exception );
			// Same fallback as setValue: the unrestricted value replaces the old one.
			super.replaceValue( states, value );
		}
	}


	/* == CONVENIENCE METHODS ============================================ */

	public ValueSet getUniversalValue() {
		return universalValue;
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
		// The universal value and accessor carry over; only the containing value is new.
		return new ConstrainedPseudoVariable( universalValue, getVariableAccessor(), value );
	}

}
