package com.lanrivia.eclipse.analysis.dataflow.values;

import com.lanrivia.eclipse.analysis.dataflow.util.MathUtilities;
import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;
import com.lanrivia.eclipse.analysis.expression.model.LiteralExpression;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.NoSuchElementException;

import org.eclipse.jdt.core.dom.ITypeBinding;

/**
 * A data structure for representing a set of long integer values.
 */
public class IntegerValueSet extends NumericValueSet
{
	/** The number of the range of values for this set. */
	private final int typeIndex;
	
	/** Representation of the values contained in this set. */
	private final IntegerRange[] validRanges;

	/** Constant for byte range. */
	public static final int TYPE_BYTE = 0;
	
	/** Constant for character range. */
	public static final int TYPE_CHAR = 1;
	
	/** Constant for short range. */
	public static final int TYPE_SHORT = 2;
	
	/** Constant for integer range. */
	public static final int TYPE_INT = 3;
	
	/** Constant for long range. */
	public static final int TYPE_LONG = 4;

	/** Minimum values for the supported integer types. */
	private static final long[] minValues = {Byte.MIN_VALUE, 0, Short.MIN_VALUE, Integer.MIN_VALUE, Long.MIN_VALUE};

	/** Maximum values for the supported integer types. */
	private static final long[] maxValues = {Byte.MAX_VALUE, Character.MAX_VALUE, Short.MAX_VALUE, Integer.MAX_VALUE, Long.MAX_VALUE};

	// A collection of commonly used values where the data-type is int or long.
	public static final IntegerValueSet EMPTY_SET_INTS = new IntegerValueSet (TYPE_INT);
	public static final IntegerValueSet NON_NEGATIVE_INTS = new IntegerValueSet (TYPE_INT, 0, Integer.MAX_VALUE);
	public static final IntegerValueSet POSITIVE_INTS = new IntegerValueSet (TYPE_INT, 1, Integer.MAX_VALUE);
	public static final IntegerValueSet ALL_INTS = new IntegerValueSet (TYPE_INT, Integer.MIN_VALUE, Integer.MAX_VALUE);


	/**
	 * Creates an empty set for the specified integer type.
	 * @param typeIndex The type of integer values in the set.
	 */
	public IntegerValueSet (int typeIndex) {
		this (typeIndex, IntegerRange.EMPTY_ARRAY);
	}

	/**
	 * Creates a set for the specified integer type with a range of
	 * values from the minimum to the maximum values, inclusive.
	 * @param typeIndex The type of integer values in the set.
	 * @param minValue The minimum integer value in the set.
	 * @param maxValue The maximum integer value in the set.
	 */
	public IntegerValueSet (int typeIndex, long minValue, long maxValue) {
		// Bounds outside the type are clipped, so (TYPE_BYTE, 0, 300) holds 0..127. Reversed
		// bounds are swapped by IntegerRange.
		this (typeIndex, new IntegerRange[] { new IntegerRange (minValue, maxValue) });
	}

	/**
	 * Creates a set for the specified range of integers.
	 * @param typeIndex The type of integer values in the set.
	 * @param validRanges The valid ranges for the set.
	 */
	protected IntegerValueSet (int typeIndex, IntegerRange[] validRanges) {
		// Verify that the type is valid and set it.
		if ((typeIndex < TYPE_BYTE) || (typeIndex  > TYPE_LONG))
			throw new IllegalArgumentException ("Invalid integer type: " + typeIndex);
		// After construction validRanges is sorted ascending, its ranges neither overlap nor touch
		// (at least one missing value separates neighbours), and every value lies within the
		// type's bounds. Most methods below rely on this form. The array passed in may be
		// reordered by the sort in canonicalize.
		this.typeIndex = typeIndex;

		// Compact the values and limit them to the bounds of the type.
		this.validRanges = trim (typeIndex, canonicalize (validRanges));
	}


	/**
	 * Gets the integer values that are contained in this set.
	 * The returned value is an array of minimum and maximum
	 * pairs representing the valid ranges contained in this set.
	 * @return The integer values contained in this set.
	 */
	public long[][] getValidRanges () {
		// Each call builds new arrays, so changing them does not alter this set.
		long[][] ranges = new long[validRanges.length][2];
		for (int i = 0; i < ranges.length; ++i) {
			ranges[i][0] = validRanges[i].minValue;
			ranges[i][1] = validRanges[i].maxValue;
		}
		return ranges;
	}


	/**
	 * Creates an integer set that contains the full range of byte values.
	 * @return An integer set with complete set of byte values.
	 */
	public static IntegerValueSet forByte () {
		return new IntegerValueSet (TYPE_BYTE, new IntegerRange[] {
			new IntegerRange (Byte.MIN_VALUE, Byte.MAX_VALUE) });
	}

	/**
	 * Creates an integer set containing the byte value
	 * representation of the specified integer value.
	 * @param value The byte value to store in the set.
	 * @return An integer set with containing  the byte value.
	 */
	public static IntegerValueSet forByte (byte value) {
		return new IntegerValueSet (TYPE_BYTE, new IntegerRange[] {
			new IntegerRange (value, value) });
	}

	/**
	 * Creates an integer set containing the specified byte value.
	 * @param values The byte values to store in the set.
	 * @return An integer set with containing  the byte value.
	 */
	public static IntegerValueSet forBytes (byte[] values) {
		// Values may repeat and come in any order, since the constructor sorts and merges them:
		// {3, 1, 2, 3} becomes {1..3}. A null array throws NullPointerException.
		int count = values.length;
		IntegerRange[] ranges = new IntegerRange[count];
		for (int i = 0; i < count; ++i)
			ranges[i] = new IntegerRange (values[i], values[i]);
		return new IntegerValueSet (TYPE_BYTE, ranges);
	}

	/**
	 * Creates an integer set that contains the full range of characters.
	 * @return An integer set with the complete set of character codes.
	 */
	public static IntegerValueSet forChar () {
		return new IntegerValueSet (TYPE_CHAR, new IntegerRange[] {
			new IntegerRange (0, Character.MAX_VALUE) });
	}

	/**
	 * Creates an integer set that contains a single character code.
	 * @param value The character to store in the set.
	 * @return An integer set with a character code value.
	 */
	public static IntegerValueSet forChar (char value) {
		return new IntegerValueSet (TYPE_CHAR, new IntegerRange[] {
			new IntegerRange (value, value) });
	}

	/**
	 * Creates an integer set that contains the specified character codes.
	 * @param values The character values to store in the set.
	 * @return An integer set with the character code values.
	 */
	public static IntegerValueSet forChars (char[] values) {
		int count = values.length;
		IntegerRange[] ranges = new IntegerRange[count];
		for (int i = 0; i < count; ++i)
			ranges[i] = new IntegerRange (values[i], values[i]);
		return new IntegerValueSet (TYPE_CHAR, ranges);
	}

	/**
	 * Creates an integer set that contains the full range of short values.
	 * @return An integer set with the complete set of short values.
	 */
	public static IntegerValueSet forShort () {
		return new IntegerValueSet (TYPE_SHORT, new IntegerRange[] {
			new IntegerRange (Short.MIN_VALUE, Short.MAX_VALUE) });
	}

	/**
	 * Creates an integer set containing the short value
	 * representation of the specified integer value.
	 * @param value The short value to store in the set.
	 * @return An integer set with containing the short value.
	 */
	public static IntegerValueSet forShort (short value) {
		return new IntegerValueSet (TYPE_SHORT, new IntegerRange[] {
			new IntegerRange (value, value) });
	}

	/**
	 * Creates an integer set that contains the full range of int values.
	 * @return An integer set with the complete set of integer values.
	 */
	public static IntegerValueSet forInt () {
		return new IntegerValueSet (TYPE_INT, new IntegerRange[] {
			new IntegerRange (Integer.MIN_VALUE, Integer.MAX_VALUE) });
	}

	/**
	 * Creates an integer set containing the int value
	 * representation of the specified integer value.
	 * @param value The int value to store in the set.
	 * @return An integer set with containing the int value.
	 */
	public static IntegerValueSet forInt (int value) {
		return new IntegerValueSet (TYPE_INT, new IntegerRange[] {
			new IntegerRange (value, value) });
	}

	/**
	 * Creates an integer set containing the int values
	 * between the specified integer values, inclusive.
	 * @param minValue The minimum int value to store in the set.
	 * @param maxValue The maximum int value to store in the set.
	 * @return An integer set with containing the int values.
	 */
	public static IntegerValueSet intRange (long minValue, long maxValue) {
		return new IntegerValueSet (TYPE_INT, minValue, maxValue);
	}

	/**
	 * Creates an integer set containing the specified integer values.
	 * @param values The integer values to store in the set.
	 * @return An integer set with containing the int values.
	 */
	public static IntegerValueSet forInts (int[] values) {
		int count = values.length;
		IntegerRange[] ranges = new IntegerRange[count];
		for (int i = 0; i < count; ++i)
			ranges[i] = new IntegerRange (values[i], values[i]);
		return new IntegerValueSet (TYPE_INT, ranges);
	}

	/**
	 * Creates an integer set that contains the full range of long values.
	 * @return An integer set with the complete set of long values.
	 */
	public static IntegerValueSet forLong () {
		return new IntegerValueSet (TYPE_LONG, new IntegerRange[] {
			new IntegerRange (Long.MIN_VALUE, Long.MAX_VALUE) });
	}

	/**
	 * Creates an integer set containing the long value
	 * representation of the specified integer value.
	 * @param value The long value to store in the set.
	 * @return An integer set with containing the long value.
	 */
	public static IntegerValueSet forLong (long value) {
		return new IntegerValueSet (TYPE_LONG, new IntegerRange[] {
			new IntegerRange (value, value) });
	}


	/**
	 * Returns the name of the data type used to represent
	 * the integer values in this set.
	 * @return The integer type for this value set.
	 */
	public String getTypeName () {
		switch (typeIndex) {
			case TYPE_BYTE:		return "byte";
			case TYPE_CHAR:		return "char";
			case TYPE_SHORT:	return "short";
			case TYPE_INT:		return "int";
			case TYPE_LONG:		return "long";
			// The constructor rejects any other index, so this default is not reached.
			default:			return "int";
		}
	}

	/**
	 * Returns the type number specified when this set was
	 * created.  One of: TYPE_BYTE,  TYPE_CHAR, TYPE_SHORT,
	 * TYPE_INT, or TYPE_LONG.
	 * @return The type this set was created for.
	 */
	public int getType () {
		return typeIndex;
	}

	/**
	 * Determines whether this set contains no values.
	 */
	public boolean isEmpty () {
		if (validRanges.length == 0)
			return true;
		return false;
	}

	/**
	 * Determines whether this set contains exactly one value.
	 */
	public boolean isSingleton () {
		// Since ranges are kept merged, a single value is always a lone range with equal ends.
		if ((validRanges.length == 1) && (validRanges[0].minValue  == validRanges[0].maxValue))
			return true;
		return false;
	}

	/**
	 * Determines whether this set contains only the specified value.
	 */
	public boolean isSingleton (long value) {
		if ((validRanges.length == 1) && (validRanges[0].minValue == value) && (validRanges[0].maxValue == value))
			return true;
		return false;
	}


