package com.lanrivia.eclipse.analysis.dataflow.values;

import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;
import com.lanrivia.eclipse.analysis.expression.model.LiteralExpression;

import org.eclipse.jdt.core.dom.ITypeBinding;

/**
 * <p>
 * Represents a boolean value.
 * <p>
 * 
 */
public class BooleanValueSet extends PrimitiveValueSet {
	/**
	 * Two flags give four states, and the private constructor is called only for the four
	 * constants below, so every instance is one of them.
	 */
	private final boolean canBeFalse;
	private final boolean canBeTrue;
	/**
	 * Constructor arguments are (canBeFalse, canBeTrue), so FALSE_VALUE is (true, false).
	 */
	public static final BooleanValueSet ANY_VALUE = new BooleanValueSet(true, true);
	public static final BooleanValueSet FALSE_VALUE = new BooleanValueSet(true, false);
	public static final BooleanValueSet TRUE_VALUE = new BooleanValueSet(false, true);
	public static final BooleanValueSet EMPTY_VALUE = new BooleanValueSet(false, false);

	/**
	 * Creates a new value with known boolean components.
	 * 
	 * @param canBeFalse
	 *            Indicates whether this value represents <code>false</code>.
	 * @param canBeTrue
	 *            Indicates whether this value represents <code>true</code>.
	 */
	private BooleanValueSet(boolean canBeFalse, boolean canBeTrue) {
		this.canBeFalse = canBeFalse;
		this.canBeTrue = canBeTrue;
	}

	/**
	 * Retrieves the BooleanValue object representing a specific value.
	 * 
	 * @param value
	 *            The boolean value to convert.
	 * @return The instance that exactly represents <code>value</code>.
	 */
	public static BooleanValueSet forValue(boolean value) {
		return value ? TRUE_VALUE : FALSE_VALUE;
	}

	/**
	 * Retrieves the BooleanValue object representing some range of values.
	 * 
	 * @param canBeTrue
	 *            Indicates whether this value could represent <code>true</code>.
	 * @param canBeFalse
	 *            Indicates whether this value could represent <code>false</code>.
	 * @return The instance that best represents the range of values, which will be one of <code>ANY_VALUE</code>,
	 *         <code>FALSE_VALUE</code>, <code>TRUE_VALUE</code>, or <code>EMPTY_VALUE</code>.
	 */
	public static BooleanValueSet forValues(boolean canBeTrue, boolean canBeFalse) {
		// Takes the true flag first, the reverse of the constructor's order.
		if (canBeTrue) {
			return canBeFalse ? ANY_VALUE : TRUE_VALUE;
		}
		return canBeFalse ? FALSE_VALUE : EMPTY_VALUE;
	}

	/**
	 * Retrieves the non-qualified name of the type this value set represents.
	 * 
	 * @return The name of this value set's type.
	 */
	@Override
	public String getTypeName() {
		return "boolean";
	}

	/**
	 * Determines whether this value represents no boolean value at all.
	 * 
	 * @return <code>true</code> if <code>(!canBeFalse() &amp;&amp; !canBeTrue())</code>;<br>
	 *         Otherwise <code>false</code>.
	 */
	@Override
	public boolean isEmpty() {
		return (!this.canBeFalse && !this.canBeTrue);
	}

	/**
	 * Determines whether this value represents a singular boolean value.
	 * 
	 * @return <code>true</code> if <code>(canBeFalse() ^ canBeTrue())</code>;<br>
	 *         Otherwise <code>false</code>.
	 */
	@Override
	public boolean isSingleton() {
		// Exactly one of the two flags is set.
		return this.canBeFalse ^ this.canBeTrue;
	}

	/**
	 * Determines whether this value represents the boolean value <code>true</code> exclusively.
	 * 
	 * @return <code>true</code> if this value represents the boolean value <code>true</code> exclusively;<br>
	 *         Otherwise <code>false</code>.
	 */
	@Override
	public boolean isTrue() {
		return this.isOnlyTrue();
	}

	/**
	 * Determines whether this value represents the boolean value <code>false</code> exclusively.
	 * 
	 * @return <code>true</code> if this value represents the boolean value <code>false</code> exclusively;<br>
	 *         Otherwise <code>false</code>.
	 */
	@Override
	public boolean isFalse() {
		return this.isOnlyFalse();
	}

	/**
	 * Retrieves whether this value represents the boolean value <code>false</code> exclusively.
	 * 
	 * @return <code>true</code> if this value represents the boolean value <code>false</code> exclusively;<br>
	 *         Otherwise <code>false</code>.
	 */
	public boolean isOnlyFalse() {
		return (this.canBeFalse && !this.canBeTrue);
	}

	/**
	 * Retrieves whether this value represents the boolean value <code>true</code> exclusively.
	 * 
	 * @return <code>true</code> if this value represents the boolean value <code>true</code> exclusively;<br>
	 *         Otherwise <code>false</code>.
	 */
	public boolean isOnlyTrue() {
		return (!this.canBeFalse && this.canBeTrue);
	}

