package com.lanrivia.eclipse.analysis.dataflow.values;

import java.math.BigInteger;

import org.eclipse.jdt.core.dom.ITypeBinding;

/**
 * A value set represents all possible values for the given type.
 * The value set has a few interesting properties:
 * 
 * Null and a valueSet are mutally exclusive.  A valueSet is a set of values
 * either of a primitive type or a non-null object reference type.  A value
 * set can be transformed to a null set and vice versa.
 *  
 */
public abstract class ValueSet
{
    /** 
     * The maximum number of values represented or the minimum number of objects.
     * Intersection, union, and difference operations are closed for value set
     * sizes less than or equal to the maximum.  Some operations may produce 
     * values that exceed the maximum.  These operations use the maximum as a 
     * constraint to approximate the result.
     */
    public static final BigInteger MAX_VALUE_COUNT = BigInteger.valueOf(20);

    /**
     * Returns the string name of the type for this value set.
     */
    public abstract String getTypeName();

    /**
     * Returns whether this is an empty set.  By construction, no operations
     * performed on legal values will return illegal values.  The construction 
     * should be fixed to prevent this from happening.
     * <p>
     * Overrides should strive to maintain:
     * <pre>
     *  s = s1.union(s2)                // or s1.intersection(s2);
     *  !(s1 - s2).isEmpty() => !s.isEmpty()
     *  (s1 - s2).isEmpty() => s.isEmpty() || s.equals(s1);
     *  s = s1 - s2;                    // or s3 = s1.difference(s2);
     *  s.isEmpty() => (s4 = s1.intersection(s2)).isEmpty() || s4.equals(s1)
     * </pre> 
     * <p>
     * Value sets only become empty from intersection or difference
     * operations. The value set may represent more than one value.
     * <p>
     * Value sets that are derived purely from constants become empty
     * iff there is a conflict between cases.
     * <p>
     * Return true iff the set contains no elements and/or is illegal.
     */
    public abstract boolean isEmpty();

    /**
     * Returns whether this value set represents a singleton or not.
     * A singleton set represents one unique value.  In particular,
     * the set cannot represent null and a non-null reference.  
     * <p>
     * Ideal sets are always immutable.
     * Return true iff the set represents one possible value.
     */
    public abstract boolean isSingleton();
    
    /** Returns whether this value set can only be true. */
    public boolean isTrue() { return false; }
    
    /** Returns whether this value set can only be false. */
    public boolean isFalse() { return false; }
    
    /** Returns whether this value set can only be null. */
    public boolean isNull() { return false; }
    
    /**
     * Double dispatch to set visitor.
     */
    public abstract void accept(ValueSetVisitor visitor);

    /**
     * Returns the union of this set and either the passed value set/type info.
     */
    public abstract ValueSet union(ValueSet values)
            throws IncompatibleTypesException;

    /**
     * Returns the intersection of this set and either the passed value set/type info.
     */
		public abstract ValueSet intersection(ValueSet values)
				throws IncompatibleTypesException;

		/**
		 * Returns the difference of this set and either the passed value set/type info.
		 */
		public abstract ValueSet difference(ValueSet values)
				throws IncompatibleTypesException;

		/**
		 * Attempts to convert the value of this 'set' to the equivalent 
		 * value of the String type.
		 */
		public abstract StringValueSet convertToString(ITypeBinding stringType);

		/**
		 * Returns false if there is no assignment such that this = newValue is true.
		 */
		public BooleanValueSet isEqualTo(ValueSet newValue)
		  throws IncompatibleTypesException {
			// If the intersection is empty then no tests can be true
			if (this.intersection(newValue).isEmpty()) {
				// Example: {"a"} compared to {"b"} has an empty intersection, so the two are never
				// equal.
				return BooleanValueSet.FALSE_VALUE;
			}

			// If each value is a singleton and the union is a singleton then there is a single test
			if ( this.isSingleton() && newValue.isSingleton() && this.union(newValue).isSingleton() )
			{
				// Example: {"a"} against {"a"} has a singleton union, so both sides hold the same
				// single value and the test is always true; {"a","b"} against {"a"} falls through
				// to ANY_VALUE.
				return BooleanValueSet.TRUE_VALUE;
			}

			// If neither of the above are true then we have to assume it could be either
			return BooleanValueSet.ANY_VALUE;
		}

		/**
		 * Mirrors isEqualTo with TRUE_VALUE and FALSE_VALUE swapped.
		 */
		public BooleanValueSet isNotEqualTo(ValueSet newValue)
		  throws IncompatibleTypesException {
			// If the intersection is empty then no tests can be false
			if (this.intersection(newValue).isEmpty()) {
				// Disjoint sets can never be equal, so inequality always holds.
				return BooleanValueSet.TRUE_VALUE;
			}

			// If each value is a singleton and the union is a singleton then there is a single test
			if (this.isSingleton() && newValue.isSingleton() && this.union(newValue).isSingleton())
			{
				// Both sides hold the same single value, so inequality never holds.
				return BooleanValueSet.FALSE_VALUE;
			}

			// If neither of the above are true then we have to assume it could be either
			return BooleanValueSet.ANY_VALUE;
		}
		
		/**
		 * Returns the subset of this value set that could be equal to the given value.
		 * The result of this method should be equivalent to isEqualTo != isFalse because
		 * the subset includes values that won't equal each other.
		 */
		public ValueSet equal(ValueSet newValue)
		  throws IncompatibleTypesException {
		  // Any value in both sets could be equal to the other side.
		  return this.intersection(newValue);
		}
		
		/**
		 * Returns the subset of this value set that could be notEqual to the given value.
		 * The result of this method should be equivalent to isNotEqualTo != isFalse because
		 * the subset includes values that won't equal each other.
		 */
		public ValueSet notEqual(ValueSet newValue)
		  throws IncompatibleTypesException {
		  // Only a singleton can be removed: if newValue has several values, every value of this
		  // set may still differ from one of them.
		  if (newValue.isSingleton()) {
		  	// Example: {"a","b"} notEqual {"a"} gives {"b"}, while notEqual {"a","b"} returns this
		  	// set unchanged.
		  	return this.difference(newValue);
		  } else {
		  	return this;
		  }
		}
		
    /**
     * Returns a string expression modeling the concatenation of this expression 
     * and the passed in expression.
     */
    public StringValueSet concatenate(ITypeBinding stringType, ValueSet values) {
      // Non-string sets are converted first, so every concatenation ends in the string set's
      // implementation.
      return this.convertToString(stringType).concatenate(stringType, values);
    }
    
    protected StringValueSet createNonNullString(ITypeBinding stringType) {
      // The cast requires the factory to return a StringValueSet for the string type.
      return (StringValueSet) ValueSetFactory.createNonNullValue(stringType);
    }

    /**
     * Ensure that the set cannot be modified
     */
    public void lock() {
      // Only certain sets have a locked state.
    }
  }