	/**
	 * Returns the number of values contained in this set.
	 */
	public BigInteger getValueCount () {
		BigInteger one = BigInteger.valueOf (1);
		BigInteger count = BigInteger.valueOf (0);
		for (int i = 0; i < validRanges.length; ++i) {
			long minValue = validRanges[i].minValue;
			long maxValue = validRanges[i].maxValue;

			// Compute the count as the difference of absolute values.
			if (maxValue <= 0) {
				count = count.add (BigInteger.valueOf (minValue).negate()
					.subtract (BigInteger.valueOf (maxValue).negate()))
					.add (one);
			} else if (minValue >= 0) {
				count = count.add (BigInteger.valueOf (maxValue)
					.subtract (BigInteger.valueOf (minValue)))
					.add (one);
			} else {
				count = count.add (BigInteger.valueOf (maxValue)
					.add (BigInteger.valueOf (minValue).negate()))
					.add (one);
			}
		} // end of for loop.
		return count;
	}


	/**
	 * Returns all values of this set as ints, or an empty array
	 * if there are too many values.
	 */
	public int[] getIntValues () {
		// Determine the number of values that will need to be stored.
		BigInteger valueCount = getValueCount();
		// Java array lengths are ints, so a set with more than Integer.MAX_VALUE values yields an
		// empty array, as an empty set does.
		if (valueCount.compareTo (BigInteger.valueOf (Integer.MAX_VALUE)) > 0)
			return new int[0];

		int[] results = new int[valueCount.intValue()];
		int index = 0;

		// Collect all of the values.
		for (int i = 0; i < validRanges.length; ++i) {
			int min = (int)validRanges[i].minValue;
			int max = (int)validRanges[i].maxValue;
			for (long j = min; j <= max; ++j)
				results[index++] = (int)j;
		}
		return results;
	}
	
	/**
	 * Returns all values of this set as longs, or an empty array
	 * if there are too many values.
	 */
	public long[] getLongValues () {
		// Determine the number of values that will need to be stored.
		BigInteger valueCount = getValueCount();
		// The same int-length limit applies to the long array.
		if (valueCount.compareTo (BigInteger.valueOf (Integer.MAX_VALUE)) > 0)
			return new long[0];

		long[] results = new long[valueCount.intValue()];
		int index = 0;
		
		// Collect all of the values.
		for (int i = 0; i < validRanges.length; ++i) {
			long min = validRanges[i].minValue;
			long max = validRanges[i].maxValue;
			for (long j = 0; j <= max - min; ++j)
				results[index++] = min + j;
		}
		return results;
	}


	/**
	 * Returns the smallest value in this set, or the type's minimum if empty.
	 */
	public long getMinValue () {
		// An empty set reports its type's own bounds, so the comparison methods treat it as
		// spanning the whole type.
		if (validRanges.length == 0)
			return minValues[typeIndex];
		else
			return validRanges[0].minValue;
	}

	/**
	 * Returns the largest value in this set, or the type's maximum if empty.
	 */
	public long getMaxValue () {
		if (validRanges.length == 0)
			return maxValues[typeIndex];
		else
			return validRanges[validRanges.length - 1].maxValue;
	}


	/**
	 * Determines whether the specified value is contained in this set.
	 */
	public boolean contains (long value) {
		if (indexOfRangeContaining (value) >= 0)
			return true;
		else
			return false;
	}

	/**
	 * Determines whether this integer set is equal to the
	 * specified object.
	 * @param object The object to compare this integer set against.
	 * @return True if the set equals the specified object.
	 */
	public boolean equals (Object object) {
		// Verify that the object is an integer value set.
		if (! (object instanceof IntegerValueSet))
			return false;
		IntegerValueSet otherSet = (IntegerValueSet)object;

		// Verify that the number of ranges match.
		int rangeCount = validRanges.length;
		// Equality compares ranges only, so sets of different types holding the same values are
		// equal, e.g. byte {1} and long {1}. Because every set is kept canonical, equal value sets
		// have identical range lists.
		if (rangeCount != otherSet.validRanges.length)
			return false;

		// Verify that all of the ranges match.
		for (int i = 0; i < rangeCount; ++i) {
			// This resolves to IntegerRange.equals(IntegerRange), an overload rather than an
			// override of Object.equals.
			if (! validRanges[i].equals (otherSet.validRanges[i]))
				return false;
		}
		return true;
	}

	/**
	 * Returns the hash code for this value set.  This method is
	 * implemented to ensure that if o1.equals(o2), then
	 * o1.hashCode() == o2.hashCode().
	 * @return The hash code for this value set.
	 */
	public int hashCode () {
		// The hash is built only from the ranges, matching equals, which also ignores the type.
		// Example: {1..3, 7} has 4 values in 2 ranges, giving (4 << 4) + 2 = 66.
		return (getValueCount().intValue() << 4) + validRanges.length;
	}

	/**
	 * Generates a string representation of this value set.
	 * @return The value set as a string.
	 */
	public String toString () {
		return toString (", ", "..");
	}

	/**
	 * Generates a string representation of this value set
	 * with the specified range delimiter.
	 * @param separator The text to use to separated values.
	 * @param rangeDelimiter The text to use between range values.
	 * @return The value set as a string.
	 */
	public String toString (String separator,  String rangeDelimiter) {
		StringBuffer buffer = new StringBuffer();

		// Set the opening set delimiter.
		buffer.append ('{');

		// Collect all of the values.
		for (int i = 0; i < validRanges.length; ++i) {
			if (i > 0)
				buffer.append (separator);
			// A char set shows each endpoint as a quoted character followed by its code, e.g. {'a'
			// (97)..'z' (122)}.
			if (typeIndex == TYPE_CHAR) {
				buffer.append ('\'');
				buffer.append ((char)validRanges[i].minValue);
				buffer.append ("' (");
				buffer.append (validRanges[i].minValue);
				buffer.append (")");
			} else {
				buffer.append (validRanges[i].minValue);
			}
			if (validRanges[i].maxValue != validRanges[i].minValue) {
				buffer.append (rangeDelimiter);
				if (typeIndex == TYPE_CHAR) {
					buffer.append ('\'');
					buffer.append ((char)validRanges[i].maxValue);
					buffer.append ("' (");
					buffer.append (validRanges[i].maxValue);
					buffer.append (")");
				} else {
					buffer.append (validRanges[i].maxValue);
				}
			}
		}
		
		// Set the closing set delimiter.
		buffer.append ('}');
		return buffer.toString();
	}


	/**
	 * Accepts a visitor for this value set.
	 */
	public void accept (ValueSetVisitor visitor) {
		visitor.visit (this);
	}


	/**
	 * Computes the union of this integer value set with the specified
	 * value set.  Values are in this set or the other set, or both.
	 * This and the other value set are not modified by this operation.
	 * @param values The other set of values to unionize with this value
	 * set.
	 * @return This value set unionized with the others.
	 * @throws IncompatibleTypesException Thrown if the other set is not an integer or float value set.
	 */
	public ValueSet union (ValueSet values) throws IncompatibleTypesException {
		// A float set performs the union itself, so the result is a float set.
		if (values instanceof IntegerValueSet)
			return union ((IntegerValueSet)values);
		else if (values instanceof FloatValueSet)
			return values.union (this);
		else
			throw new IncompatibleTypesException (this, values);
	}

	/**
	 * Computes the union of this integer value set with the specified
	 * value set.  Values are in this set or the other set, or both.
	 * This and the other value set are not modified by this operation.
	 * @param values The other set of values to unionize with this value
	 * set.
	 * @return This value set unionized with the others.
	 */
	public IntegerValueSet union (IntegerValueSet values) {
		// largestType picks a type that holds both operands' values: byte with short gives short,
		// and byte with char gives int because neither holds the other's range. The constructor
		// canonicalizes the combined ranges again.
		return new IntegerValueSet (largestType (typeIndex, values.typeIndex), mergeAndSort (validRanges, values.validRanges));
	}


	/**
	 * Computes the intersection of this integer value set with the specified
	 * value set.  Values are only in this set or the other set if and
	 * only if they exist in both sets.  This and the other value set 
	 * are not modified by this operation.
	 * @param values The other set of values to intersect with this value
	 * set.
	 * @return This value set intersected with the others.
	 * @throws IncompatibleTypesException Thrown if both object are not integer or float value sets.
	 */
	public ValueSet intersection (ValueSet values) throws IncompatibleTypesException {
		// A float operand is first cast to long or int, matching this set's width, so the result
		// stays an integer set.
		if (values instanceof IntegerValueSet)
			return intersection ((IntegerValueSet)values);
		else if (values instanceof FloatValueSet)
			if (typeIndex == TYPE_LONG)
				return intersection (((FloatValueSet)values).castToLong());
			else
				return intersection (((FloatValueSet)values).castToInt());
		else
			throw new IncompatibleTypesException (this, values);
	}

	/**
	 * Computes the intersection of this integer value set with the specified
	 * value set.  Values are only in this set or the other set if and
	 * only if they exist in both sets.  This and the other value set 
	 * are not modified by this operation.
	 * @param values The other set of values to intersect with this value
	 * set.
	 * @return This value set intersected with the others.
	 */
	public IntegerValueSet intersection (IntegerValueSet values) {
		IntegerRange[] leftRanges = this.validRanges;
		IntegerRange[] rightRanges = values.validRanges;

		// Initialize the intersection iteration.
		int leftCount = leftRanges.length;
		int rightCount = rightRanges.length;
		int leftIndex = 0;
		int rightIndex = 0;
		// This is a two-pointer walk over both sorted range lists. Each step emits the overlap of
		// the current pair, if any, and advances whichever range ends first, since that range
		// cannot overlap any later range of the other set. Example: {0..10} with {2..3, 5..20}
		// emits 2..3, then 5..10.
		ArrayList newRanges = new ArrayList();

		// Loop over the ranges, computing the intersection.
		while ((leftIndex < leftCount) && (rightIndex < rightCount)) {
			IntegerRange leftRange = leftRanges[leftIndex];
			IntegerRange rightRange = rightRanges[rightIndex];
			long leftMin = leftRange.minValue;
			long leftMax = leftRange.maxValue;
			long rightMin = rightRange.minValue;
			long rightMax = rightRange.maxValue;

			// Check if the left range starts before the right range.
			if (leftMin <= rightMin) {
				// No values common between these two ranges.
				if (leftMax < rightMin) {
					++leftIndex;

				// Check if the left range ends inside the right range.
				} else if (leftMax < rightMax) {
					// The left range lies entirely within the right range.
					if (leftMin == rightMin)
						newRanges.add (leftRange);
					else
						newRanges.add (new IntegerRange (rightMin, leftMax));
					++leftIndex;

				// Otherwise, the right range is included.
				} else {
					// The right range lies wholly inside the left one. The left range stays
					// current because it may overlap the next right range.
					newRanges.add (rightRange);
					++rightIndex;
				}

			// Check if the right range starts before the left range.
			} else {
				// No values common between these two ranges.
				if (rightMax < leftMin) {
					++rightIndex;

				// Check if the right range ends inside the left range.
				} else if (rightMax < leftMax) {
					newRanges.add (new IntegerRange (leftMin, rightMax));
					++rightIndex;

				// Otherwise, the left range is included.
				} else {
					newRanges.add (leftRange);
					++leftIndex;
				}
			} // end of else for case.
		} // end of while loop.

		// Return a new set with the resulting ranges.
		return new IntegerValueSet (
			smallestType (typeIndex, values.typeIndex),
			(IntegerRange[])newRanges.toArray (new IntegerRange[newRanges.size()]));
	}