	/**
	 * Retrieves whether this value could represent a particular value.
	 * 
	 * @param value
	 *            The value to check this object for.
	 * @return <code>true</code> if this value object could represent <code>value</code>;<br>
	 *         Otherwise <code>false</code>.
	 */
	public boolean contains(boolean value) {
		return value ? this.canBeTrue : this.canBeFalse;
	}

	/**
	 * Determines whether this value exactly represents exactly the same range of values as another.
	 * 
	 * @param value
	 *            A value to check this object for equality against.
	 * @return <code>true</code> if this value object represents the same range of values as <code>value</code>;<br>
	 *         Otherwise <code>false</code>.
	 */
	@Override
	public boolean equals(Object value) {
		if (!(value instanceof BooleanValueSet)) {
			return false;
		}
		BooleanValueSet that = (BooleanValueSet) value;
		if (this.canBeFalse != that.canBeFalse) {
			return false;
		}
		return (this.canBeTrue == that.canBeTrue);
	}

	/**
	 * Retrieves this value's hash code.
	 * 
	 * @return <code>((this.canBeFalse ? 2 : 0) + (this.canBeTrue ? 1 : 0))</code>
	 */
	@Override
	public int hashCode() {
		// Gives each constant its own code: EMPTY 0, TRUE 1, FALSE 2, ANY 3.
		return (this.canBeFalse ? 2 : 0) + (this.canBeTrue ? 1 : 0);
	}

	/**
	 * Retrieves a printable representation of this value.
	 * 
	 * @return A printable representation of this value.
	 */
	@Override
	public String toString() {
		if (this.canBeFalse) {
			return this.canBeTrue ? "{false, true}" : "{false}";
		} else {
			return this.canBeTrue ? "{true}" : "{}";
		}
	}

	/**
	 * Calls {@link ValueSetVisitor#visit(BooleanValueSet) visitor.visit(BooleanValueSet)}.
	 */
	@Override
	public void accept(ValueSetVisitor visitor) {
		visitor.visit(this);
	}

	/**
	 * Computes the union of this value and another.
	 * 
	 * @param value
	 *            The value to join this value with.
	 * @return A new value which represents all values of this value set and the provided one
	 * @exception IncompatibleTypesException
	 *                <code>value</code> is not an instance of <code>BooleanValueSet</code>.
	 */
	@Override
	public ValueSet union(ValueSet value) throws IncompatibleTypesException {
		if (value instanceof BooleanValueSet) {
			return union((BooleanValueSet) value);
		}
		throw new IncompatibleTypesException(this, value);
	}

	public BooleanValueSet union(BooleanValueSet value) {
		// Union ORs each flag. The non-short-circuit | yields the same result on booleans.
		if (this.canBeTrue | value.canBeTrue) {
			return (this.canBeFalse | value.canBeFalse) ? ANY_VALUE : TRUE_VALUE;
		}
		return (this.canBeFalse | value.canBeFalse) ? FALSE_VALUE : EMPTY_VALUE;
	}

	/**
	 * Computes the intersection of this value and another.
	 * 
	 * @param value
	 *            The value to intersect this value with.
	 * @return A new value which represents all values that exist in both this value set and the provided one
	 * @exception IncompatibleTypesException
	 *                <code>value</code> is not an instance of <code>BooleanValueSet</code>.
	 */
	@Override
	public ValueSet intersection(ValueSet value) throws IncompatibleTypesException {
		if (value instanceof BooleanValueSet) {
			return intersection((BooleanValueSet) value);
		}
		throw new IncompatibleTypesException(this, value);
	}

	public BooleanValueSet intersection(BooleanValueSet value) {
		// Intersection ANDs each flag. For example, ANY with TRUE gives TRUE, and TRUE with FALSE
		// gives EMPTY.
		if (this.canBeTrue & value.canBeTrue) {
			return (this.canBeFalse & value.canBeFalse) ? ANY_VALUE : TRUE_VALUE;
		}
		return (this.canBeFalse & value.canBeFalse) ? FALSE_VALUE : EMPTY_VALUE;
	}

	/**
	 * Computes the difference of this value and another.
	 * 
	 * @param value
	 *            The value to difference this value with.
	 * @return A new value which represents all values that are found in this value set, but not in the provided one.
	 * @exception IncompatibleTypesException
	 *                <code>value</code> is not an instance of <code>BooleanValueSet</code>.
	 */
	@Override
	public ValueSet difference(ValueSet value) throws IncompatibleTypesException {
		if (value instanceof BooleanValueSet) {
			return difference((BooleanValueSet) value);
		}
		throw new IncompatibleTypesException(this, value);
	}

	public BooleanValueSet difference(BooleanValueSet value) {
		// Keeps a flag only where this has it and the other lacks it. For example, ANY minus TRUE
		// is FALSE.
		if (this.canBeTrue & !value.canBeTrue) {
			return (this.canBeFalse & !value.canBeFalse) ? ANY_VALUE : TRUE_VALUE;
		}
		return (this.canBeFalse & !value.canBeFalse) ? FALSE_VALUE : EMPTY_VALUE;
	}