	/**
	 * Creates a new value set by computing the difference between
	 * this value set and another.  Values are in this set but not in
	 * the other set.  Neither this nor the other set are modified
	 * by this operation.
	 * @param values The other set of values being subtracted from this set.
	 * @return This value set after removing other set's values.
	 * @throws IncompatibleTypesException Thrown if the other set is not an integer or float value set.
	 */
	public ValueSet difference (ValueSet values) throws IncompatibleTypesException {
		if (values instanceof IntegerValueSet)
			return difference ((IntegerValueSet)values);
		else if (values instanceof FloatValueSet)
			if (typeIndex == TYPE_LONG)
				return difference (((FloatValueSet)values).castToLong());
			else
				return difference (((FloatValueSet)values).castToInt());
		else
			throw new IncompatibleTypesException (this, values);
	}

	/**
	 * Creates a new value set by computing the difference between
	 * this value set and another.  Values are in this set but not in
	 * the other set.  Neither this nor the other set are modified
	 * by this operation.
	 * @param values The other set of values being subtracted from this set.
	 * @return This value set after removing other set's values.
	 */
	public IntegerValueSet difference (IntegerValueSet values) {
		// leftRange holds the part of the current left range not yet cut by right ranges; null
		// means the next left range is taken whole. Example: {0..10} minus {3..4, 7..7} emits 0..2
		// and keeps 5..10, then emits 5..6 and keeps 8..10. The tail step then adds 8..10.
		IntegerRange leftRange = null;
		IntegerRange rightRange = null;
		IntegerRange[] leftRanges = this.validRanges;
		IntegerRange[] rightRanges = values.validRanges;

		// Initialize the difference iteration.
		int leftCount = leftRanges.length;
		int rightCount = rightRanges.length;
		int leftIndex = 0;
		int rightIndex = 0;
		ArrayList newRanges = new ArrayList();

		// Iterate over the ranges.
		while ((leftIndex < leftCount) && (rightIndex < rightCount)) {
			// Keep the remaining part of the current left range, if any.
			if (leftRange == null)
				leftRange = leftRanges[leftIndex];
			rightRange = rightRanges[rightIndex];
			long leftMin = leftRange.minValue;
			long leftMax = leftRange.maxValue;
			long rightMin = rightRange.minValue;
			long rightMax = rightRange.maxValue;

			// Check if the left range starts before the right range.
			if (leftMin <= rightMin) {
				// No values common between these two ranges.
				if (leftMax < rightMin) {
					newRanges.add (leftRange);
					++leftIndex;
					leftRange = null;

				// Check if the left range ends inside the right range.
				} else if (leftMax < rightMax) {
					if (leftMin != rightMin)
						newRanges.add (new IntegerRange (leftMin, rightMin - 1));
					++leftIndex;
					leftRange = null;

				// Check if there is a portion of the left range after the right range.
				} else if (leftMax > rightMax) {
					// leftMax > rightMax here, so rightMax + 1 cannot overflow; the same holds for
					// the remainder built below.
					if (leftMin == rightMin)
						leftRange = new IntegerRange (rightMax + 1, leftMax);
					else {
						newRanges.add (new IntegerRange (leftMin, rightMin - 1));
						leftRange = new IntegerRange (rightMax + 1, leftMax);
					}
					++rightIndex;

				// The left and right ranges end at the same value.
				} else {
					if (leftMin < rightMin)
						newRanges.add (new IntegerRange (leftMin, rightMin - 1));
					++leftIndex;
					leftRange = null;
				}
				
			// Check if the right range starts before the left range.
			} else {
				// No values common between these two ranges.
				if (rightMax < leftMin) {
					// The right range lies wholly below the left range and removes nothing from
					// it.
					++rightIndex;
				
				// Check if there is a portion of the left range after the right range.
				} else if (rightMax < leftMax) {
					// The right range cuts off the start of the left range. The remainder stays
					// current for the next right range.
					leftRange = new IntegerRange (rightMax + 1, leftMax);
					++rightIndex;

				// Otherwise, the right range covers the rest of the left range.
				} else {
					++leftIndex;
					leftRange = null;
				}
			} // end of else for case.
		} // end of while loop.

		// Add any remaining ranges in the left set.
		if (leftIndex < leftCount) {
			// A partly cut left range is appended as its remainder. Later left ranges were never
			// touched by a right range.
			newRanges.add ((leftRange != null) ? leftRange : leftRanges[leftIndex]);
			for (int i = leftIndex + 1; i < leftCount; ++i)
				newRanges.add (leftRanges[i]);
		}

		// Return a new set with the resulting ranges.
		return new IntegerValueSet (typeIndex, (IntegerRange[])newRanges.toArray (new IntegerRange[newRanges.size()]));
	}


	/**
	 * Create an expression that represents a single value
	 * contained in this set.  If there are multiple values
	 * in this set, then any value may be produced.  This
	 * method only fails if this set is empty.
	 * @return An expression representing a value in this set.
	 */
	public ExecutableExpression createValue () {
		int rangeCount = validRanges.length;

		// Check if the set is empty.
		if (rangeCount == 0)
			return null;

		// Check for a value of 1 in this set.
		for (int i = 0; i < rangeCount; ++i) {
			// The preference order is 1, then 0, then the value nearest zero. Because ranges
			// ascend, the first range reaching 1 either contains 1 or starts at the smallest value
			// above 1. Example: {-5..-2, 4..9} gives 4.
			if (validRanges[i].maxValue >= 1) {
				long minValue = validRanges[i].minValue;
				if (minValue <= 1)
					return createValue (1L);
				return createValue (minValue);
			}
		}

		// Check for a value of 0 in this set.
		for (int i = 0; i < rangeCount; ++i) {
			// This loop is reached only when every value is below 1, so a range reaching 0 ends at
			// 0 and contains it.
			if (validRanges[i].maxValue >= 0) {
				long minValue = validRanges[i].minValue;
				if (minValue <= 0)
					return createValue (0L);
				return createValue (minValue);
			}
		}

		// Otherwise, return the highest value in this set.
		return createValue (validRanges[rangeCount - 1].maxValue);
	}

	/**
	 * Create an expression that represents a single value
	 * that is not contained in this set.  If there are multiple
	 * values not in this set, then any value may be produced.
	 * @return An expression representing a value not in this set.
	 */
	public ExecutableExpression createNonValue () {
		int rangeCount = validRanges.length;

		// Check if the set is empty, and just return 0.
		if (rangeCount == 0)
			return createValue (0L);

		// Check if we can simply decrement the starting value.
		long minValue = validRanges[0].minValue;
		// Only the first range is examined. A value just below its start lies outside the set when
		// that start is above the type minimum.
		if (minValue > minValues[typeIndex])
			return createValue (minValue - 1);

		// Check if the end of the range has been reached.
		long maxValue = validRanges[0].maxValue;
		// Otherwise the value just above the first range's end lies outside the set, because the
		// gap kept between neighbours means the next range starts later. null means the first
		// range covers the whole type. Example for byte: {-128..5, 9..9} gives 6.
		if (maxValue == maxValues[typeIndex])
			return null;

		// Simply increment the maximum value in the range.
		return createValue (maxValue + 1);
	}

	/**
	 * Converts this integer set into a string value set.  Each
	 * integer value is converted to its string representation.
	 * @param stringType The type for the resulting string values.
	 * @return A string value set with same values.
	 */
	public StringValueSet convertToString (ITypeBinding stringType) {
		StringValueSet result = createNonNullString (stringType);

		// Get the number of values in the set.
		BigInteger valueCount = getValueCount();
		// Values are listed only when the count is at most MAX_VALUE_COUNT, and then the result is
		// marked as having no unknown values. Larger sets return the string set as
		// createNonNullString produced it.
		if (valueCount.compareTo (MAX_VALUE_COUNT) <= 0) {
			int count = valueCount.intValue();
			ValueIterator iterator = iterator();

			// Check if the type is for a character.
			if (typeIndex ==TYPE_CHAR) {
				// A char set converts each code to a one-character string and other sets use
				// decimal text, so 65 becomes "A" for char but "65" for int.
				for (int i = 0; i < count; ++i)
					result.addKnownValue (String.valueOf ((char)iterator.next()));
			} else {
				for (int i = 0; i < count; ++i)
					result.addKnownValue (Long.toString (iterator.next()));
			}

			// Make sure the there are no unknown values.
			result.setHasUnknownValues (false);
		}
		return result;
	}


	/**
	 * Casts this integer set to a byte set.  This results in
	 * losing the high order bits of all values.
	 * @return A set of byte values.
	 */
	public IntegerValueSet castToByte () {
		// Short-circuit if this set is for bytes.
		if (typeIndex == TYPE_BYTE)
			return this;

		// Simply return a byte set if all the values of this set are within range.
		if ((getMinValue() >= Byte.MIN_VALUE) && (getMaxValue() <= Byte.MAX_VALUE))
			return new IntegerValueSet (TYPE_BYTE, validRanges);

		// Otherwise, return a full set of byte values.
		return new IntegerValueSet (TYPE_BYTE, Byte.MIN_VALUE, Byte.MAX_VALUE);
	}

	/**
	 * Casts this integer set to a character set.  This results in
	 * losing the high order bit of all values.
	 * @return A set of character values.
	 */
	public IntegerValueSet castToChar () {
		// Short-circuit if this set is for characters.
		if (typeIndex == TYPE_CHAR)
			return this;

		// Simply return a character set if all the values of this set are within range.
		if ((getMinValue() >= 0) && (getMaxValue() <= Character.MAX_VALUE))
			return new IntegerValueSet (TYPE_CHAR, validRanges);

		// Otherwise, return a full set of character values.
		return new IntegerValueSet (TYPE_CHAR, 0, Character.MAX_VALUE);
	}

	/**
	 * Casts this integer set to a short set.  This results in
	 * losing the high order bits of all values.
	 * @return A set of short values.
	 */
	public IntegerValueSet castToShort () {
		// Short-circuit if this set is for shorts.
		if (typeIndex == TYPE_SHORT)
			return this;

		// Simply return a short set if all the values of this set are within range.
		if ((getMinValue() >= Short.MIN_VALUE) && (getMaxValue() <= Short.MAX_VALUE))
			return new IntegerValueSet (TYPE_SHORT, validRanges);

		// Otherwise, return a full set of short values.
		return new IntegerValueSet (TYPE_SHORT, Short.MIN_VALUE, Short.MAX_VALUE);
	}

	/**
	 * Casts this integer set to an integer set.  This results in
	 * losing the high order bits of all values.
	 * @return A set of integer values.
	 */
	public IntegerValueSet castToInt () {
		// Short-circuit if this set is for integers.
		if (typeIndex == TYPE_INT)
			return this;

		// Simply return an integer set if all the values of this set are within range.
		if ((getMinValue() >= Integer.MIN_VALUE) && (getMaxValue() <= Integer.MAX_VALUE))
			return new IntegerValueSet (TYPE_INT, validRanges);

		// Otherwise, return a full set of integer values.
		return new IntegerValueSet (TYPE_INT, Integer.MIN_VALUE, Integer.MAX_VALUE);
	}

	/**
	 * Casts this integer set to a long set.
	 * @return A set of long values.
	 */
	public IntegerValueSet castToLong () {
		// Short-circuit if this set is for longs.
		if (typeIndex == TYPE_LONG)
			return this;

		// Simply return a long set.
		return new IntegerValueSet (TYPE_LONG, validRanges);
	}

	/**
	 * Casts this integer set to a float set.
	 */
	public FloatValueSet castToFloat () {
		return castToFloat (FloatValueSet.TYPE_FLOAT);
	}

	/**
	 * Casts this integer set to a double set.
	 */
	public FloatValueSet castToDouble () {
		return castToFloat (FloatValueSet.TYPE_DOUBLE);
	}

	/**
	 * Returns the set of negated values of this set.
	 */
	public NumericValueSet negated () {
		int rangeCount = validRanges.length;
		if (rangeCount == 0)
			return this;

		// Reverse the ranges negating the endpoints.
		IntegerRange[] negatedRanges = new IntegerRange[rangeCount];
		// Filling the array from the back keeps the result ascending: {-3..-1, 2..5} becomes
		// {-5..-2, 1..3}.
		for (int i = 0; i < rangeCount; ++i) {
			negatedRanges[rangeCount - i - 1] = new IntegerRange (
				- validRanges[i].maxValue, -validRanges[i].minValue);
		}
		return new IntegerValueSet (typeIndex, negatedRanges);
	}

	/**
	 * Returns the set of values of this set incremented by one,
	 * wrapping the maximum value around to the minimum.
	 */
	public NumericValueSet increment () {
		// Get the largest type for this value set.
		int resultType = Math.max (typeIndex, TYPE_INT);
		// The bounds come from int or long because byte, char and short operands are promoted
		// before arithmetic. The result keeps this set's type.
		long minValue = minValues[resultType];
		long maxValue = maxValues[resultType];

		// Create a new range with the incremented start and end.
		int rangeCount = validRanges.length;
		if (rangeCount == 0)
			return this;
		// For a single range: if it does not reach the maximum, it shifts up by one. If it does
		// reach the maximum, that value wraps to the minimum and the rest shifts. A range spanning
		// the whole type is unchanged. Example for int: {5..Integer.MAX_VALUE} becomes
		// {Integer.MIN_VALUE, 6..Integer.MAX_VALUE}.
		if (rangeCount == 1) {
			if (validRanges[0].maxValue != maxValue) {
				return new IntegerValueSet (typeIndex,
					new IntegerRange[] {
						new IntegerRange (validRanges[0].minValue + 1, validRanges[0].maxValue + 1) });
			} else if (validRanges[0].minValue == maxValue) {
				return new IntegerValueSet (typeIndex, minValue, minValue);
			} else if (validRanges[0].minValue != minValue) {
				return new IntegerValueSet (typeIndex,
					new IntegerRange[] {
						new IntegerRange (minValue, minValue),
						new IntegerRange (validRanges[0].minValue + 1, validRanges[0].maxValue) });
			} else {
				return this;
			}
		}

		// Check if the maximum value exists in the range.
		IntegerRange[] newRanges;
		if (validRanges[rangeCount - 1].maxValue == maxValue) {
			// Check if the minimum value exists in the range.
			if (validRanges[0].minValue == minValue) {
				newRanges = new IntegerRange[rangeCount];
				newRanges[0] = new IntegerRange (minValue, validRanges[0].maxValue + 1); 
				for (int i = 1; i < rangeCount - 1; ++i) {
					newRanges[i] = new IntegerRange (
						validRanges[i].minValue + 1,
						validRanges[i].maxValue + 1);
				}
				newRanges[rangeCount - 1] = new IntegerRange (
					validRanges[rangeCount - 1].minValue + 1, maxValue);
			}

			// Wrap the maximum value around to the minimum value.
			newRanges = new IntegerRange[rangeCount + 1];
			// The top value wraps to minValue as its own range, and the last range shifts but
			// keeps maxValue as its end. Example for int: {1..2, 10..Integer.MAX_VALUE} becomes
			// {Integer.MIN_VALUE, 2..3, 11..Integer.MAX_VALUE}.
			newRanges[0] = new IntegerRange (minValue, minValue); 
			for (int i = 0; i < rangeCount - 1; ++i) {
				newRanges[i + 1] = new IntegerRange (
					validRanges[i].minValue + 1,
					validRanges[i].maxValue + 1);
			}
			newRanges[rangeCount] = (validRanges[rangeCount - 1].minValue == maxValue) ? new IntegerRange (minValue, minValue) : new IntegerRange (
				validRanges[rangeCount - 1].minValue + 1,
				validRanges[rangeCount - 1].maxValue);

		// Otherwise, simply increment all ranges.
		} else {
			// No range reaches maxValue here, so adding 1 cannot overflow.
			newRanges = new IntegerRange[rangeCount];
			for (int i = 0; i < rangeCount; ++i) {
				newRanges[i] = new IntegerRange (
					validRanges[i].minValue + 1,
					validRanges[i].maxValue + 1);
			}
		}
		return new IntegerValueSet (typeIndex, newRanges);
	}

	/**
	 * Returns the set of values of this set decremented by one,
	 * wrapping the minimum value around to the maximum.
	 */
	public NumericValueSet decrement () {
		// Get the largest type for this value set.
		int resultType = Math.max (typeIndex, TYPE_INT);
		long minValue = minValues[resultType];
		long maxValue = maxValues[resultType];

		// Create a new range with the decremented start and end.
		int rangeCount = validRanges.length;
		if (rangeCount == 0)
			return this;
		// This mirrors increment. Example for int: {Integer.MIN_VALUE..5} becomes
		// {Integer.MIN_VALUE..4, Integer.MAX_VALUE}.
		if (rangeCount == 1) {
			if (validRanges[0].minValue != minValue) {
				return new IntegerValueSet (typeIndex,
					new IntegerRange[] {
						new IntegerRange (validRanges[0].minValue - 1, validRanges[0].maxValue - 1) });
			} else if (validRanges[0].maxValue == maxValue) {
				return this;
			} else if (validRanges[0].maxValue == minValue) {
				return new IntegerValueSet (typeIndex, maxValue, maxValue);
			} else {
				return new IntegerValueSet (typeIndex,
					new IntegerRange[] {
						new IntegerRange (validRanges[0].minValue, validRanges[0].maxValue - 1),
						new IntegerRange (maxValue, maxValue) });
			}
		}

		// Check if the minimum value exists in the range.
		IntegerRange[] newRanges;
		if (validRanges[0].minValue == minValue) {
			// Check if the maximum value exists in the range.
			if (validRanges[rangeCount - 1].maxValue == maxValue) {
				newRanges = new IntegerRange[rangeCount];
				newRanges[0] = new IntegerRange (minValue, validRanges[0].maxValue - 1); 
				for (int i = 1; i < rangeCount - 1; ++i) {
					newRanges[i] = new IntegerRange (
						validRanges[i].minValue - 1,
						validRanges[i].maxValue - 1);
				}
				newRanges[rangeCount - 1] = new IntegerRange (
					validRanges[rangeCount - 1].minValue - 1, maxValue);
			}

			// Wrap the minimum value around to the maximum value.
			newRanges = new IntegerRange[rangeCount + 1];
			// Example for int: {Integer.MIN_VALUE..3, 10..12} becomes {Integer.MIN_VALUE..2,
			// 9..11, Integer.MAX_VALUE}.
			newRanges[0] = (validRanges[0].maxValue == minValue) ? new IntegerRange (maxValue, maxValue) : new IntegerRange (minValue, validRanges[0].maxValue - 1); 
			for (int i = 1; i < rangeCount; ++i) {
				newRanges[i] = new IntegerRange (
					validRanges[i].minValue - 1,
					validRanges[i].maxValue - 1);
			}
			newRanges[rangeCount] = new IntegerRange (maxValue, maxValue);

		// Otherwise, simply decrement all ranges.
		} else {
			// No range starts at minValue here, so subtracting 1 cannot underflow.
			newRanges = new IntegerRange[rangeCount];
			for (int i = 0; i < rangeCount; ++i) {
				newRanges[i] = new IntegerRange (
					validRanges[i].minValue - 1,
					validRanges[i].maxValue - 1);
			}
		}
		return new IntegerValueSet (typeIndex, newRanges);
	}

	/**
	 * Returns the set of bitwise complements of the values of this set.
	 */
	public IntegerValueSet bitInvert () {
		// Byte, char, short and int sets are complemented as ints and yield an int set, as Java
		// promotes the operand of ~ to int; long sets stay long. ~x equals -x - 1, so {0..2}
		// becomes {-3..-1}. A set with more than MAX_VALUE_COUNT values yields the full type
		// range.
		BigInteger valueCount = getValueCount();

		// Check for an integer-based set.
		if (typeIndex <= TYPE_INT) {
			// Full integer values.
			if (valueCount.compareTo (MAX_VALUE_COUNT) > 0)
				return new IntegerValueSet (TYPE_INT, Integer.MIN_VALUE, Integer.MAX_VALUE);

			// Empty integer set.
			int count = valueCount.intValue();
			if (count == 0)
				return new IntegerValueSet (TYPE_INT);

			// Otherwise, return an integer range.
			ArrayList ranges = new ArrayList (count);
			ValueIterator iterator = iterator();
			while (iterator.hasNext()) {
				long value = (~(int)iterator.next());
				ranges.add (new IntegerRange (value, value));
			}
			return new IntegerValueSet (TYPE_INT,
				(IntegerRange[])ranges.toArray (new IntegerRange[ranges.size()]));
		}

		// Check for a full long set.
		if (valueCount.compareTo (MAX_VALUE_COUNT) > 0)
			return new IntegerValueSet (TYPE_LONG, Long.MIN_VALUE, Long.MAX_VALUE);

		// Empty long set.
		int count = valueCount.intValue();
		if (count == 0)
			return new IntegerValueSet (TYPE_LONG);

		// Otherwise, return a long range.
		ArrayList ranges = new ArrayList (count);
		ValueIterator iterator = iterator();
		while (iterator.hasNext()) {
			long value = (~iterator.next());
			ranges.add (new IntegerRange (value, value));
		}
		return new IntegerValueSet (TYPE_LONG,
			(IntegerRange[])ranges.toArray (new IntegerRange[ranges.size()]));
	}