	/**
	 * Suggests an expression whose value corresponds to this value abstraction.
	 * 
	 * @return An expression representing this value,
	 * @see ValueSet#createValue()
	 */
	@Override
	public ExecutableExpression createValue() {
		// Prefers true when both are possible; returns null for the empty set.
		if (this.canBeTrue) {
			return LiteralExpression.TRUE_VALUE;
		} else if (this.canBeFalse) {
			return LiteralExpression.FALSE_VALUE;
		}
		return null;
	}

	/**
	 * Suggests an expression whose value differs from this value abstraction.
	 * 
	 * @return An expression whose value differs from this value object's represented values,
	 * @see ValueSet#createNonValue()
	 */
	@Override
	public ExecutableExpression createNonValue() {
		// ANY has no outside value, so it gives null. The empty set and the false-only set both
		// give true, and the true-only set gives false.
		if (this.canBeTrue) {
			return this.canBeFalse ? null : LiteralExpression.FALSE_VALUE;
		} else {
			return LiteralExpression.TRUE_VALUE;
		}
	}

	/**
	 * Produces a string value set which represents this set of boolean values.
	 * 
	 * @param stringType
	 *            The string type to convert this value to.
	 * @return A string whose known values are the string values for the boolean values this set represents.
	 */
	@Override
	public StringValueSet convertToString(ITypeBinding stringType) {
		StringValueSet result = createNonNullString(stringType);
		if (this.canBeFalse) {
			result.addKnownValue("false");
		}
		if (this.canBeTrue) {
			result.addKnownValue("true");
		}
		// The known values are complete, so the string set has no unknown values; EMPTY yields a
		// non-null string with no known values.
		result.setHasUnknownValues(false);
		return result;
	}

	/**
	 * Retrieves the boolean value represented by the negation of this value.
	 * 
	 * @return {@link #ANY_VALUE} if this value can be both true and false;<br>
	 *         {@link #TRUE_VALUE} if this value can only be false;<br>
	 *         {@link #FALSE_VALUE} if this value can only be true;<br>
	 *         Otherwise {@link #EMPTY_VALUE}.
	 */
	public BooleanValueSet negated() {
		// Negation swaps the flags by passing canBeFalse into the canBeTrue position of forValues.
		// For example, TRUE becomes FALSE, and ANY and EMPTY stay the same.
		return forValues(this.canBeFalse, this.canBeTrue);
	}

	/**
	 * Creates a new value representing values of this value which are not equivalent to another value.
	 * 
	 * @param value
	 *            Another value from the same value set.
	 * @return {@link #TRUE_VALUE} if <code>value</code> is only false and this value can be true;<br>
	 *         {@link #FALSE_VALUE} if <code>value</code> is only true and this value can be false;<br>
	 *         {@link #EMPTY_VALUE} if <code>value</code> is a single value and this value holds no other value;<br>
	 *         Otherwise <code>this</code>.
	 */
	@Override
	public ValueSet notEqual(ValueSet value) {
		// Narrows only against a singleton; ANY or EMPTY, like a non-boolean argument, returns
		// this unchanged. For example, ANY not equal to FALSE gives TRUE.
		if ((value instanceof BooleanValueSet) && ((BooleanValueSet) value).isSingleton()) {
			BooleanValueSet that = (BooleanValueSet) value;
			if (that.canBeFalse) {
				return this.canBeTrue ? TRUE_VALUE : EMPTY_VALUE;
			}
			return this.canBeFalse ? FALSE_VALUE : EMPTY_VALUE;
		}
		return this;
	}

	/**
	 * Computes the logical <b>AND</b> of this value with another.
	 * 
	 * @param value
	 *            Another <code>boolean</code> value abstraction.
	 * @return A value which represents all possible results of <code>(this &amp;&amp; value)</code>.
	 */
	public BooleanValueSet and(BooleanValueSet value) {
		// The result can be true only if both can be true, and false if either can be false. For
		// example, TRUE and ANY gives ANY.
		return forValues(this.canBeTrue && value.canBeTrue, this.canBeFalse || value.canBeFalse);
	}

	/**
	 * Computes the logical <b>OR</b> of this value with another.
	 * 
	 * @param value
	 *            Another <code>boolean</code> value abstraction.
	 * @return A value which represents all possible results of <code>(this || value)</code>.
	 */
	public BooleanValueSet or(BooleanValueSet value) {
		return forValues(this.canBeTrue || value.canBeTrue, this.canBeFalse && value.canBeFalse);
	}

	/**
	 * Computes the logical <b>Exclusive OR</b> of this value with another.
	 * 
	 * @param value
	 *            Another <code>boolean</code> value abstraction.
	 * @return A value which represents all possible results of <code>(this ^ value)</code>.
	 */
	public BooleanValueSet xor(BooleanValueSet value) {
		// The result can be true when the operands can differ and false when they can match. For
		// example, TRUE xor ANY gives ANY, and TRUE xor TRUE gives FALSE.
		return forValues((this.canBeTrue && value.canBeFalse) || (this.canBeFalse && value.canBeTrue),
				(this.canBeTrue && value.canBeTrue) || (this.canBeFalse && value.canBeFalse));
	}
}