	/**
	 * Computes the set of sums of the values of this and another set.
	 */
	public NumericValueSet plus (NumericValueSet values) {
		// An float value set indicates mixed types. 
		if (values instanceof FloatValueSet)
			return castToFloat (((FloatValueSet)values).getType()).plus (values);

		IntegerValueSet otherValues = (IntegerValueSet)values;
		int resultType = computeResultType (otherValues);

		ArrayList newRanges = new ArrayList();
		// The sums of ranges a..b and c..d are exactly a+c..b+d, so one result range per pair of
		// operand ranges is enough. The constructor merges overlaps among them. An empty operand
		// gives an empty result.
		for (int i = 0; i < validRanges.length; ++i) {
			for (int j = 0; j < otherValues.validRanges.length; ++j) {
				long minLeft = validRanges[i].minValue;
				long minRight = otherValues.validRanges[j].minValue;
				long maxLeft = validRanges[i].maxValue;
				long maxRight = otherValues.validRanges[j].maxValue;

				// Compute the minimum and maximum values of this integer operation.
				double idealMin = (double)minLeft + (double)minRight;
				double idealMax = (double)maxLeft + (double)maxRight;

				// Compute the minimum and maximum values of the result type.
				long realMin;
				long realMax;
				if (resultType == TYPE_LONG) {
					realMin = minLeft + minRight;
					realMax = maxLeft + maxRight;
				} else {
					// For int results the bounds are added as ints, so they wrap exactly as the
					// analyzed int addition would, and only then are widened.
					realMin = (int)minLeft + (int)minRight;
					realMax = (int)maxLeft + (int)maxRight;
				}

				// Check if there was an overflow.
				if ((realMin != idealMin) || (realMax != idealMax)) {
					return new IntegerValueSet (resultType,
						minValues[resultType], maxValues[resultType]);
				}
				newRanges.add (new IntegerRange (realMin, realMax));
			} // end of right operand iteration.
		} // end of left operand iteration.

		return new IntegerValueSet (resultType,
			(IntegerRange[])newRanges.toArray (new IntegerRange[newRanges.size()]));
	}

	/**
	 * Computes the set of differences of the values of this and another set.
	 */
	public NumericValueSet minus (NumericValueSet values) {
		// An float value set indicates mixed types. 
		if (values instanceof FloatValueSet)
			return castToFloat (((FloatValueSet)values).getType()).minus (values);

		IntegerValueSet otherValues = (IntegerValueSet)values;
		int resultType = computeResultType (otherValues);

		// Get the number of resulting values.
		BigInteger valueCount = getValueCount().multiply (otherValues.getValueCount());
		if (valueCount.compareTo (MAX_VALUE_COUNT) <= 0) {
			int count = valueCount.intValue();
			if (count == 0)
				return new IntegerValueSet (resultType, IntegerRange.EMPTY_ARRAY);
			ArrayList ranges = new ArrayList (count);
			ValueIterator thisIterator = iterator();
			if (resultType == TYPE_INT) {
				while (thisIterator.hasNext()) {
					long thisValue = thisIterator.next();
					ValueIterator otherIterator = otherValues.iterator();
					while (otherIterator.hasNext()) {
						// Subtracting as ints wraps like Java int arithmetic: Integer.MIN_VALUE -
						// 1 yields Integer.MAX_VALUE.
						long result = (int)thisValue - (int)otherIterator.next();
						ranges.add (new IntegerRange (result, result));
					}
				}
			} else {
				while (thisIterator.hasNext()) {
					long thisValue = thisIterator.next();
					ValueIterator otherIterator = otherValues.iterator();
					while (otherIterator.hasNext()) {
						long result = thisValue - otherIterator.next();
						ranges.add (new IntegerRange (result, result));
					}
				}
			}
			return new IntegerValueSet (resultType,
				(IntegerRange[])ranges.toArray (new IntegerRange[ranges.size()]));
		}

		// Simply return a range representing all differences.
		return new IntegerValueSet (resultType, minValues[resultType], maxValues[resultType]);
	}

	/**
	 * Computes the set of products of the values of this and another set.
	 */
	public NumericValueSet times (NumericValueSet values) {
		// An float value set indicates mixed types. 
		if (values instanceof FloatValueSet)
			return castToFloat (((FloatValueSet)values).getType()).times (values);

		IntegerValueSet otherValues = (IntegerValueSet)values;
		int resultType = computeResultType (otherValues);
		ArrayList newRanges = new ArrayList();
		for (int i = 0; i < validRanges.length; ++i) {
			for (int j = 0; j < otherValues.validRanges.length; ++j) {
				long minLeft = validRanges[i].minValue;
				long minRight = otherValues.validRanges[j].minValue;
				long maxLeft = validRanges[i].maxValue;
				long maxRight = otherValues.validRanges[j].maxValue;

				// Compute the minimum and maximum values of this integer operation.
				double[] idealProducts = MathUtilities.computeProducts (
					(double)minLeft, (double)maxLeft, (double)minRight, (double)maxRight);
				// The result range runs from the smallest to the largest of the products computed
				// from the endpoints. It covers every product of the two ranges but can include
				// values that are no product. Example: -2..3 times 4..5 gives -10..15.
				double idealMin = MathUtilities.min (idealProducts);
				double idealMax = MathUtilities.max (idealProducts);

				// Compute the minimum and maximum values of the result type.
				long[] realProducts;
				if (resultType == TYPE_LONG)
					realProducts = MathUtilities.computeProducts (minLeft, maxLeft, minRight, maxRight);
				else
					realProducts = MathUtilities.computeProducts ((int)minLeft, (int)maxLeft, (int)minRight, (int)maxRight);
				long realMin = MathUtilities.min (realProducts);
				long realMax = MathUtilities.max (realProducts);

				// Check if there was an overflow.
				if ((realMin != idealMin) || (realMax != idealMax)) {
					return new IntegerValueSet (resultType,
						minValues[resultType], maxValues[resultType]);
				}
				newRanges.add (new IntegerRange (realMin, realMax));

			} // end of right operand iteration.

		} // end of left operand iteration.
		return new IntegerValueSet (resultType,
			(IntegerRange[])newRanges.toArray (new IntegerRange[newRanges.size()]));
	}


	/**
	 * Computes the set of quotients of the values of this and another set,
	 * skipping division by zero.
	 */
	public NumericValueSet divide (NumericValueSet values) {
		// An float value set indicates mixed types. 
		if (values instanceof FloatValueSet)
			return castToFloat (((FloatValueSet)values).getType()).divide (values);

		// Get the result type that was specified.
		IntegerValueSet otherValues = (IntegerValueSet)values;
		int resultType = computeResultType (otherValues);

		// Get the number of resulting values.
		BigInteger valueCount = getValueCount().multiply (otherValues.getValueCount());
		if (valueCount.compareTo (MAX_VALUE_COUNT) <= 0) {
			int count = valueCount.intValue();
			// The count is zero when either set is empty.
			if (count <= 0)
				return new IntegerValueSet (resultType, IntegerRange.EMPTY_ARRAY);

			ArrayList ranges = new ArrayList();
			ValueIterator thisIterator = iterator();
			if (resultType == TYPE_INT) {
				while (thisIterator.hasNext()) {
					long thisValue = thisIterator.next();
					ValueIterator otherIterator = otherValues.iterator();
					while (otherIterator.hasNext()) {
						long otherValue = otherIterator.next();
						// Pairs with a zero divisor contribute no value, so a divisor set of {0}
						// yields an empty set.
						if (otherValue != 0) {
							// Java int division does not throw on overflow: Integer.MIN_VALUE / -1
							// yields Integer.MIN_VALUE.
							long result = (int)thisValue / (int)otherValue;
							ranges.add (new IntegerRange (result, result));
						}
					}
				}
			} else {
				while (thisIterator.hasNext()) {
					long thisValue = thisIterator.next();
					ValueIterator otherIterator = otherValues.iterator();
					while (otherIterator.hasNext()) {
						long otherValue = otherIterator.next();
						if (otherValue != 0) {
							long result = thisValue / otherValue;
							ranges.add (new IntegerRange (result, result));
						}
					}
				}
			}
			return new IntegerValueSet (resultType,
				(IntegerRange[])ranges.toArray (new IntegerRange[ranges.size()]));
		}

		// Simply return a range representing all quotients.
		return new IntegerValueSet (resultType, minValues[resultType], maxValues[resultType]);
	}

	/**
	 * Computes the set of remainders of the values of this and another set,
	 * skipping division by zero.
	 */
	public NumericValueSet remainder (NumericValueSet values) {
		// An float value set indicates mixed types. 
		if (values instanceof FloatValueSet)
			return castToFloat (((FloatValueSet)values).getType()).remainder (values);

		IntegerValueSet otherValues = (IntegerValueSet)values;
		int resultType = computeResultType (otherValues);

		// Get the number of resulting values.
		BigInteger valueCount = getValueCount().multiply (otherValues.getValueCount());
		if (valueCount.compareTo (MAX_VALUE_COUNT) <= 0) {
			int count = valueCount.intValue();
			if (count <= 0)
				return new IntegerValueSet (resultType, IntegerRange.EMPTY_ARRAY);

			ArrayList ranges = new ArrayList (count);
			ValueIterator thisIterator = iterator();
			if (resultType == TYPE_INT) {
				while (thisIterator.hasNext()) {
					long thisValue = thisIterator.next();
					ValueIterator otherIterator = otherValues.iterator();
					while (otherIterator.hasNext()) {
						long otherValue = otherIterator.next();
						if (otherValue != 0) {
							// Pairs with a zero divisor contribute no value here either.
							long result = (int)thisValue % (int)otherValue;
							ranges.add (new IntegerRange (result, result));
						}
					}
				}
			} else {
				while (thisIterator.hasNext()) {
					long thisValue = thisIterator.next();
					ValueIterator otherIterator = otherValues.iterator();
					while (otherIterator.hasNext()) {
						long otherValue = otherIterator.next();
						if (otherValue != 0) {
							long result = thisValue % otherValue;
							ranges.add (new IntegerRange (result, result));
						}
					}
				}
			}
			return new IntegerValueSet (resultType,
				(IntegerRange[])ranges.toArray (new IntegerRange[ranges.size()]));
		}


		// Get the range for the other value.
		long magnitude = Math.max (
			Math.abs (otherValues.getMinValue()),
			Math.abs (otherValues.getMaxValue())) - 1;

		// Check if this range includes negative values.
		if (getMinValue() < 0) {
			// Check if this range includes positive values.
			if (getMaxValue() > 0)
				return new IntegerValueSet (resultType, -magnitude, magnitude);
			else
				return new IntegerValueSet (resultType, -magnitude, 0);
		} else {
			return new IntegerValueSet (resultType, 0, magnitude);
		}
	}


	/**
	 * Shifts the values of this set left by the values of another set.
	 */
	public IntegerValueSet leftShift (final IntegerValueSet values) {
		return performBitOperation (new BitOperation () {
			public int evaluate (int left, int right) {
				// Java uses only the low 5 bits of an int shift distance and the low 6 bits of a
				// long one, so 1 << 33 as an int is 2. The results follow that rule.
				return left << right;
			}
			public long evaluate (long left, long right) {
				return left << (int)right;
			}
		}, values);
	}

	/**
	 * Shifts the values of this set right, keeping the sign, by the values of another set.
	 */
	public IntegerValueSet rightShiftSigned (final IntegerValueSet values) {
		return performBitOperation (new BitOperation () {
			public int evaluate (int left, int right) {
				return left >> right;
			}
			public long evaluate (long left, long right) {
				return left >> (int)right;
			}
		}, values);
	}

	/**
	 * Shifts the values of this set right, filling with zeros, by the values of another set.
	 */
	public IntegerValueSet rightShiftUnsigned (final IntegerValueSet values) {
		return performBitOperation (new BitOperation () {
			public int evaluate (int left, int right) {
				return left >>> right;
			}
			public long evaluate (long left, long right) {
				return left >>> (int)right;
			}
		}, values);
	}

	/**
	 * Performs a bit operation on this and another integer value set.
	 * @param values The other operand for the bit operation.
	 * @return The result of a bit operation on this and another integer value set.
	 */
	public IntegerValueSet bitAnd (final IntegerValueSet values) {
		return performBitOperation (new BitOperation () {
			public int evaluate (int left, int right) {
				return left & right;
			}
			public long evaluate (long left, long right) {
				return left & right;
			}
		}, values);
	}

	/**
	 * Performs a bit operation on this and another integer value set.
	 * @param values The other operand for the bit operation.
	 * @return The result of a bit operation on this and another integer value set.
	 */
	public IntegerValueSet bitOr (final IntegerValueSet values) {
		return performBitOperation (new BitOperation () {
			public int evaluate (int left, int right) {
				return left | right;
			}
			public long evaluate (long left, long right) {
				return left | right;
			}
		}, values);
	}

	/**
	 * Performs a bit operation on this and another integer value set.
	 * @param values The other operand for the bit operation.
	 * @return The result of a bit operation on this and another integer value set.
	 */
	public IntegerValueSet bitXor (final IntegerValueSet values) {
		return performBitOperation (new BitOperation () {
			public int evaluate (int left, int right) {
				return left ^ right;
			}
			public long evaluate (long left, long right) {
				return left ^ right;
			}
		}, values);
	}


	/**
	 * Determines whether the values of this set are greater than those of another set.
	 */
	public BooleanValueSet isGreaterThan (NumericValueSet values) {
		// The result has three values: TRUE_VALUE when every pair satisfies the comparison,
		// FALSE_VALUE when none does, and ANY_VALUE otherwise. An empty set compares using its
		// type bounds. A float operand first converts this set to that float's type. Any other
		// numeric class fails the cast with ClassCastException.
		if (values instanceof FloatValueSet)
			return castToFloat (((FloatValueSet)values).getType()).isGreaterThan (values);

		IntegerValueSet otherValues = (IntegerValueSet)values;

		// Check if all values for this set are greater than the other set.
		if (getMinValue() > otherValues.getMaxValue())
			return BooleanValueSet.TRUE_VALUE;

		// Check if all values for this set are less than the other set.
		else if (getMaxValue() <= otherValues.getMinValue())
			return BooleanValueSet.FALSE_VALUE;

		// Otherwise, return a true or false value.
		return BooleanValueSet.ANY_VALUE;
	}

	/**
	 * Determines whether the values of this set are greater than or equal to those of another set.
	 */
	public BooleanValueSet isGreaterThanOrEqual (NumericValueSet values) {
		if (values instanceof FloatValueSet)
			return castToFloat (((FloatValueSet)values).getType()).isGreaterThanOrEqual (values);

		IntegerValueSet otherValues = (IntegerValueSet)values;

		// Check if all values for this set are greater than the other set.
		if (getMinValue() >= otherValues.getMaxValue())
			return BooleanValueSet.TRUE_VALUE;

		// Check if all values for this set are less than the other set.
		else if (getMaxValue() < otherValues.getMinValue())
			return BooleanValueSet.FALSE_VALUE;

		// Otherwise, return a true or false value.
		return BooleanValueSet.ANY_VALUE;
	}

	/**
	 * Determines whether the values of this set are less than those of another set.
	 */
	public BooleanValueSet isLessThan (NumericValueSet values) {
		if (values instanceof FloatValueSet)
			return castToFloat (((FloatValueSet)values).getType()).isLessThan (values);

		IntegerValueSet otherValues = (IntegerValueSet)values;

		// Check if all values for this set are less than the other set.
		if (getMaxValue() < otherValues.getMinValue())
			return BooleanValueSet.TRUE_VALUE;

		// Check if all values for this set are greater than the other set.
		else if (getMinValue() >= otherValues.getMaxValue())
			return BooleanValueSet.FALSE_VALUE;

		// Otherwise, return a true or false value.
		return BooleanValueSet.ANY_VALUE;
	}

	/**
	 * Determines whether the values of this set are less than or equal to those of another set.
	 */
	public BooleanValueSet isLessThanOrEqual (NumericValueSet values) {
		if (values instanceof FloatValueSet)
			return castToFloat (((FloatValueSet)values).getType()).isLessThanOrEqual (values);

		IntegerValueSet otherValues = (IntegerValueSet)values;

		// Check if all values for this set are less than the other set.
		if (getMaxValue() <= otherValues.getMinValue())
			return BooleanValueSet.TRUE_VALUE;

		// Check if all values for this set are greater than the other set.
		else if (getMinValue() > otherValues.getMaxValue())
			return BooleanValueSet.FALSE_VALUE;

		// Otherwise, return a true or false value.
		return BooleanValueSet.ANY_VALUE;
	}


	/**
	 * Returns the subset of values greater than the specified value.
	 */
	public IntegerValueSet greaterThan (long value) {
		IntegerRange[] newRanges;

		// Find the first range that has values greater than the specified value.
		int index = 0;
		int oldCount = validRanges.length;
		while ((index < oldCount) && (validRanges[index].maxValue <= value))
			++index;

		// If there are no values greater than this, return an empty set.
		if (index >= oldCount)
			return new IntegerValueSet (typeIndex);

		// Check if the specified value is inside that range.
		else if (value >= validRanges[index].minValue) {
			// The value lies inside this range, so value + 1 is at most its maximum and cannot
			// overflow. Example: {1..5, 8..9} greater than 3 gives {4..5, 8..9}.
			int newCount = oldCount - index;
			newRanges = new IntegerRange[newCount];
			newRanges[0] = new IntegerRange (value + 1, validRanges[index].maxValue);
			System.arraycopy (validRanges, index + 1, newRanges, 1, newCount - 1);

		// Otherwise, check if all ranges were greater than this value.
		} else {
			// Every range lies above the value, so this same set is returned.
			if (index == 0)
				return this;
			else {
				// Create the set from the remaining ranges.
				int newCount = oldCount - index;
				newRanges = new IntegerRange[newCount];
				System.arraycopy (validRanges, index, newRanges, 0, newCount);
			}
		}
		return new IntegerValueSet (typeIndex, newRanges);
	}

	/**
	 * Returns the subset of values greater than the smallest value of another set.
	 */
	public NumericValueSet greaterThan (NumericValueSet values) {
		if (values instanceof FloatValueSet)
			return castToFloat (((FloatValueSet)values).getType()).greaterThan (values);

		// Keeps the values greater than the other set's smallest value, i.e. those greater than at
		// least one of its values. An empty other set leaves this set unchanged.
		if (values.isEmpty())
			return this;

		return greaterThan (((IntegerValueSet)values).getMinValue());
	}

	/**
	 * Returns the subset of values greater than or equal to the specified value.
	 */
	public IntegerValueSet greaterThanOrEqual (long value) {
		IntegerRange[] newRanges;

		// Find the first range that has values greater than or equal to the specified value.
		int index = 0;
		int oldCount = validRanges.length;
		while ((index < oldCount) && (validRanges[index].maxValue < value))
			++index;

		// If there are no such values, return an empty set.
		if (index >= oldCount)
			return new IntegerValueSet (typeIndex);

		// Check if the specified value is inside that range.
		else if (value > validRanges[index].minValue) {
			int newCount = oldCount - index;
			newRanges = new IntegerRange[newCount];
			newRanges[0] = new IntegerRange (value, validRanges[index].maxValue);
			System.arraycopy (validRanges, index + 1, newRanges, 1, newCount - 1);
		} else {
			// Check if all ranges were greater than this value.
			if (index == 0)
				return this;
			else {
				// Create the set from the remaining ranges.
				int newCount = oldCount - index;
				newRanges = new IntegerRange[newCount];
				System.arraycopy (validRanges, index, newRanges, 0, newCount);
			}
		}
		return new IntegerValueSet (typeIndex, newRanges);
	}

	/**
	 * Returns the subset of values greater than or equal to the smallest value of another set.
	 */
	public NumericValueSet greaterThanOrEqual (NumericValueSet values) {
		if (values instanceof FloatValueSet)
			return castToFloat (((FloatValueSet)values).getType()).greaterThanOrEqual (values);

		if (values.isEmpty())
			return this;

		return greaterThanOrEqual (((IntegerValueSet)values).getMinValue());
	}

	/**
	 * Returns the subset of values less than the specified value.
	 */
	public IntegerValueSet lessThan (long value) {
		// Find the last range that has values less than the specified value.
		int oldCount = validRanges.length;
		int index = oldCount - 1;
		while ((index >= 0) && (validRanges[index].minValue >= value))
			--index;

		// If there are no values less than this, return an empty set.
		if (index < 0)
			return new IntegerValueSet (typeIndex);

		// Check if the specified value is inside that range.
		IntegerRange[] newRanges = new IntegerRange[index + 1];
		// Here minValue < value, so value - 1 cannot underflow. Example: {1..5, 8..9} less than 3
		// gives {1..2}.
		if (value <= validRanges[index].maxValue) {
			System.arraycopy (validRanges, 0, newRanges, 0, index);
			newRanges[index] = new IntegerRange (validRanges[index].minValue, value - 1);

		// Otherwise, check if all ranges were less than this value.
		} else {
			if (index == (oldCount - 1))
				return this;
			else
				System.arraycopy (validRanges, 0, newRanges, 0, index + 1);
		}
		return new IntegerValueSet (typeIndex, newRanges);
	}

	/**
	 * Returns the subset of values less than the largest value of another set.
	 */
	public NumericValueSet lessThan (NumericValueSet values) {
		if (values instanceof FloatValueSet)
			return castToFloat (((FloatValueSet)values).getType()).lessThan (values);

		// Keeps the values below the other set's largest value. An empty other set leaves this set
		// unchanged.
		if (values.isEmpty())
			return this;

		return lessThan (((IntegerValueSet)values).getMaxValue());
	}

	/**
	 * Returns the subset of values less than or equal to the specified value.
	 */
	public NumericValueSet lessThanOrEqual (long value) {
		// Find the last range that has values less than or equal to the specified value.
		int oldCount = validRanges.length;
		int index = oldCount - 1;
		while ((index >= 0) && (validRanges[index].minValue > value))
			--index;

		// If there are no such values, return an empty set.
		if (index < 0)
			return new IntegerValueSet (typeIndex);

		// Check if the specified value is inside that range.
		IntegerRange[] newRanges;
		// Here value is at least this range's minimum. If value reaches the maximum, this range
		// and all earlier ones are kept whole.
		if (value < validRanges[index].maxValue) {
			newRanges = new IntegerRange[index + 1];
			System.arraycopy (validRanges, 0, newRanges, 0, index);
			newRanges[index] = new IntegerRange (validRanges[index].minValue, value);

		// Otherwise, check if all ranges were less than this value.
		} else {
			if (index == (validRanges.length - 1))
				return this;
			else {
				newRanges = new IntegerRange[index + 1];
				System.arraycopy (validRanges, 0, newRanges, 0, index + 1);
			}
		}
		return new IntegerValueSet (typeIndex, newRanges);
	}

	/**
	 * Returns the subset of values less than or equal to the largest value of another set.
	 */
	public NumericValueSet lessThanOrEqual (NumericValueSet values) {
		if (values instanceof FloatValueSet)
			return castToFloat (((FloatValueSet)values).getType()).lessThanOrEqual (values);

		if (values.isEmpty())
			return this;

		return lessThanOrEqual (((IntegerValueSet)values).getMaxValue());
	}

	/**
	 * Generates a new integer set created from this set by removing
	 * a single value.
	 * @param value The value to remove from this set.
	 * @return A new integer set with the specified value removed.
	 */
	public IntegerValueSet notEqual (long value) {
		// Check if the value in contained in any ranges in this set.
		int index = indexOfRangeContaining (value);
		if (index < 0)
			return this;

		// Create a new range list without the specified value.
		IntegerRange containingRange = validRanges[index];
		int oldCount = validRanges.length;
		// Removing one value splits at most one range, so the list grows by at most one. Example:
		// {1..5} without 3 gives {1..2, 4..5}.
		ArrayList newRanges = new ArrayList (oldCount + 1);
		for (int i = 0; i < index; ++i)
			newRanges.add (validRanges[i]);

		// Check if the value was the minimum value of the range.
		if (value == containingRange.minValue) {
			// Verify that the value was not the only value in the range.
			if (value != containingRange.maxValue)
				newRanges.add (new IntegerRange (value + 1, containingRange.maxValue));

		// Check if the value was within the range but not the same value as the min.
		} else if (value == containingRange.maxValue) {
			newRanges.add (new IntegerRange (containingRange.minValue, value - 1));

		// Otherwise, add the range before and after the missing value.
		} else {
			newRanges.add (new IntegerRange (containingRange.minValue, value - 1));
			newRanges.add (new IntegerRange (value + 1, containingRange.maxValue));
		}

		// Copy the remaining ranges into the new set.
		for (int i = index + 1; i < oldCount; ++i)
			newRanges.add (validRanges[i]);

		// Create a new integer set with a value removed.
		return new IntegerValueSet (typeIndex, (IntegerRange[])newRanges.toArray (new IntegerRange[newRanges.size()]));
	}
	
	/**
	 * Returns the set of absolute values of this set.
	 */
	public IntegerValueSet abs () {
		// Get the larges type for this value set.
		int resultType = Math.max (typeIndex, TYPE_INT);

		int rangeCount = validRanges.length;
		if (rangeCount == 0)
			return new IntegerValueSet (resultType, IntegerRange.EMPTY_ARRAY);

		// Simply create an integer range for the absolute values.
		IntegerRange[] newRanges = new IntegerRange[rangeCount];
		for (int i = 0; i < rangeCount; ++i) {
			long min = validRanges[i].minValue;
			long max = validRanges[i].maxValue;

			// A range spanning zero maps to 0 up to the larger magnitude, e.g. -7..3 gives 0..7.
			// An all-negative range flips, e.g. -5..-2 gives 2..5. The result type is at least
			// int, as for Java arithmetic on narrow types.
			if ((min < 0) && (max >= 0))
				newRanges[i] = new IntegerRange (0, Math.max (- min, max));
			else if (max < 0)
				newRanges[i] = new IntegerRange (- max, - min);
			else
				newRanges[i] = new IntegerRange (min, max);
		}
		return new IntegerValueSet (resultType, newRanges);
	}


	/**
	 * Finds the index of the range in this set that contains
	 * the specified value.
	 * @param value The value to look for ranges containing it.
	 * @return The index of the range containing the value, or -1 if not found.
	 */
	private int indexOfRangeContaining (long value) {
		// Loop over all ranges looking for one that has the value.
		for (int i = 0; i < validRanges.length; ++i) {
			if (validRanges[i].contains (value))
				return i;
		}
		return -1;
	}


	/**
	 * Creates an integer value iterator that traverses this integer set.
	 */
	private ValueIterator iterator () {
		return new ValueIterator();
	}



	/**
	 * Converts this integer value set to a corresponding floating-point set.
	 * @param floatType The floating-point type of the resulting set.
	 * @return The float value set that corresponds to this set.
	 */
	private FloatValueSet castToFloat (int floatType) {
		// Create an array of float ranges to use.
		int rangeCount = validRanges.length;
		FloatValueSet.FloatRange[] floatRanges =
			new FloatValueSet.FloatRange[rangeCount];

		// Copy all of the integer value range into float ranges.
		for (int i = 0; i < rangeCount; ++i) {
			// Each integer range becomes a float range with the same endpoints.
			floatRanges[i] = new FloatValueSet.FloatRange (
				validRanges[i].minValue, validRanges[i].maxValue);
		}

		// Create and return a new float value set.
		return new FloatValueSet (floatType, floatRanges, 0);
	}

	/**
	 * This method computes the type of a resulting operation.
	 * The result will be one of TYPE_INT or TYPE_LONG but never TYPE_BYTE,
	 * TYPE_CHAR, or TYPE_SHORT.
	 * @return The type of the result of an operation with 'this' and 'that'
	 * being the type of operands.
	 */
	private int computeResultType (IntegerValueSet rightOperand) {
		// If either operand is long, then the result is a long.
		if ((typeIndex == TYPE_LONG) || (rightOperand.typeIndex == TYPE_LONG))
			return TYPE_LONG;
		else
			return TYPE_INT;
	}

	/**
	 * Performs a bit operation on this and another integer value set.
	 * @param operation The bit operation to perform on the two values.
	 * @param values The other operand for the bit operation.
	 * @return The result of a bit operation on this and another integer value set.
	 */
	private IntegerValueSet performBitOperation (BitOperation operation, IntegerValueSet values) {
		// Determine the result type of the bit operation.
		int resultType = computeResultType (values);

		// This could produce many different values, so check the potential value count.
		BigInteger valueCount = getValueCount().multiply (values.getValueCount());
		// Every pair of values is evaluated only when the product of the set sizes is at most
		// MAX_VALUE_COUNT. In int mode both values are cast to int first, so the int overload
		// applies.
		if (valueCount.compareTo (MAX_VALUE_COUNT) <= 0) {
			// Perform the operation, generating a new integer range for each result.
			ArrayList ranges = new ArrayList (valueCount.intValue());
			ValueIterator thisIterator = iterator();
			if (resultType == TYPE_INT) {
				while (thisIterator.hasNext()) {
					long thisValue = thisIterator.next();
					ValueIterator otherIterator = values.iterator();
					while (otherIterator.hasNext()) {
						long result = operation.evaluate ((int)thisValue, (int)otherIterator.next());
						ranges.add (new IntegerRange (result, result));
					}
				}
			} else {
				while (thisIterator.hasNext()) {
					long thisValue = thisIterator.next();
					ValueIterator otherIterator = values.iterator();
					while (otherIterator.hasNext()) {
						long result = operation.evaluate (thisValue, otherIterator.next());
						ranges.add (new IntegerRange (result, result));
					}
				}
			}
			return new IntegerValueSet (resultType,
				(IntegerRange[])ranges.toArray (new IntegerRange[ranges.size()]));
		}

		// Too many possible values to count, so return a full integer range.
		return new IntegerValueSet (resultType, minValues[resultType], maxValues[resultType]);
	}


	/**
	 * Returns an expression representing a value of this set.
	 * @param value The value for the expression.
	 * @return An literal expression representing the value.
	 */
	private ExecutableExpression createValue (long value) {
		switch (typeIndex) {
			case TYPE_BYTE:	return LiteralExpression.forValue ((byte)value);
			case TYPE_CHAR:	return LiteralExpression.forValue ((char)value);
			case TYPE_SHORT:	return LiteralExpression.forValue ((short)value);
			case TYPE_INT:	return LiteralExpression.forValue ((int)value);
			case TYPE_LONG:	return LiteralExpression.forValue (value);
		}
		// Reached only for an invalid type index, which the constructor rejects.
		throw new IllegalStateException ("Invalid integer type: " + typeIndex);
	}


	/**
	 * Computes the type of the union of two integer sets.
	 * Two operands of the same byte, char or short type keep that type,
	 * byte and short combine to short, a long operand gives long,
	 * and all other combinations give int.
	 * @param firstType The type of the left side operand of the operation.
	 * @param secondType The type of the right side operand of the operation.
	 * @return The type of the operation with 'this' being the left operand,
	 * and 'that' being the right operand.
	 */
	private int largestType (int firstType, int secondType) {
		// Rows and columns follow the TYPE_ constants, which must keep their values 0..4 in this
		// order, as must minValues and maxValues.
		int[][] typeMap = {
			{TYPE_BYTE,  TYPE_INT,  TYPE_SHORT,  TYPE_INT,  TYPE_LONG},   // TYPE_BYTE
			{TYPE_INT,  TYPE_CHAR, TYPE_INT,  TYPE_INT,  TYPE_LONG},   // TYPE_CHAR
			{TYPE_SHORT,  TYPE_INT,  TYPE_SHORT,  TYPE_INT,  TYPE_LONG},   // TYPE_SHORT
			{TYPE_INT,  TYPE_INT,  TYPE_INT,  TYPE_INT,  TYPE_LONG},   // TYPE_INT
			{TYPE_LONG, TYPE_LONG, TYPE_LONG, TYPE_LONG, TYPE_LONG},   // TYPE_LONG
		};
		return typeMap [firstType][secondType];
	}

	/**
	 * Computes the smallest type for an operation between two integer values.
	 * For example, (int | byte) has the same value range as byte, while
	 * (int | int) has the same range as an int.
	 * @return The type of the operation with 'this' being the left operand,
	 * and 'that' being the right operand.
	 */
	private int smallestType (int firstType, int secondType) {
		// An intersection holds only values present in both sets, so it can take the narrower
		// type. int with byte gives byte. char with short gives short, since their common values
		// 0..32767 fit both. Rows and columns follow the TYPE_ constants 0..4.
		int[][] typeMap = {
			{TYPE_BYTE, TYPE_BYTE, TYPE_BYTE,  TYPE_BYTE,  TYPE_BYTE},   // TYPE_BYTE
			{TYPE_BYTE, TYPE_CHAR, TYPE_SHORT,  TYPE_CHAR, TYPE_CHAR},   // TYPE_CHAR
			{TYPE_BYTE, TYPE_SHORT, TYPE_SHORT, TYPE_SHORT, TYPE_SHORT},   // TYPE_SHORT
			{TYPE_BYTE,  TYPE_CHAR, TYPE_SHORT, TYPE_INT,  TYPE_INT},   // TYPE_INT
			{TYPE_BYTE, TYPE_CHAR, TYPE_SHORT, TYPE_INT,  TYPE_LONG}   // TYPE_LONG
		};

		return typeMap [firstType][secondType];
	}


	/**
	 * Merges the ranges of one array with another and then sorts the result.
	 * @param leftRanges The left set of integer ranges.
	 * @param rightRanges The right set of integer ranges.
	 * @return An array of integer ranges that is the merged and sorted.
	 */
	private IntegerRange[] mergeAndSort (IntegerRange[] leftRanges, IntegerRange[] rightRanges) {
		// Merge the ranges and return a sorted, canonicalized set of ranges.
		return canonicalize (merge (leftRanges, rightRanges));
	}

	/**
	 * Merges the ranges of one array with another.  This is the first half
	 * of a merge and sort operation performed by mergeAndSort().
	 * @param leftRanges The left set of integer ranges.
	 * @param rightRanges The right set of integer ranges.
	 * @return An array of integer ranges that is the merged.
	 */
	private IntegerRange[] merge (IntegerRange[] leftRanges, IntegerRange[] rightRanges) {
		// Handle the case of only one set having ranges.
		int leftCount = leftRanges.length;
		// When one side is empty, the other array itself is returned, not a copy.
		if (leftCount == 0)
			return rightRanges;
		int rightCount = rightRanges.length;
		if (rightCount == 0)
			return leftRanges;

		// Merge the ranges together.
		int mergedCount = leftCount + rightCount;
		IntegerRange[] mergedRanges = new IntegerRange[mergedCount];
		System.arraycopy (leftRanges, 0, mergedRanges, 0, leftCount);
		System.arraycopy (rightRanges, 0, mergedRanges, leftCount, rightCount);
		return mergedRanges;
	}

	/**
	 * Compacts an integer range array into an minimum size representation.
	 * @param ranges The integer ranges to compact.
	 * @return The compacted array of integer ranges.
	 */
	private IntegerRange[] canonicalize (IntegerRange[] ranges) {
		int count = ranges.length;
		// Zero or one range is already canonical and is returned as the same array.
		if (count <= 1)
			return ranges;
		
		// First, sort the ranges into ascending order.
		Arrays.sort (ranges, IntegerRange.SORT_ASCENDING);

		// Create an initial new range storage place.
		ArrayList newRanges = new ArrayList (count);
		IntegerRange leftRange = ranges[0];

		// Loop over all of the ranges, merging ones that overlap or touch.
		for (int index = 1; index < count; ++index) {
			IntegerRange rightRange = ranges[index];
			long leftMin = leftRange.minValue;
			long leftMax = leftRange.maxValue;
			long rightMin = rightRange.minValue;
			long rightMax = rightRange.maxValue;

			// Check if the ranges are separated by a gap.
			if (leftMax + 1 < rightMin) {
				newRanges.add (leftRange);
				leftRange = rightRange;
			} else if (leftMax < rightMax) {
				leftRange = new IntegerRange (leftMin, rightMax);
			}
		} // end of indexing loop.

		// Add any remaining ranges into the compacted list.
		newRanges.add (leftRange);
		return (IntegerRange[])newRanges.toArray (new IntegerRange[newRanges.size()]);
	}

	/**
	 * Impose the maximum and minimum bounds of an integer type on
	 * the specified array of ranges.  This removes all ranges that
	 * are out of bounds and adjusts the minimum and maximum values
	 * of the in bounds ranges.
	 */
	private IntegerRange[] trim (int typeIndex, IntegerRange[] ranges) {
		// Determine whether the argument ranges need to be trimmed.
		int count = ranges.length;
		// Long ranges need no trimming, since IntegerRange stores longs. The input must already be
		// sorted and compacted, as canonicalize leaves it.
		if ((count == 0) || (typeIndex == TYPE_LONG))
			return ranges;
		long minValue = minValues[typeIndex];
		long maxValue = maxValues[typeIndex];

		// Find the first range that in bounds.
		int firstIndex = 0;
		while ((firstIndex < count) && (ranges[firstIndex].maxValue < minValue))
			++firstIndex;

		// Find the last range that is in bounds.
		int lastIndex = ranges.length - 1;
		while ((lastIndex >= 0) && (ranges[lastIndex].minValue > maxValue))
			--lastIndex;

		// Keep the same range objects when no range is entirely out of bounds.
		if ((firstIndex == 0) && (lastIndex == (ranges.length - 1))) {
			// No range lies wholly outside the bounds, so only the first minimum and the last
			// maximum can stick out.
			ranges[firstIndex].minValue = Math.max (minValue, ranges[firstIndex].minValue);
			ranges[lastIndex].maxValue = Math.min (maxValue, ranges[lastIndex].maxValue);
			return ranges;

		// Otherwise, just create a new array with the in bounds values.
		} else {
			// Return no ranges if no in bounds ranges are found.
			if (lastIndex < firstIndex)
				return IntegerRange.EMPTY_ARRAY;

			// Trim the only in bounds range, and only if required.
			else if (firstIndex == lastIndex) {
				// Exactly one range overlaps the type's bounds.
				long rangeMin = ranges[firstIndex].minValue;
				long rangeMax = ranges[firstIndex].maxValue;
				if ((minValue <= rangeMin) && (rangeMax <= maxValue)) {
					if (count == 1)
						return ranges;
					else
						return new IntegerRange[] { ranges[firstIndex] };
				} else {
					return new IntegerRange[] {
						new IntegerRange (Math.max (rangeMin, minValue), Math.min (rangeMax, maxValue))};
				}
			}

			// Copy the appropriate number of ranges.
			int trimmedCount = lastIndex - firstIndex + 1;

			// Check if the first and last values need to be trimmed.
			long rangeMin = ranges[firstIndex].minValue;
			long rangeMax = ranges[lastIndex].maxValue;
			if ((minValue <= rangeMin) && (rangeMax <= maxValue)) {
				if (trimmedCount == count)
					return ranges;
				IntegerRange[] trimmedRanges = new IntegerRange[trimmedCount];
				System.arraycopy (ranges, firstIndex, trimmedRanges, 0, trimmedCount);
				return trimmedRanges;
			}

			// Create a new array with the trimmed end ranges.
			IntegerRange[] trimmedRanges = new IntegerRange[trimmedCount];

			// Trim the boundary values to what is within the type.
			trimmedRanges[0] = new IntegerRange (Math.max (rangeMin, minValue), ranges[firstIndex].maxValue);
			// trimmedCount is at least 2 here, so the middle copy length is never negative, and
			// middle ranges are already within bounds. Example for byte: {-200..-150, -130..-100,
			// 50..60, 120..300} becomes {-128..-100, 50..60, 120..127}.
			System.arraycopy (ranges, firstIndex + 1, trimmedRanges, 1, trimmedCount - 2);
			trimmedRanges[trimmedCount - 1] = new IntegerRange (ranges[lastIndex].minValue, Math.min (rangeMax, maxValue));
			return trimmedRanges;
		}
	}



	/**
	 * An operation evaluated on pairs of int or long values.
	 */
	private interface BitOperation {
		/**
		 * The int overload is used when the result type is TYPE_INT, so int wrap-around and int
		 * shift masking apply; the long overload is used otherwise.
		 */
		public int evaluate (int left, int right);
		public long evaluate (long left, long right);
	}


	/**
	 * A sub-class for storing and operating on a range of values.
	 * Each range is specified by a start and stop point, inclusive.
	 */
	protected static class IntegerRange {
		// The initial minimum value in this range.
		private long minValue;
		
		// The ending maximum value in this range.
		private long maxValue;


		/** A constant array containing no ranges. */
		public static final IntegerRange[] EMPTY_ARRAY = new IntegerRange[0];

		/**
		 * A comparator for sorting ranges into ascending order.
		 * Ordering is based on the minimum values of the ranges.  If
		 * the minimum values are identical, then the maximum values
		 * are compared.  The range with the highest maximum is sorted
		 * first.
		 */
		public static Comparator SORT_ASCENDING = new Comparator() {
			public int compare (Object o1, Object o2) {
				IntegerRange firstRange = (IntegerRange)o1;
				IntegerRange secondRange = (IntegerRange)o2;
				long firstMin = firstRange.minValue;
				long secondMin = secondRange.minValue;
				// For equal minimums the wider range sorts first, so canonicalize meets a covering
				// range before the ranges it contains. Both arguments must be IntegerRange
				// instances.
				if (firstMin < secondMin)
					return -1;
				else if (firstMin > secondMin)
					return 1;
				long firstMax = firstRange.maxValue;
				long secondMax = secondRange.maxValue;
				if (firstMax > secondMax)
					return -1;
				else if (firstMax < secondMax)
					return 1;
				else
					return 0;
			}
		};

		/**
		 * Constructs a range for the specified values, inclusive.
		 * The range minimum and maximum values are automatically
		 * sorted.  It is OK for the min and max values to be the same.
		 * @param minValue The starting value of this range.
		 * @param maxValue The ending value of this range, inclusive.
		 */
		public IntegerRange (long minValue, long maxValue) {
			// Reversed bounds are swapped, so callers may pass endpoints in either order: (5, 2)
			// gives 2..5.
			if (minValue <= maxValue) {
				this.minValue = minValue;
				this.maxValue = maxValue;
			} else {
				this.minValue = maxValue;
				this.maxValue = minValue;
			}
		}


		/**
		 * Determines whether the specified value is contained
		 * within this range of values, inclusive.
		 * @param value The value to check if contained in this range.
		 * @return True if the value is within the range.
		 */
		public boolean contains (long value) {
			if (this.minValue <= value && value <= this.maxValue)
				return true;
			else
				return false;
		}

		/**
		 * Tests whether this object is equal to the object passed in. 
		 * @param range The range to compare this object to.
		 * @return True if the objects are equal, otherwise false.
		 */
		public boolean equals (IntegerRange range) {
			// This overloads rather than overrides Object.equals. A null argument throws
			// NullPointerException.
			if (this.minValue == range.minValue && this.maxValue == range.maxValue)
				return true;
			else
				return false;
		}

		/**
		 * Generates a string representation of this range.
		 * @return This range as a string.
		 */
		public String toString () {
			StringBuffer buffer = new StringBuffer();
			buffer.append (minValue);
			buffer.append ("..");
			buffer.append (maxValue);
			return buffer.toString();
		}
	}


	/**
	 * An integer value iterator that traverses the values of an integer set.
	 */
	protected class ValueIterator {
		/**
		 * Steps through the enclosing set's values in ascending order, one per call to next.
		 * currentRange indexes the range holding nextValue, and reaching validRanges.length means
		 * the iterator is exhausted. Each range yields maxValue - minValue + 1 values.
		 */
		private int currentRange = 0;
		private long nextValue;


		public ValueIterator () {
			// For an empty set nextValue stays unset, which is harmless because hasNext is false
			// at once.
			if (validRanges.length > 0)
				nextValue = validRanges[0].minValue;
		}

		public boolean hasNext () {
			if (currentRange < validRanges.length)
				return true;
			else
				return false;
		}

		public long next () {
			// Check for no more values to return.
			if (currentRange >= validRanges.length)
				throw new NoSuchElementException();

			// Advance to the next value in the ranges.
			long value = nextValue;
			// Comparing with the range's maximum before incrementing means nextValue never steps
			// past the last value of a range, so a range ending at Long.MAX_VALUE does not wrap
			// around.
			if (nextValue == validRanges[currentRange].maxValue) {
				++currentRange;
				if (currentRange < validRanges.length)
					nextValue = validRanges[currentRange].minValue;
			} else {
				++nextValue;
			}
			return value;
		}
	}


}
