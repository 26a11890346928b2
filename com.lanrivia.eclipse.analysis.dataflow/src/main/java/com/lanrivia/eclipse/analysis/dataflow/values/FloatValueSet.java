package com.lanrivia.eclipse.analysis.dataflow.values;

import com.lanrivia.eclipse.analysis.dataflow.util.MathUtilities;
import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;
import com.lanrivia.eclipse.analysis.expression.model.LiteralExpression;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.jdt.core.dom.ITypeBinding;

/**
 * {@link FloatValueSet} represents a range of values for a floating point (float and double) expression.
 * The range can contain 0 or more actual real values and 0 or more special values (+/-INF, NaN).
 * Note that +0 and -0 are both stored as 0.0, since as normal doubles they are equivalent.
 *
 * <p>
 * The set can contain zero to many actual values in one or more discrete finite ranges.
 * All elements of the range are IEEE 754 finite floating-point values, meaning that no NaN or infinity values
 * can be elements of the range.  If either one of float or double ranges extends to +/-INF, then that
 * range will internally be represented as MIN_VALUE to MAX_VALUE.
 *
 * <p>
 * The value set can contain one or more special value.  Available values are: NaN, +INF, and -INF.  Values are
 * separated by bit-flags that can be combined using bit-logic to construct the full set of values.
 *
 * @see IntegerValueSet
 */
public class FloatValueSet extends NumericValueSet
{
	/**
	 * Floating point type of this value set, either {@link #TYPE_FLOAT} or {@link #TYPE_DOUBLE}.
	 */
	private final int typeIndex;

	/** Valid floating-point ranges. */
	private final FloatRange[] validRanges;

	/** Bit flags of the special values (+/-INF and NaN) contained in this range of values. */
	private final int specialValues;

	/**
	 * Bit flag indicates that this value set contains the NaN (Not a Number) value.
	 */
	public static final int NAN = 1;

	/**
	 * Bit flag indicates that this value set contains the -INF (negative infinity) value.
	 */
	public static final int NEGATIVE_INFINITY = 2;

	/**
	 * Bit flag indicates that this value set contains the +INF (positive infinity) value.
	 */
	public static final int POSITIVE_INFINITY = 4;

	/** Smallest positive double value. */
	private static final double EPSILON = Double.MIN_VALUE;

	/** Lower bounding values also known to be the smallest finite floating point value. */
	private static final double[] minValues = new double[] {
		-3.4028234663852886e+38,
		-1.7976931348623157e+308
	};

	/** Upper bounding values also known to be the largest finite floating point value. */
	private static final double[] maxValues = new double[] {
		3.4028234663852886e+38,
		Double.MAX_VALUE
	};

	/** Value type for float value sets. */
	public static final int TYPE_FLOAT = 0;

	/** Value type for double value sets. */
	public static final int TYPE_DOUBLE = 1;

	/**
	 * Creates a new float value set of the given type.
	 * This value set will contain no special values (NaN, +INF, or -INF).
	 *
	 * @param typeIndex Must be either {@link #TYPE_FLOAT} or {@link #TYPE_DOUBLE}.
	 */
	public FloatValueSet(int typeIndex)
	{
		this(typeIndex, FloatRange.EMPTY_ARRAY, 0);
	}

	/**
	 * Creates a new float value set of the given type and special values.
	 *
	 * @param typeIndex Must be either {@link #TYPE_FLOAT} or {@link #TYPE_DOUBLE}.
	 * @param specialValues The special values represented a bit-encoded flag.  Values can be specified
	 *						by combining bit-flags of type {@link #NAN}, {@link #NEGATIVE_INFINITY},
	 * 						or {@link #POSITIVE_INFINITY}.
	 */
	public FloatValueSet(int typeIndex, int specialValues)
	{
		this(typeIndex, FloatRange.EMPTY_ARRAY, specialValues);
	}

	/**
	 * Creates a new float value set of the given type capable of holding values between the given
	 * lower and upper limits.  The lower and upper limits themselves must be actual finite values
	 * representable by the given floating point type.  This value set will contain no special values
	 * (NaN, +INF, or -INF).
	 *
	 * @param minValue Lower limit of the values of this value set for the specified floating point type.
	 * 					 All values of this value the value set will be greater than or equal to this value.
	 * @param maxValue Upper limit of the values of this value set for the specified floating point type.
	 *					 All values of this value the value set will be less than or equal to this value.
	 * @param typeIndex Must be either {@link #TYPE_FLOAT} or {@link #TYPE_DOUBLE}.
	 */
	public FloatValueSet(int typeIndex, double minValue, double maxValue)
	{
		// The bounds must be finite, representable in the given type, and ordered so that minValue
		// <= maxValue.
		this(typeIndex, new FloatRange[]{new FloatRange(minValue, maxValue)}, 0);
	}

	/**
	 * Creates a new float value set of the given type capable of holding values between the given
	 * lower and upper limits and the given special values.
	 *
	 * @param typeIndex Must be either {@link #TYPE_FLOAT} or {@link #TYPE_DOUBLE}.
	 * @param minValue Lower limit of the values of this value set for the specified floating point type.
	 * 					 All values of this value the value set will be greater than or equal to this value.
	 * @param maxValue Upper limit of the values of this value set for the specified floating point type.
	 *					 All values of this value the value set will be less than or equal to this value.
	 * @param specialValues The special values represented a bit-encoded flag.  Values can be specified
	 *						by combining bit-flags of type {@link #NAN}, {@link #NEGATIVE_INFINITY},
	 * 						or {@link #POSITIVE_INFINITY}.
	 */
	public FloatValueSet(int typeIndex, double minValue, double maxValue, int specialValues)
	{
		this(typeIndex, new FloatRange[]{new FloatRange(minValue, maxValue)}, specialValues);
	}

	/**
	 * Creates a new float value set of the given type, valid ranges, and speical values.
	 * The ranges must be provided with <b>floating point real values only</b>, even if this
	 * value set is to include special values.
	 *
	 * @param typeIndex The floating point type - either {@link #TYPE_FLOAT} or {@link #TYPE_DOUBLE}.
	 * @param validRanges Array of valid ranges of real values.  The ranges are sorted and overlapping
	 * 					  ranges are merged, then trimmed to the limits of the floating point type.
	 * @param specialValues The special values represented a bit-encoded flag.  Values can be specified
	 *						by combining bit-flags of type {@link #NAN}, {@link #NEGATIVE_INFINITY},
	 * 						or {@link #POSITIVE_INFINITY}.
	 */
	protected FloatValueSet(int typeIndex, FloatRange[] validRanges, int specialValues)
	{
		// The type index also selects entries of minValues and maxValues, so only TYPE_FLOAT (0)
		// and TYPE_DOUBLE (1) are accepted.
		if (typeIndex >= TYPE_FLOAT && typeIndex <= TYPE_DOUBLE)
			this.typeIndex = typeIndex;
		else
			throw new IllegalArgumentException("Invalid floating-point type: " + typeIndex);

		// canonicalize must run first because trim expects sorted, disjoint ranges. canonicalize
		// may reorder the caller's array in place.
		this.validRanges = trim(typeIndex, canonicalize(validRanges));
		this.specialValues = specialValues;
	}

	/**
	 * Returns an array containing the valid ranges represented with pairs of double values.
	 * The ranges are ordered from lowest to highest and will not overlap, although there
	 * may be two ranges next to each other such as -1..1 and 1..2 (as opposed to -1..0.999 and 1..2).
	 *
	 * @return Array of ranges in the following format:
	 *
	 * <br>double[range index][0] - Minimum value</br>
	 * <br>double[range index][1] - Maximum value</br>
	 */
	public double[][] getValidRanges()
	{
		// A fresh array is built, so callers cannot change the stored ranges through the result.
		double[][] ranges = new double[validRanges.length][2];

		for (int i = 0; i < ranges.length; i++)
		{
			ranges[i][0] = validRanges[i].minValue;
			ranges[i][1] = validRanges[i].maxValue;
		}

		return ranges;
	}

	/**
	 * Returns a value set containing all possible float values, including NaN, -INF, and +INF.
	 *
	 * @return float value set containing all possible float values.
	 */
	public static FloatValueSet forFloat()
	{
		return new FloatValueSet(TYPE_FLOAT, new FloatRange[] {new FloatRange(minValues[TYPE_FLOAT], maxValues[TYPE_FLOAT])},
								 NAN | NEGATIVE_INFINITY | POSITIVE_INFINITY);
	}

	/**
	 * Returns a value set containing one distinct float value.
	 *
	 * @param value Any float value, including the special NaN, -INF, and +INF values.
	 * @return float value set containing the given float value.
	 */
	public static FloatValueSet forFloat(float value)
	{
		// Float.compare is used because NaN == NaN is false. Float.compare treats every NaN as
		// equal to Float.NaN.
		if (Float.compare(value, Float.NaN) == 0)
			return new FloatValueSet(TYPE_FLOAT, FloatRange.EMPTY_ARRAY, NAN);
		else if (Float.compare(value, Float.NEGATIVE_INFINITY) == 0)
			return new FloatValueSet(TYPE_FLOAT, FloatRange.EMPTY_ARRAY, NEGATIVE_INFINITY);
		else if (Float.compare(value, Float.POSITIVE_INFINITY) == 0)
			return new FloatValueSet(TYPE_FLOAT, FloatRange.EMPTY_ARRAY, POSITIVE_INFINITY);
		else
			return new FloatValueSet(TYPE_FLOAT, new FloatRange[] {new FloatRange(value, value)}, 0);
	}

	/**
	 * Returns a value set containing the given float values.
	 *
	 * @param values The values to be contained in the returned value set.  None of them are allowed
	 * 				 to be NaN, -INF, or +INF.
	 * @return float value set containing the given float values.
	 */
	public static FloatValueSet forFloats(float[] values)
	{
		// Each value becomes a one-point range. The constructor sorts and merges them, so
		// duplicates collapse: {3, 1, 1} gives 1..1, 3..3. An empty array gives an empty set.
		int count = values.length;
		FloatRange[] ranges = new FloatRange[count];

		for (int i = 0; i < count; i++)
			ranges[i] = new FloatRange(values[i], values[i]);

		return new FloatValueSet(TYPE_FLOAT, ranges, 0);
	}

	/**
	 * Returns a value set containing all possible double values, including NaN, -INF, and +INF.
	 *
	 * @return double value set containing all possible double values.
	 */
	public static FloatValueSet forDouble()
	{
		return new FloatValueSet(TYPE_DOUBLE, new FloatRange[] {new FloatRange(minValues[TYPE_DOUBLE], maxValues[TYPE_DOUBLE])},
								 NAN | NEGATIVE_INFINITY | POSITIVE_INFINITY);
	}

	/**
	 * Returns a value set containing one distinct double value.
	 *
	 * @param value Any double value, including the special NaN, -INF, and +INF values.
	 * @return double value set containing the given double value.
	 */
	public static FloatValueSet forDouble(double value)
	{
		// Double.compare is used for the same reason as in forFloat: NaN == NaN is false.
		if (Double.compare(value, Double.NaN) == 0)
			return new FloatValueSet(TYPE_DOUBLE, FloatRange.EMPTY_ARRAY, NAN);
		else if (Double.compare(value, Double.NEGATIVE_INFINITY) == 0)
			return new FloatValueSet(TYPE_DOUBLE, FloatRange.EMPTY_ARRAY, NEGATIVE_INFINITY);
		else if (Double.compare(value, Double.POSITIVE_INFINITY) == 0)
			return new FloatValueSet(TYPE_DOUBLE, FloatRange.EMPTY_ARRAY, POSITIVE_INFINITY);
		else
			return new FloatValueSet(TYPE_DOUBLE, new FloatRange[] {new FloatRange(value, value)}, 0);
	}

	/**
	 * Returns a value set containing the given double values.
	 *
	 * @param values The values to be cotained in the returned value set.  None of them are allowed
	 * 				 to be NaN, -INF, or +INF.
	 * @return double value set containing the given double values.
	 */
	public static FloatValueSet forDoubles(double[] values)
	{
		int count = values.length;
		FloatRange[] ranges = new FloatRange[count];

		for (int i = 0; i < count; i++)
			ranges[i] = new FloatRange(values[i], values[i]);

		return new FloatValueSet(TYPE_DOUBLE, ranges, 0);
	}

	/**
	 * Returns either "float" or "double" indicating the floating point type represented by this
	 * value set.
	 *
	 * @return "float" or "double" indicating the floating point type represented by this value set.
	 */
	public String getTypeName()
	{
		return (typeIndex == TYPE_FLOAT) ? "float" : "double";
	}

	/**
	 * Returns an integer indicating the floating point type represented by this value set.
	 *
	 * @return Either {@link #TYPE_FLOAT} or {@link #TYPE_DOUBLE}.
	 */
	public int getType()
	{
		return typeIndex;
	}

	/**
	 * Returns whether this value set is empty - containing neither any elements nor special
	 * values (NaN, +INF, or -INF).
	 *
	 * @return true if this value set is empty (contains no elements), false otherwise.
	 */
	public boolean isEmpty()
	{
		if (validRanges.length == 0 && specialValues == 0)
			return true;
		else
			return false;
	}

	/**
	 * Returns whether this value set is a singleton - that is, whether it contains one distinct value
	 * such as -1, 3.14, or NaN.
	 *
	 * @return true if this set is a singleton value, false otherwise.
	 */
	public boolean isSingleton()
	{
		// A set with special values is a singleton only if it has no ranges and exactly one flag.
		// Comparing with a single flag works because the flags are distinct bits.
		if (specialValues == 0)
		{
			if (validRanges.length == 1 && (validRanges[0].getMinValue() == validRanges[0].getMaxValue()))
				return true;
			else
				return false;
		}
		else
		{
			if (validRanges.length == 0 &&
				(specialValues == NAN || specialValues == NEGATIVE_INFINITY || specialValues == POSITIVE_INFINITY))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	}

	/**
	 * Returns whether this value set is a singleton containing exactly the given value.
	 *
	 * @param value Any double value, including a special NaN, -INF, or +INF, float value.
	 * @return true if this value set is the same singleton value as the given value, false otherwise.
	 */
	public boolean isSingleton(double value)
	{
		if (specialValues == 0)
		{
			// Plain == is used for real values, so 0.0 and -0.0 match each other. NaN never
			// matches here because NaN == x is always false.
			if (validRanges.length == 1 && validRanges[0].minValue == value && validRanges[0].maxValue == value)
				return true;
			else
				return false;
		}
		else
		{
			if (validRanges.length == 0)
			{
				if (specialValues == NAN)
				{
					// Double.compare is needed here because NaN == NaN is false.
					if (Double.compare(value, Double.NaN) == 0)
						return true;
					else
						return false;
				}
				else if (specialValues == NEGATIVE_INFINITY)
				{
					if (Double.compare(value, Double.NEGATIVE_INFINITY) == 0)
						return true;
					else
						return false;
				}
				else if (specialValues == POSITIVE_INFINITY)
				{
					if (Double.compare(value, Double.POSITIVE_INFINITY) == 0)
						return true;
					else
						return false;
				}
				else
				{
					return false;
				}
			}
			else
			{
				return false;
			}
		}
	}

	/**
	 * Returns whether this value set contains the given floating point value.
	 * Either 0.0 or -0.0 will return the same result.
	 *
	 * @param value Any a <b>double</b> floating point value.  If the given value is a float value,
	 * 				then it must be cast to a double prior to calling this method.
	 * @return true if this value set contains the given double value, false otherwise.
	 */
	public boolean contains(double value)
	{
		// Special values are matched by flag first, because NaN fails every range comparison and
		// the infinities lie outside the finite ranges. Double.compare is used because NaN == NaN
		// is false.
		if (Double.compare(value, Double.NaN) == 0)
		{
			return containsSpecialValue(NAN);
		}
		else if (Double.compare(value, Double.NEGATIVE_INFINITY) == 0)
		{
			return containsSpecialValue(NEGATIVE_INFINITY);
		}
		else if (Double.compare(value, Double.POSITIVE_INFINITY) == 0)
		{
			return containsSpecialValue(POSITIVE_INFINITY);
		}
		else
		{
			// Range bounds are compared with <=, under which 0.0 and -0.0 are equal, so either one
			// finds the same range.
			if (indexOfRangeContaining(value) >= 0)
				return true;
			else
				return false;
		}
	}

	/**
	 * Returns whether this value set is equal to the given object.
	 * This method returns true if and only if the given object is a float value set
	 * with the same ranges and special values.
	 *
	 * @param object Object to test for equality.
	 * @return true if this object is equal to the given object, false otherwise.
	 */
	public boolean equals(Object object)
	{
		if (!(object instanceof FloatValueSet))
			return false;

		FloatValueSet otherSet = (FloatValueSet)object;

		int rangeCount = validRanges.length;

		if (rangeCount != otherSet.validRanges.length)
			return false;

		for (int i = 0; i < rangeCount; i++)
		{
			// The static type is FloatRange, so this calls FloatRange.equals(FloatRange), which
			// compares bounds by value, not Object.equals. Equal sets can be compared range by
			// range because the constructor keeps every range list sorted and merged. The type
			// index takes no part in equality.
			if (!validRanges[i].equals(otherSet.validRanges[i]))
				return false;
		}

		if (specialValues == otherSet.specialValues)
			return true;
		else
			return false;
	}

	/**
	 * Returns the hashcode for this value set.  The hashcode is based on the number of ranges
	 * and the encoded special values.
	 *
	 * @return hashcode for this value set.
	 */
	public int hashCode()
	{
		// This is consistent with equals, which requires equal range counts and equal flags. The
		// flags use at most 3 bits, so the 4-bit shift keeps them apart from the count: 2 ranges
		// plus NaN hash to 33.
		return (validRanges.length << 4) + specialValues;
	}

	/**
	 * Returns a string representation of this floating point value set.
	 *
	 * @return string representation of this floating point value set.
	 */
	public String toString()
	{
		// Elements are written in value order with NaN last, e.g. {-∞, 1.0..2.0, NaN}.
		StringBuffer buffer = new StringBuffer();

		boolean needsComma = false;

		buffer.append('{');

		if (containsSpecialValue(NEGATIVE_INFINITY))
		{
			buffer.append("-\u221E");		// minus infinity symbol
			needsComma = true;
		}

		for (int i = 0; i < validRanges.length; i++)
		{
			if (needsComma)
				buffer.append(", ");

			buffer.append(validRanges[i].minValue);
			buffer.append("..");
			buffer.append(validRanges[i].maxValue);
			needsComma = true;
		}

		if (containsSpecialValue(POSITIVE_INFINITY))
		{
			if (needsComma)
				buffer.append(", ");

			buffer.append("+\u221E");		// plus infinity symbol
			needsComma = true;
		}

		if (containsSpecialValue(NAN))
		{
			if (needsComma)
				buffer.append(", ");

			buffer.append("NaN");
		}

		buffer.append('}');

		return buffer.toString();
	}

	/**
	 * Calls the floating point specific method <code>{@link ValueSetVisitor#visit(FloatValueSet)}</code>
	 * on this value set.
	 *
	 * @param visitor Visitor to visit these values.
	 */
	public void accept(ValueSetVisitor visitor)
	{
		visitor.visit(this);
	}

	/**
	 * Returns a range value set representing the union of all possible integer or float values represented
	 * by this value set and the given value set.  The unions resulting type is the greater of the two
	 * value sets' types, and the union of the special values is kept in the resulting value set.
	 *
	 * @param values Value set containing the values to union with this value set.  The value set
	 * 				 must be a float or integer value set and cannot be a reference or boolean value.
	 * @return resulting value set representing the union of all possible values in this and the given value set.
	 * @throws IncompatibleTypesException if the given value set is neither a float nor an integer value set.
	 */
	public ValueSet union(ValueSet values) throws IncompatibleTypesException
	{
		// An integer set is first cast to this set's floating type so the ranges can be merged.
		if (values instanceof IntegerValueSet)
			return (typeIndex == TYPE_DOUBLE) ? union(((IntegerValueSet)values).castToDouble()) :
												union(((IntegerValueSet)values).castToFloat());
		else if (values instanceof FloatValueSet)
			return union((FloatValueSet)values);
		else
			throw new IncompatibleTypesException(this, values);
	}

	/**
	 * Returns a range value set representing the union of all possible integer or float values represented
	 * by this value set and the given float value set.  The resulting type is the greater of the two
	 * value sets.  The union of the special values is preserved int the resulting value set.
	 *
	 * @param values The float value set to union with this value set.
	 * @return resulting float value set representing the union of all possible values in this and the
	 * 		   given value set.
	 */
	public FloatValueSet union(FloatValueSet values)
	{
		// When one side has no ranges, the other side's ranges are reused and only the flags are
		// combined.
		int leftCount = validRanges.length;
		int rightCount;

		if (leftCount == 0)
		{
			if (specialValues == values.specialValues)
			{
				return values;
			}
			else
			{
				return new FloatValueSet(values.typeIndex, values.validRanges,
										 specialValues | values.specialValues);
			}
		}
		else if ((rightCount = values.validRanges.length) == 0)
		{
			if (specialValues == values.specialValues)
			{
				return this;
			}
			else
			{
				return new FloatValueSet(typeIndex, validRanges,
										 specialValues | values.specialValues);
			}
		}
		else // Both values have finite real values
		{
			int mergedCount = leftCount + rightCount;
			FloatRange[] mergedRanges = new FloatRange[mergedCount];

			System.arraycopy(validRanges, 0, mergedRanges, 0, leftCount);
			System.arraycopy(values.validRanges, 0, mergedRanges, leftCount, rightCount);

			// Sorting by ascending minimum lets one pass merge overlaps: 1..3, 2..5 and 7..8
			// become 1..5 and 7..8. A range ending inside leftRange passes neither test and is
			// absorbed.
			Arrays.sort(mergedRanges, FloatRange.SORT_ASCENDING);

			ArrayList newRanges = new ArrayList(mergedCount);

			FloatRange leftRange = mergedRanges[0];

			for (int index = 1; index < mergedCount; index++)
			{
				FloatRange rightRange = mergedRanges[index];

				double leftMin  = leftRange.getMinValue();
				double leftMax  = leftRange.getMaxValue();
				double rightMin = rightRange.getMinValue();
				double rightMax = rightRange.getMaxValue();

				if (leftMax < rightMin) // Two ranges do not overlap or touch
				{
					newRanges.add(leftRange);
					leftRange = rightRange;
				}
				else if (leftMax < rightMax) // Ranges overlap - extend the first range
				{
					leftRange = new FloatRange(leftMin, rightMax);
				}
			}

			newRanges.add(leftRange);

			// The merged ranges go through the constructor again, which also clamps them when the
			// result type is float.
			return new FloatValueSet(Math.max(typeIndex, values.typeIndex),
									 (FloatRange[])newRanges.toArray(new FloatRange[newRanges.size()]),
									 specialValues | values.specialValues);
		}
	}

	/**
	 * Returns a range value set representing the intersection of all possible integer or float values
	 * represented by this value set and the given value set.  Only the special values contained in both
	 * value sets are contained in the result set.
	 *
	 * @param values Value set containing the values to intersect with this value set.
	 * 				 The value set must be a float or integer value set and cannot be a reference or boolean value.
	 * @return resulting value set representing the intersection of all possible values in this and
	 * 		   the given value set.
	 * @throws IncompatibleTypesException if the given value set is neither a float nor an integer value set.
	 */
	public ValueSet intersection(ValueSet values) throws IncompatibleTypesException
	{
		// An integer operand is handed to its own intersection method, with this set as the
		// argument.
		if (values instanceof FloatValueSet)
			return intersection((FloatValueSet)values);
		else if (values instanceof IntegerValueSet)
			return ((IntegerValueSet)values).intersection(this);
		else
			throw new IncompatibleTypesException(this, values);
	}

	/**
	 * Returns a range value set representing the intersection of all possible integer or float values
	 * represented by this value set and the given float value set.  The intersection's resulting type
	 * is the greater of the two value sets' types, and only the special values contained in both value
	 * sets are contained in the result set.
	 *
	 * @param values The float value set to intersect with this value set.
	 * @return resulting floating point value set representing the intersection of all possible values in this
	 * 		   and the given value set.
	 */
	public FloatValueSet intersection(FloatValueSet values)
	{
		// This is a two-pointer walk over both sorted, disjoint lists. Each step emits the overlap
		// of the current pair and advances the range that ends first; for 0..5 against 3..8 the
		// overlap is 3..5. Only special values present in both sets survive.
		FloatRange[] leftRanges  = validRanges;
		FloatRange[] rightRanges = values.validRanges;

		int leftCount   = leftRanges.length;
		int rightCount  = rightRanges.length;
		int leftIndex   = 0;
		int rightIndex  = 0;

		ArrayList newRanges = new ArrayList();

		while (leftIndex < leftCount && rightIndex < rightCount)
		{
			FloatRange leftRange  = leftRanges[leftIndex];
			FloatRange rightRange = rightRanges[rightIndex];

			double leftMin  = leftRange.getMinValue();
			double leftMax  = leftRange.getMaxValue();
			double rightMin = rightRange.getMinValue();
			double rightMax = rightRange.getMaxValue();

			if (leftMin <= rightMin)
			{
				if (leftMax < rightMin) // Two ranges do not touch or overlap
				{
					// Two ranges do not overlap - move left range forward
					leftIndex++;
				}
				else if (leftMax < rightMax) // First range ends within second range
				{
					// With equal minimums the overlap is leftRange itself, so the existing object
					// is reused.
					if (leftMin == rightMin)
						newRanges.add(leftRange);
					else
						newRanges.add(new FloatRange(rightMin, leftMax));

					leftIndex++;
				}
				else // First range contains second range
				{
					newRanges.add(rightRange);
					rightIndex++;
				}
			}
			else
			{
				if (rightMax < leftMin) // Two ranges do not overlap or touch
				{
					// Two ranges do not overlap - move right range forward
					rightIndex++;
				}
				else if (rightMax < leftMax) // Second range ends within first range
				{
					newRanges.add(new FloatRange(leftMin, rightMax));
					rightIndex++;
				}
				else // Second range contains first range
				{
					newRanges.add(leftRange);
					leftIndex++;
				}
			}
		}

		return new FloatValueSet(Math.max(typeIndex, values.typeIndex),
								 (FloatRange[])newRanges.toArray(new FloatRange[newRanges.size()]),
								 specialValues & values.specialValues);
	}

	/**
	 * Returns a value set representing the difference of all possible values represented by this
	 * value set and the given value set.  Any special values contained in the given value set are
	 * removed from this value set.
	 *
	 * @param values Value set containing the values to be removed from this value set.
	 * 				 The value set must be a float or integer value set and cannot be
	 * 				 a reference or boolean value.
	 * @return resulting value set representing the difference of all possible values in this value set
	 * 		   and the given value set.
	 * @throws IncompatibleTypesException if the given value set is neither a float nor an integer value set.
	 */
	public ValueSet difference(ValueSet values) throws IncompatibleTypesException
	{
		if (values instanceof FloatValueSet)
			return difference((FloatValueSet)values);
		else if (values instanceof IntegerValueSet)
			return difference((IntegerValueSet)values);
		else
			throw new IncompatibleTypesException(this, values);
	}

	/**
	 * Returns this value set unchanged; no values are removed for an integer value set.
	 *
	 * @param values The integer value set to subtract from this value set.
	 * @return this value set.
	 */
	public ValueSet difference(IntegerValueSet values) throws IncompatibleTypesException
	{
		return this;
	}

	/**
	 * Returns a value set representing the difference of all possible values represented by this
	 * value set and the float value set.  The resulting type is the same as this value set's
	 * type, and only the special values contained in this value set but not in the given one are kept.
	 *
	 * @param values The float value set to subtract from this value set.
	 * @return resulting value set representing the difference of all possible values in this value set
	 * 		   and the given value set.
	 */
	public FloatValueSet difference(FloatValueSet values)
	{
		// The left ranges are copied because a left range cut by a right range is replaced in this
		// array by its remaining upper part, which is then matched against the next right range.
		// Only array slots are replaced, so the shared FloatRange objects are not changed.
		FloatRange[] leftRanges  = (FloatRange[])validRanges.clone();
		FloatRange[] rightRanges = values.validRanges;

		int leftCount   = leftRanges.length;
		int rightCount  = rightRanges.length;
		int leftIndex   = 0;
		int rightIndex  = 0;

		ArrayList newRanges = new ArrayList();

		while (leftIndex < leftCount && rightIndex < rightCount)
		{
			FloatRange leftRange  = leftRanges[leftIndex];
			FloatRange rightRange = rightRanges[rightIndex];

			double leftMin  = leftRange.getMinValue();
			double leftMax  = leftRange.getMaxValue();
			double rightMin = rightRange.getMinValue();
			double rightMax = rightRange.getMaxValue();

			// Both lists are sorted and disjoint, so each step either emits or trims the left
			// range or moves past a right range. Removed pieces keep their endpoints in the result
			// because every range is closed: 0..10 minus 3..5 yields 0..3 and 5..10.
			if (leftMin <= rightMin)
			{
				if (leftMax < rightMin) // Two ranges do not touch or overlap
				{
					// Two ranges do not overlap - move left range forward
					newRanges.add(leftRange);
					leftIndex++;
				}
				else if (leftMax < rightMax) // First range ends within second range
				{
					if (leftMin != rightMin)
						newRanges.add(new FloatRange(leftMin, rightMin));

					leftIndex++;
				}
				else if (leftMax > rightMax) // Second wholly contained within the first - split the first
				{
					newRanges.add(new FloatRange(leftMin, rightMin));
					leftRanges[leftIndex] = new FloatRange(rightMax, leftMax);
					rightIndex++;
				}
				else // Both ranges end at the same value
				{
					if (leftMin < rightMin)
						newRanges.add(new FloatRange(leftMin, rightMin));

					leftIndex++;
				}
			}
			else
			{
				if (rightMax < leftMin) // Two ranges do not overlap or touch
				{
					// Two ranges do not overlap - move right range forward
					rightIndex++;
				}
				else if (rightMax < leftMax) // Second range ends within first range
				{
					leftRanges[leftIndex] = new FloatRange(rightMax, leftMax);
					rightIndex++;
				}
				else // Second range contains first range
				{
					leftIndex++;
				}
			}
		}

		// Remaining left ranges are not affected by the given value set
		for (; leftIndex < leftCount; leftIndex++)
			newRanges.add(leftRanges[leftIndex]);

		// Keeps exactly the flags set here and clear in the other set, i.e. specialValues &
		// ~values.specialValues.
		int specialDifference = 0;

		if (containsSpecialValue(NAN) && !values.containsSpecialValue(NAN))
			specialDifference |= NAN;

		if (containsSpecialValue(NEGATIVE_INFINITY) && !values.containsSpecialValue(NEGATIVE_INFINITY))
			specialDifference |= NEGATIVE_INFINITY;

		if (containsSpecialValue(POSITIVE_INFINITY) && !values.containsSpecialValue(POSITIVE_INFINITY))
			specialDifference |= POSITIVE_INFINITY;

		return new FloatValueSet(typeIndex, (FloatRange[])newRanges.toArray(new FloatRange[newRanges.size()]),
						   		 specialDifference);
	}

	/**
	 * Returns a float or double literal contained within this value set, or null if none exists.
	 * Values of 1 or above are preferred, then values of 0 or above; otherwise the largest value
	 * is used.  If there are no ranges, +INF, -INF, or NaN is returned in that order of preference.
	 *
	 * @return value contained within this value set, or null if this value set is empty.
	 */
	public ExecutableExpression createValue()
	{
		int rangeCount = validRanges.length;

		if (rangeCount == 0)
		{
			if (containsSpecialValue(POSITIVE_INFINITY))
			{
				switch (typeIndex)
				{
					case TYPE_FLOAT  : return LiteralExpression.forValue(Float.POSITIVE_INFINITY);
					case TYPE_DOUBLE : return LiteralExpression.forValue(Double.POSITIVE_INFINITY);
					default : throw new IllegalStateException("Invalid floating-point type: " + typeIndex);
				}
			}
			else if (containsSpecialValue(NEGATIVE_INFINITY))
			{
				switch (typeIndex)
				{
					case TYPE_FLOAT  : return LiteralExpression.forValue(Float.NEGATIVE_INFINITY);
					case TYPE_DOUBLE : return LiteralExpression.forValue(Double.NEGATIVE_INFINITY);
					default : throw new IllegalStateException("Invalid floating-point type: " + typeIndex);
				}
			}
			else if (containsSpecialValue(NAN))
			{
				switch (typeIndex)
				{
					case TYPE_FLOAT  : return LiteralExpression.forValue(Float.NaN);
					case TYPE_DOUBLE : return LiteralExpression.forValue(Double.NaN);
					default : throw new IllegalStateException("Invalid floating-point type: " + typeIndex);
				}
			}
			else
			{
				return null;
			}
		}
		else
		{
			// The first choice is 1.0 or the smallest value above it; for -5..-2 and 3..7 the
			// result is 3.0.
			for (int i = 0; i < rangeCount; i++)
			{
				if (validRanges[i].getMaxValue() >= 1.0) // Range reaches 1 or above
				{
					double minValue = validRanges[i].getMinValue();

					if (validRanges[i].getMinValue() <= 1.0)
						return createValue(1.0);
					else
						return createValue(minValue);
				}
			}

			// Reached only when every range ends below 1.0. This picks 0.0 or the smallest
			// nonnegative value.
			for (int i = 0; i < rangeCount; i++)
			{
				if (validRanges[i].getMaxValue() >= 0.0) // Range reaches 0 or above
				{
					double minValue = validRanges[i].getMinValue();

					if (validRanges[i].getMinValue() <= 0.0)
						return createValue(0.0);
					else
						return createValue(minValue);
				}
			}

			// All values are negative, and the ranges are ascending, so this is the largest value.
			return createValue(validRanges[rangeCount - 1].getMaxValue());
		}
	}

	/**
	 * Returns a float or double literal not contained within this value set, or null if they are
	 * all contained.  Values outside or between the ranges are tried first, then NaN, -INF, and +INF.
	 *
	 * @return value not contained within this value set, or null if none was found.
	 */
	public ExecutableExpression createNonValue()
	{
		int rangeCount = validRanges.length;

		// With no ranges, 0.0 is never contained, whatever special values are set.
		if (rangeCount == 0)
			return createValue(0.0);

		for (int i = 0; i < rangeCount; i++)
		{
			FloatRange thisFloatRange = validRanges[i];

			double minValue = thisFloatRange.getMinValue();
			double maxValue = thisFloatRange.getMaxValue();

			// Ensure that the first value is not also the minimum allowed value
			if (i == 0 && minValues[typeIndex] < minValue)
			{
				// Tried only for the first range: a point 0.01 below it, or the type minimum
				// itself when that step would pass the limit. For a first range starting at 5.0
				// this gives 4.99.
				if (minValues[typeIndex] + 1e-2 < minValue)
					return createValue(minValue - 1e-2);
				else
					return createValue(minValues[typeIndex]);
			}

			// Ensure that the last value is not also the maximum allowed value
			if ((i + 1) == rangeCount && maxValue < maxValues[typeIndex])
			{
				if (maxValue < maxValues[typeIndex] - 1e-2)
					return createValue(maxValue + 1e-2);
				else
					return createValue(maxValues[typeIndex]);
			}

			// Compute region around the gap between two ranges ...
			if ((i + 1) < rangeCount)
			{
				double minValueNextRange = validRanges[i + 1].getMinValue();

				// The halves are added instead of halving the sum, because the sum of two values
				// near Double.MAX_VALUE overflows. For example, 1.7e308 + 1.7e308 is Infinity,
				// while 1.7e308 / 2 + 1.7e308 / 2 is 1.7e308.
				if (maxValue < minValueNextRange)
					return createValue(maxValue / 2 + minValueNextRange / 2);
			}
		}

		// Now we start to try to insert NaNs and infinities, if possible ...

		if (typeIndex == TYPE_FLOAT)
		{
			// Float constants widen to double in contains, and NaN and the infinities stay special
			// after widening.
			if (!contains(Float.NaN))
				return LiteralExpression.forValue(Float.NaN);

			if (!contains(Float.NEGATIVE_INFINITY))
				return LiteralExpression.forValue(Float.NEGATIVE_INFINITY);

			if (!contains(Float.POSITIVE_INFINITY))
				return LiteralExpression.forValue(Float.POSITIVE_INFINITY);
		}
		else if (typeIndex == TYPE_DOUBLE)
		{
			if (!contains(Double.NaN))
				return LiteralExpression.forValue(Double.NaN);

			if (!contains(Double.NEGATIVE_INFINITY))
				return LiteralExpression.forValue(Double.NEGATIVE_INFINITY);

			if (!contains(Double.POSITIVE_INFINITY))
				return LiteralExpression.forValue(Double.POSITIVE_INFINITY);
		}
		else
		{
			throw new IllegalStateException("Illegal type index.");
		}

		return null;
	}

	/**
	 * Returns a string value set containing all the values of this value set as Strings.
	 * NaN values are represented as "NaN".  Infinite values are represented as "Infinity" and "-Infinity".
	 *
	 * @param stringType String type from the resolved AST (probably from
	 * 					 {@linkplain AST#resolveWellKnownType(String) AST#resolveWellKnownType("java.lang.String")}.
	 * @return string value set containing all the values of this value set as Strings.
	 */
	public StringValueSet convertToString(ITypeBinding stringType)
	{
		StringValueSet stringValue = createNonNullString(stringType);

		if (isSingleton())
		{

			// A float set is narrowed back to float before formatting, so the float's own shortest
			// form is printed. For example, 0.1f prints as 0.1, not as its widened double
			// 0.10000000149011612. NaN and the infinities print as NaN, Infinity and -Infinity.
			if (typeIndex == TYPE_DOUBLE)
				stringValue.addKnownValue(Double.toString(getSingleValue()));
			else
				stringValue.addKnownValue(Float.toString((float)getSingleValue()));

			stringValue.setHasUnknownValues(false);
		}

		return stringValue;
	}


	/**
	 * Returns an integer expression containing this value cast to byte.
	 *
	 * @return new integer expression containing this value cast to byte.
	 */
	public IntegerValueSet castToByte()
	{
		// The integer type codes used by these cast methods are shared with castToInteger(int,
		// double).
		return castToInteger(IntegerValueSet.TYPE_BYTE);
	}

	/**
	 * Returns an integer expression containing this value cast to char.
	 *
	 * @return new integer expression containing this value cast to char.
	 */
	public IntegerValueSet castToChar()
	{
		return castToInteger(IntegerValueSet.TYPE_CHAR);
	}

	/**
	 * Returns an integer expression containing this value cast to short.
	 *
	 * @return new integer expression containing this value cast to short.
	 */
	public IntegerValueSet castToShort()
	{
		return castToInteger(IntegerValueSet.TYPE_SHORT);
	}

	/**
	 * Returns an integer expression containing this value cast to int.
	 *
	 * @return new integer expression containing this value cast to int.
	 */
	public IntegerValueSet castToInt()
	{
		return castToInteger(IntegerValueSet.TYPE_INT);
	}

	/**
	 * Returns an integer expression containing this value cast to long.
	 *
	 * @return new integer expression containing this value cast to long.
	 */
	public IntegerValueSet castToLong()
	{
		return castToInteger(IntegerValueSet.TYPE_LONG);
	}

	/**
	 * Returns a float expression containing this value cast to float.
	 *
	 * @return new float expression containing this value cast to float.
	 */
	public FloatValueSet castToFloat()
	{
		// Converting a double set reuses its ranges. The constructor clamps them to the float
		// limits (0..1e39 becomes 0..3.4028234663852886e38) but does not round values to float
		// precision.
		if (typeIndex == TYPE_FLOAT)
			return this;
		else
			return new FloatValueSet(TYPE_FLOAT, validRanges, specialValues);
	}

	/**
	 * Returns a double expression containing this value cast to double.
	 *
	 * @return new double expression containing this value cast to double.
	 */
	public FloatValueSet castToDouble()
	{
		if (typeIndex == TYPE_DOUBLE)
			return this;
		else
			return new FloatValueSet(TYPE_DOUBLE, validRanges, specialValues);
	}

	/**
	 * Negates this value set and returns a new value set containing this value.
	 * The types of this value set are unchanged.
	 *
	 * @return value set containing the value of -this
	 */
	public NumericValueSet negated()
	{
		int rangeCount = validRanges.length;

		// Without ranges the set is its own negation, unless it holds only one of the infinities.
		if (rangeCount == 0 && containsSpecialValue(NEGATIVE_INFINITY) == containsSpecialValue(POSITIVE_INFINITY))
			return this;

		FloatRange[] negatedRanges = new FloatRange[rangeCount];

		for (int i = 0; i < rangeCount; i++)
		{
			// Negating reverses the order, so each range is written from the end to keep the
			// result ascending: -1..2, 5..6 becomes -6..-5, -2..1.
			negatedRanges[rangeCount - i - 1] =
				new FloatRange(-validRanges[i].getMaxValue(), -validRanges[i].getMinValue());
		}

		// The infinities swap and NaN stays.
		int newSpecialValues = 0;

		if (containsSpecialValue(NEGATIVE_INFINITY))
			newSpecialValues |= POSITIVE_INFINITY;
		if (containsSpecialValue(POSITIVE_INFINITY))
			newSpecialValues |= NEGATIVE_INFINITY;
		if (containsSpecialValue(NAN))
			newSpecialValues |= NAN;

		return new FloatValueSet(typeIndex, negatedRanges, newSpecialValues);
	}

	/**
	 * Increments this value set and returns a new value set containing this value.  The value of each
	 * existing element of this value set will be increased by 1, and the types of this value set are unchanged.
	 * Special values are kept as they are.
	 *
	 * @return value set containing the value of this++
	 */
	public NumericValueSet increment()
	{
		double minValue = minValues[typeIndex];
		double maxValue = maxValues[typeIndex];

		int rangeCount = validRanges.length;

		// With no ranges, only special values remain, and NaN and the infinities are unchanged by
		// adding 1.
		if (rangeCount == 0)
			return this;

		FloatRange[] newRanges;

		if (rangeCount == 1)
		{
			if (validRanges[0].getMaxValue() == maxValue)
			{
				if (validRanges[0].getMinValue() == minValue)
				{
					return this;
				}
				else
				{
					return new FloatValueSet(typeIndex,
											 new FloatRange[]{new FloatRange(minValue, minValue),
															  new FloatRange(validRanges[0].getMinValue() + 1.0, validRanges[0].getMaxValue())},
											 specialValues);
				}
			}
			else
			{
				// Both bounds shift by 1.0 in double arithmetic. At large magnitudes the step
				// vanishes: 1e20 + 1.0 equals 1e20.
				return new FloatValueSet(typeIndex,
										 new FloatRange[]{new FloatRange(validRanges[0].getMinValue() + 1.0,
																		 validRanges[0].getMaxValue() + 1.0)},
										 specialValues);
			}
		}
		else
		{
			if (validRanges[rangeCount - 1].getMaxValue() == maxValue)
			{
				if (validRanges[0].getMinValue() == minValue)
				{
					FloatRange[] newRanges1 = new FloatRange[rangeCount];

					newRanges1[0] = new FloatRange(minValue, validRanges[0].getMaxValue() + 1.0);

					for (int i = 1; i < rangeCount - 1; i++)
						newRanges1[i] = new FloatRange(validRanges[i].getMinValue() + 1.0, validRanges[i].getMaxValue() + 1.0);

					newRanges1[rangeCount - 1] = new FloatRange(validRanges[rangeCount - 1].getMinValue() + 1.0, maxValue);
				}

				newRanges = new FloatRange[rangeCount + 1];

				newRanges[0] = new FloatRange(minValue, minValue);

				for (int i = 0; i < rangeCount - 1; i++)
					newRanges[i + 1] = new FloatRange(validRanges[i].getMinValue() + 1.0, validRanges[i].getMaxValue() + 1.0);

				newRanges[rangeCount] = new FloatRange(validRanges[rangeCount - 1].getMinValue(), validRanges[rangeCount - 1].getMaxValue());
			}
			else
			{
				newRanges = new FloatRange[rangeCount];

				for (int i = 0; i < rangeCount; i++)
					newRanges[i] = new FloatRange(validRanges[i].getMinValue() + 1.0, validRanges[i].getMaxValue() + 1.0);
			}
		}

		return new FloatValueSet(typeIndex, newRanges, specialValues);
	}

	/**
	 * Decrements this value set and returns a new value set containing this value.  The value of each
	 * existing element of this value set will be decreased by 1, and the types of this value set are unchanged.
	 * Special values are kept as they are.
	 *
	 * @return value set containing the value of this--
	 */
	public NumericValueSet decrement()
	{
		double minValue = minValues[typeIndex];
		double maxValue = maxValues[typeIndex];

		int rangeCount = validRanges.length;

		// With no ranges, only special values remain, and NaN and the infinities are unchanged by
		// subtracting 1.
		if (rangeCount == 0)
			return this;

		FloatRange[] newRanges;

		if (rangeCount == 1)
		{
			if (validRanges[0].getMinValue() == minValue)
			{
				if (validRanges[0].getMaxValue() == maxValue)
				{
					return this;
				}
				else
				{
					return new FloatValueSet(typeIndex,
											 new FloatRange[]{new FloatRange(validRanges[0].getMinValue(), validRanges[0].getMaxValue() - 1.0),
															  new FloatRange(maxValue, maxValue)},
											 specialValues);
				}
			}
			else
			 {
				return new FloatValueSet(typeIndex,
										 new FloatRange[]{new FloatRange(validRanges[0].getMinValue() - 1.0,
																		 validRanges[0].getMaxValue() - 1.0)},
										 specialValues);
			}
		}
		else
		{
			if (validRanges[0].getMinValue() == minValue)
			{
				if (validRanges[rangeCount - 1].getMaxValue() == maxValue)
				{
					FloatRange[] newRanges1 = new FloatRange[rangeCount];

					newRanges1[0] = new FloatRange(minValue, validRanges[0].getMaxValue() - 1.0);

					for (int i = 1; i < rangeCount - 1; i++)
						newRanges1[i] = new FloatRange(validRanges[i].getMinValue() - 1.0, validRanges[i].getMaxValue() - 1.0);

					newRanges1[rangeCount - 1] = new FloatRange(validRanges[rangeCount - 1].getMinValue() - 1.0, maxValue);
				}

				newRanges = new FloatRange[rangeCount + 1];

				newRanges[0] = new FloatRange(minValue, validRanges[0].getMaxValue() - 1.0);

				for (int i = 1; i < rangeCount; i++)
					newRanges[i] = new FloatRange(validRanges[i].getMinValue() - 1.0, validRanges[i].getMaxValue() - 1.0);

				newRanges[rangeCount] = new FloatRange(maxValue, maxValue);
			}
			else
			{
				newRanges = new FloatRange[rangeCount];

				for (int i = 0; i < rangeCount; i++)
					newRanges[i] = new FloatRange(validRanges[i].getMinValue() - 1.0, validRanges[i].getMaxValue() - 1.0);
			}
		}

		return new FloatValueSet(typeIndex, newRanges, specialValues);
	}

	/**
	 * Adds the given value set to this value set and returns a new value set containing the result.
	 *
	 * @param values The values to add to this value set.
	 * @return value set containing the value of this+values.
	 */
	public NumericValueSet plus(NumericValueSet values)
	{
		// Integer operands take this set's floating type, and the result is double if either
		// operand is double. The flags of both operands carry into the result.
		FloatValueSet otherValues = castToFloat(values);

		int resultType = computeResultType(otherValues);

		int newSpecialValues = this.specialValues | otherValues.specialValues;

		ArrayList newRanges = new ArrayList();

		for (int i = 0; i < validRanges.length; i++)
		{
			for (int j = 0; j < otherValues.validRanges.length; j++)
			{
				// Each pair of ranges yields min+min..max+max. The list may overlap and is merged
				// by the constructor: 0..1, 10..11 plus 0..1 gives 0..2, 10..12.
				if (resultType == TYPE_DOUBLE)
				{
					double doubleMin = this.validRanges[i].getMinValue() + otherValues.validRanges[j].getMinValue();
					double doubleMax = this.validRanges[i].getMaxValue() + otherValues.validRanges[j].getMaxValue();
					newSpecialValues = addRange(newRanges, doubleMin, doubleMax, newSpecialValues);
				}
				else
				{
					// For a float result the sums are taken in float, so overflow shows up at
					// float precision and the float overload of addRange can flag it.
					float floatMin = (float)this.validRanges[i].getMinValue() + (float)otherValues.validRanges[j].getMinValue();
					float floatMax = (float)this.validRanges[i].getMaxValue() + (float)otherValues.validRanges[j].getMaxValue();
					newSpecialValues = addRange(newRanges, floatMin, floatMax, newSpecialValues);
				}
			}
		}

		return new FloatValueSet(resultType, (FloatRange[])newRanges.toArray(new FloatRange[newRanges.size()]),
								 newSpecialValues);
	}

	/**
	 * Subtracts the given value set from this value set and returns a new value set containing the result.
	 *
	 * @param values The values to subtract from this value set.
	 * @return value set containing the value of this-values.
	 */
	public NumericValueSet minus(NumericValueSet values)
	{
		FloatValueSet otherValues = castToFloat(values);

		int resultType = computeResultType(otherValues);

		int newSpecialValues = this.specialValues | otherValues.specialValues;

		ArrayList newRanges = new ArrayList();

		for (int i = 0; i < validRanges.length; i++)
		{
			for (int j = 0; j < otherValues.validRanges.length; j++)
			{
				double minLeft  = this.validRanges[i].getMinValue();
				double minRight = otherValues.validRanges[j].getMinValue();
				double maxLeft  = this.validRanges[i].getMaxValue();
				double maxRight = otherValues.validRanges[j].getMaxValue();

				if (resultType == TYPE_DOUBLE)
				{
					double[] products = MathUtilities.computeDifferences(minLeft, maxLeft, minRight, maxRight);

					double doubleMin = MathUtilities.min(products);
					double doubleMax = MathUtilities.max(products);
					newSpecialValues = addRange(newRanges, doubleMin, doubleMax, newSpecialValues);
				}
				else
				{
					double[] products = MathUtilities.computeDifferences((float)minLeft, (float)maxLeft, (float)minRight, (float)maxRight);

					float floatMin = (float)MathUtilities.min(products);
					float floatMax = (float)MathUtilities.max(products);
					newSpecialValues = addRange(newRanges, floatMin, floatMax, newSpecialValues);
				}
			}
		}

		return new FloatValueSet(resultType, (FloatRange[])newRanges.toArray(new FloatRange[newRanges.size()]),
								 newSpecialValues);
	}

	/**
	 * Multiplies the given value set with this value set and returns a new value set containing
	 * the result.  Any special values in the given value set are propagated to the new value set.
	 *
	 * @param values The values to multiply with this value set.
	 * @return value set containing the value of this*values.
	 */
	public NumericValueSet times(NumericValueSet values)
	{
		FloatValueSet otherValues = castToFloat(values);

		int resultType = computeResultType(otherValues);

		int newSpecialValues = this.specialValues | otherValues.specialValues;

		ArrayList newRanges = new ArrayList();

		for (int i = 0; i < validRanges.length; i++)
		{
			for (int j = 0; j < otherValues.validRanges.length; j++)
			{
				double minLeft  = this.validRanges[i].getMinValue();
				double minRight = otherValues.validRanges[j].getMinValue();
				double maxLeft  = this.validRanges[i].getMaxValue();
				double maxRight = otherValues.validRanges[j].getMaxValue();

				if (resultType == TYPE_DOUBLE)
				{
					double[] products = MathUtilities.computeProducts(minLeft, maxLeft, minRight, maxRight);

					double doubleMin = MathUtilities.min(products);
					double doubleMax = MathUtilities.max(products);
					newSpecialValues = addRange(newRanges, doubleMin, doubleMax, newSpecialValues);
				}
				else
				{
					double[] products = MathUtilities.computeProducts((float)minLeft, (float)maxLeft, (float)minRight, (float)maxRight);

					float floatMin = (float)MathUtilities.min(products);
					float floatMax = (float)MathUtilities.max(products);
					newSpecialValues = addRange(newRanges, floatMin, floatMax, newSpecialValues);
				}
			}
		}

		return new FloatValueSet(resultType, (FloatRange[])newRanges.toArray(new FloatRange[newRanges.size()]),
								 newSpecialValues);
	}

	/**
	 * Divides this value set by a given value set and returns a new value set containing the result.
	 * If a denominator range contains zero, NaN is added to the result, and the infinities are added
	 * where the quotients become unbounded.
	 *
	 * @param values The values to divide this value set by.
	 * @return value set containing the value of this/values.
	 */
	public NumericValueSet divide(NumericValueSet values)
	{
		FloatValueSet otherValues = castToFloat(values);

		int resultType = computeResultType(otherValues);

		// Special values of both operands are carried into the result before any range is divided.
		int newSpecialValues = this.specialValues | otherValues.specialValues;

		ArrayList newRanges = new ArrayList();

		for (int i = 0; i < validRanges.length; i++)
		{
			for (int j = 0; j < otherValues.validRanges.length; j++)
			{
				double minNumerator = validRanges[i].getMinValue();
				double maxNumerator = validRanges[i].getMaxValue();
				double minDenominator = otherValues.validRanges[j].getMinValue();
				double maxDenominator = otherValues.validRanges[j].getMaxValue();

				// A denominator range is split at zero. This block handles its negative part and
				// the block below its positive part, so a range such as -1..1 runs through both
				// and adds one result range from each side.
				if (minDenominator < 0)
				{
					// When the denominator reaches from below zero to above it, quotients near the
					// zero end are unbounded. Each numerator sign therefore gets a range closed at
					// the type limit, plus the matching infinity flag. For a numerator in 2..3 and
					// a denominator in -1..0, the quotient is at most 2 / -1 = -2 and falls
					// without bound toward -INF.
					if (0.0 < maxDenominator)	// Denominator contains zero - put into two ranges
					{
						if (minNumerator < 0.0)
						{
							// Denominator negative, numerator negative -> positive infinity is max
							if (resultType == TYPE_DOUBLE)
							{
								// Only the nonpositive part of the numerator is divided here,
								// capped at 0.0. The nonnegative part is handled by the
								// maxNumerator block below, so a numerator crossing zero runs
								// through both.
								double[] quotients = MathUtilities.computeQuotients(minNumerator, Math.min(maxNumerator, 0.0), minDenominator);

								double doubleMin = MathUtilities.min(quotients);
								double doubleMax = maxValues[TYPE_DOUBLE];
								newSpecialValues = addRange(newRanges, doubleMin, doubleMax, newSpecialValues);
								newSpecialValues |= POSITIVE_INFINITY;
							}
							else
							{
								double[] quotients = MathUtilities.computeQuotients((float)minNumerator, Math.min((float)maxNumerator, 0.0f), (float)minDenominator);

								float floatMin = (float)MathUtilities.min(quotients);
								float floatMax = (float)maxValues[TYPE_FLOAT];
								newSpecialValues = addRange(newRanges, floatMin, floatMax, newSpecialValues);
								newSpecialValues |= POSITIVE_INFINITY;
							}
						}

						if (maxNumerator >= 0.0)
						{
							// Denominator negative, numerator positive -> negative infinity is min
							if (resultType == TYPE_DOUBLE)
							{
								double[] quotients = MathUtilities.computeQuotients(Math.max(minNumerator, 0.0), maxNumerator, minDenominator);

								double doubleMin = minValues[TYPE_DOUBLE];
								double doubleMax = MathUtilities.max(quotients);
								newSpecialValues = addRange(newRanges, doubleMin, doubleMax, newSpecialValues);
								newSpecialValues |= NEGATIVE_INFINITY;
							}
							else
							{
								double[] quotients = MathUtilities.computeQuotients(Math.max((float)minNumerator, 0.0f), (float)maxNumerator, (float)minDenominator);

								float floatMin = (float)minValues[TYPE_FLOAT];
								float floatMax = (float)MathUtilities.max(quotients);
								newSpecialValues = addRange(newRanges, floatMin, floatMax, newSpecialValues);
								newSpecialValues |= NEGATIVE_INFINITY;
							}
						}
					}
					else if (resultType == TYPE_DOUBLE)	// Denominator must be negative only
					{
						// Reached when the denominator's maximum is at most 0.0, which includes a
						// range ending exactly at 0.0. No infinity flag is set here beyond what
						// addRange adds for infinite bounds.
						double[] quotients = MathUtilities.computeQuotients(minNumerator, maxNumerator, minDenominator, maxDenominator);

						double doubleMin = MathUtilities.min(quotients);
						double doubleMax = MathUtilities.max(quotients);
						newSpecialValues = addRange(newRanges, doubleMin, doubleMax, newSpecialValues);
					}
					else
					{
						double[] quotients = MathUtilities.computeQuotients((float)minNumerator, (float)maxNumerator, (float)minDenominator, (float)maxDenominator);

						float floatMin = (float)MathUtilities.min(quotients);
						float floatMax = (float)MathUtilities.max(quotients);
						newSpecialValues = addRange(newRanges, floatMin, floatMax, newSpecialValues);
					}
				}

				// This runs independently of the negative-side block above, so a denominator
				// crossing zero contributes both halves.
				if (maxDenominator > 0.0)
				{
					if (0.0 > minDenominator)	// Denominator contains zero - put into two ranges
					{
						if (minNumerator < 0.0)
						{
							// Denominator positive, numerator negative -> negative infinity is min
							if (resultType == TYPE_DOUBLE)
							{
								double[] quotients = MathUtilities.computeQuotients(minNumerator, Math.min(maxNumerator, 0.0), maxDenominator);

								double doubleMin = minValues[TYPE_DOUBLE];
								double doubleMax = MathUtilities.max(quotients);
								newSpecialValues = addRange(newRanges, doubleMin, doubleMax, newSpecialValues);
								newSpecialValues |= NEGATIVE_INFINITY;
							}
							else
							{
								double[] quotients = MathUtilities.computeQuotients((float)minNumerator, Math.min((float)maxNumerator, 0.0f), (float)maxDenominator);

								float floatMin = (float)minValues[TYPE_FLOAT];
								float floatMax = (float)MathUtilities.max(quotients);
								newSpecialValues = addRange(newRanges, floatMin, floatMax, newSpecialValues);
								newSpecialValues |= NEGATIVE_INFINITY;
							}
						}

						if (maxNumerator >= 0.0)
						{
							// Denominator positive, numerator positive -> positive infinity is max
							if (resultType == TYPE_DOUBLE)
							{
								double[] quotients = MathUtilities.computeQuotients(Math.max(minNumerator, 0.0), maxNumerator, maxDenominator);

								double doubleMin = MathUtilities.min(quotients);
								double doubleMax = maxValues[TYPE_DOUBLE];
								newSpecialValues = addRange(newRanges, doubleMin, doubleMax, newSpecialValues);
								newSpecialValues |= POSITIVE_INFINITY;
							}
							else
							{
								double[] quotients = MathUtilities.computeQuotients(Math.max((float)minNumerator, 0.0f), (float)maxNumerator, (float)maxDenominator);

								float floatMin = (float)MathUtilities.min(quotients);
								float floatMax = (float)maxValues[TYPE_FLOAT];
								newSpecialValues = addRange(newRanges, floatMin, floatMax, newSpecialValues);
								newSpecialValues |= POSITIVE_INFINITY;
							}
						}
					}
					else if (resultType == TYPE_DOUBLE)	// Denominator must be positive only
					{
						double[] quotients = MathUtilities.computeQuotients(minNumerator, maxNumerator, minDenominator, maxDenominator);

						double doubleMin = MathUtilities.min(quotients);
						double doubleMax = MathUtilities.max(quotients);
						newSpecialValues = addRange(newRanges, doubleMin, doubleMax, newSpecialValues);
					}
					else
					{
						double[] quotients = MathUtilities.computeQuotients((float)minNumerator, (float)maxNumerator, (float)minDenominator, (float)maxDenominator);

						float floatMin = (float)MathUtilities.min(quotients);
						float floatMax = (float)MathUtilities.max(quotients);
						newSpecialValues = addRange(newRanges, floatMin, floatMax, newSpecialValues);
					}
				}

				// Any denominator range containing zero adds NaN, since 0.0 / 0.0 is NaN. A range
				// that only touches zero at one end counts as well.
				if (minDenominator <= 0.0 && 0.0 <= maxDenominator)
					newSpecialValues |= NAN;
			}
		}

		return new FloatValueSet(resultType, (FloatRange[])newRanges.toArray(new FloatRange[newRanges.size()]),
								 newSpecialValues);
	}

	/**
	 * Computes remainder of this value set and the given value set and returns a new
	 * value set containing the result.
	 *
	 * @param values The values to divide this value set by.
	 * @return value set containing the value of this%values.
	 */
	public NumericValueSet remainder(NumericValueSet values)
	{
		FloatValueSet otherValues = castToFloat(values);

		int resultType = computeResultType(otherValues);

		int newSpecialValues;

		// The result always spans the whole finite range of the result type. NaN is added when x %
		// y can be NaN: a NaN operand, an infinite dividend, or a divisor set containing 0.0 or
		// -0.0. An infinite divisor adds nothing, since x % Infinity is x; for example, 5.0 %
		// Double.POSITIVE_INFINITY is 5.0.
		if (containsSpecialValue(NAN) || otherValues.containsSpecialValue(NAN) ||
			containsSpecialValue(POSITIVE_INFINITY) || containsSpecialValue(NEGATIVE_INFINITY) ||
			otherValues.contains(0.0))
		{
			newSpecialValues = NAN;
		}
		else
		{
			newSpecialValues = 0;
		}

		return new FloatValueSet(resultType, minValues[resultType], maxValues[resultType], newSpecialValues);
	}

	/**
	 * Polls this value set and determines if it is greater than the given value set.
	 * If there is any overlap with this and the tested value set, then the ternary value {@link BooleanValueSet#ANY_VALUE}
	 * is returned.
	 *
	 * @param values The operand to test whether this value set is greater than.
	 * @return {@link BooleanValueSet#TRUE_VALUE} if all of this value set is known to be greater than the
	 * 		   given values, {@link BooleanValueSet#ANY_VALUE} if there is overlap between this and the
	 * 		   given value set, or {@link BooleanValueSet#FALSE_VALUE} if this value set is not considered greater
	 * 		   than the given value set.
	 */
	public BooleanValueSet isGreaterThan(NumericValueSet values)
	{
		FloatValueSet otherValues = castToFloat(values);

		// Any special value or an empty side gives ANY_VALUE, because NaN compares false with
		// everything and the infinities lie outside the stored bounds.
		if (specialValues != 0 || otherValues.specialValues != 0 ||
			validRanges.length == 0 || otherValues.validRanges.length == 0)	// Special values or no ranges
		{
			return BooleanValueSet.ANY_VALUE;	// we lose information here
		}

		// TRUE needs this set's smallest value above the other set's largest; FALSE needs this
		// set's largest at or below the other set's smallest. So 5..6 vs 1..4 is TRUE, and 1..2 vs
		// 2..3 is FALSE.
		if (validRanges[0].minValue > otherValues.validRanges[otherValues.validRanges.length - 1].maxValue)
			return BooleanValueSet.TRUE_VALUE;
		else if (validRanges[validRanges.length - 1].maxValue <= otherValues.validRanges[0].minValue)
			return BooleanValueSet.FALSE_VALUE;
		else
			return BooleanValueSet.ANY_VALUE;
	}

	/**
	 * Polls this value set and determines if it is greater than or equal to the given value set.
	 * If there is any overlap with this and the tested value set, then the ternary value {@link BooleanValueSet#ANY_VALUE}
	 * is returned.
	 *
	 * @param values The operand to test whether this value set is greater than or equal to.
	 * @return {@link BooleanValueSet#TRUE_VALUE} if all of this value set is known to be greater than or equal to the
	 * 		   given values, {@link BooleanValueSet#ANY_VALUE} if there is overlap between this and the given
	 * 		   value set, or {@link BooleanValueSet#FALSE_VALUE} if this value set is not considered greater
	 * 		   than or equal to the given value set.
	 */
	public BooleanValueSet isGreaterThanOrEqual(NumericValueSet values)
	{
		FloatValueSet otherValues = castToFloat(values);

		if (specialValues != 0 || otherValues.specialValues != 0 ||
			validRanges.length == 0 || otherValues.validRanges.length == 0)	// Special values or no ranges
		{
			return BooleanValueSet.ANY_VALUE;	// we lose information here
		}

		// Here the bound is inclusive for TRUE: 2..3 vs 1..2 is TRUE.
		if (validRanges[0].minValue >= otherValues.validRanges[otherValues.validRanges.length - 1].maxValue)
			return BooleanValueSet.TRUE_VALUE;
		else if (validRanges[validRanges.length - 1].maxValue < otherValues.validRanges[0].minValue)
			return BooleanValueSet.FALSE_VALUE;
		else
			return BooleanValueSet.ANY_VALUE;
	}

	/**
	 * Polls this value set and determines if it is less than the given value set.
	 * If there is any overlap with this and the tested value set, then the ternary value {@link BooleanValueSet#ANY_VALUE}
	 * is returned.
	 *
	 * @param values The operand to test whether this value set is less than.
	 * @return {@link BooleanValueSet#TRUE_VALUE} if all of this value set is known to be less than the
	 * 		   given values, {@link BooleanValueSet#ANY_VALUE} if there is overlap between this and the given
	 * 		   value set, or {@link BooleanValueSet#FALSE_VALUE} if this value set is not considered less
	 * 		   than the given value set.
	 */
	public BooleanValueSet isLessThan(NumericValueSet values)
	{
		FloatValueSet otherValues = castToFloat(values);

		if (specialValues != 0 || otherValues.specialValues != 0 ||
			validRanges.length == 0 || otherValues.validRanges.length == 0)	// Special values or no ranges
		{
			return BooleanValueSet.ANY_VALUE;	// we lose information here
		}

		if (validRanges[validRanges.length - 1].maxValue < otherValues.validRanges[0].minValue)
			return BooleanValueSet.TRUE_VALUE;
		else if (validRanges[0].minValue >= otherValues.validRanges[otherValues.validRanges.length - 1].maxValue)
			return BooleanValueSet.FALSE_VALUE;
		else
			return BooleanValueSet.ANY_VALUE;
	}

	/**
	 * Polls this value set and determines if it is less than or equal to the given value set.
	 * If there is any overlap with this and the tested value set, then the ternary value {@link BooleanValueSet#ANY_VALUE}
	 * is returned.
	 *
	 * @param values The operand to test whether this value set is less than or equal to.
	 * @return {@link BooleanValueSet#TRUE_VALUE} if all of this value set is known to be less than or equal to the
	 * 		   given values, {@link BooleanValueSet#ANY_VALUE} if there is overlap between this and the given
	 * 		   value set, or {@link BooleanValueSet#FALSE_VALUE} if this value set is not considered less
	 * 		   than or equal to the given value set.
	 */
	public BooleanValueSet isLessThanOrEqual(NumericValueSet values)
	{
		FloatValueSet otherValues = castToFloat(values);

		if (specialValues != 0 || otherValues.specialValues != 0 ||
			validRanges.length == 0 || otherValues.validRanges.length == 0)	// Special values or no ranges
		{
			return BooleanValueSet.ANY_VALUE;	// we lose information here
		}

		if (validRanges[validRanges.length - 1].maxValue <= otherValues.validRanges[0].minValue)
			return BooleanValueSet.TRUE_VALUE;
		else if (validRanges[0].minValue > otherValues.validRanges[otherValues.validRanges.length - 1].maxValue)
			return BooleanValueSet.FALSE_VALUE;
		else
			return BooleanValueSet.ANY_VALUE;
	}

	/**
	 * Throws away all values less than or equal to the maximum value in the given value set.
	 * If the given value set is more than one range, only the highest range is used to determine
	 * which ranges to discard.
	 *
	 * @param values The operand to test whether this value set is greater than.
	 * @return new value set contain only values greater than the largest value in the given value set.
	 */
	public NumericValueSet greaterThan(NumericValueSet values)
	{
		FloatValueSet otherValues = castToFloat(values);

		int otherCount	   = otherValues.validRanges.length;
		int index		   = 0;
		int oldCount	   = validRanges.length;
		int newCount	   = 0;

		// Without ranges in the other set there is no threshold, so this set is returned
		// unchanged.
		if (otherCount <= 0)
			return this;

		// Only the other set's largest value is used as the threshold.
		double value = otherValues.validRanges[otherCount - 1].maxValue;

		// Ranges lying wholly at or below the threshold are dropped. Special values are kept
		// throughout.
		while (index < oldCount && validRanges[index].maxValue <= value)
			index++;

		if (index >= oldCount)
			return new FloatValueSet(typeIndex, FloatRange.EMPTY_ARRAY, specialValues);

		newCount = oldCount - index;

		FloatRange[] newRanges = new FloatRange[newCount];

		if (validRanges[index].minValue <= value)
		{
			newRanges[0] = new FloatRange(value + Double.MIN_VALUE, validRanges[index].maxValue);
			System.arraycopy(validRanges, index + 1, newRanges, 1, newCount - 1);
		}
		else
		{
			System.arraycopy(validRanges, index, newRanges, 0, newCount);
		}

		return new FloatValueSet(typeIndex, newRanges, specialValues);
	}

	/**
	 * Returns a new value set containing values less than or equal to the given value.
	 *
	 * @param value The maximum value that the returned set is allowed to contain.
	 * @return new value set containing values less than or equal to the given value.
	 */
	public FloatValueSet lessThanOrEqual(double value)
	{
		int index = validRanges.length - 1;
		int newCount;

		// Scans from the top for the last range starting at or below value. For 0..1, 3..5 and
		// value 4 the result is 0..1, 3..4; for value 2 it is 0..1.
		while (index >= 0 && value < validRanges[index].getMinValue())
			index--;

		if (index < 0)
			return new FloatValueSet(typeIndex, FloatRange.EMPTY_ARRAY, specialValues);

		FloatRange[] newRanges;

		if (value <= validRanges[index].getMaxValue())
		{
			newCount = index + 1;
			newRanges = new FloatRange[newCount];

			System.arraycopy(validRanges, 0, newRanges, 0, index);

			newRanges[index] = new FloatRange(validRanges[index].getMinValue(), value);
		}
		else
		{
			newCount = index + 1;
			newRanges = new FloatRange[newCount];
			System.arraycopy(validRanges, 0, newRanges, 0, index + 1);
		}

		return new FloatValueSet(typeIndex, newRanges, specialValues);
	}

	/**
	 * Returns a new value set containing values greater than or equal to the given value.
	 *
	 * @param value The minimum value that the returned set is allowed to contain.
	 * @return new value set containing values greater than or equal to the given value.
	 */
	public FloatValueSet greaterThanOrEqual(double value)
	{
		int index = 0;
		int oldCount = validRanges.length;
		int newCount = 0;

		// Scans from the bottom for the first range reaching value. For 0..1, 3..5 and value 0.5
		// the result is 0.5..1, 3..5.
		while (index < oldCount && validRanges[index].getMaxValue() < value)
			index++;

		if (index >= oldCount)
			return new FloatValueSet(typeIndex, FloatRange.EMPTY_ARRAY, specialValues);

		newCount = oldCount - index;

		FloatRange[] newRanges = new FloatRange[newCount];

		if (value >= validRanges[index].getMinValue())
		{
			newRanges[0] = new FloatRange(value, validRanges[index].getMaxValue());
			System.arraycopy(validRanges, index + 1, newRanges, 1, newCount - 1);
		}
		else
		{
			System.arraycopy(validRanges, index, newRanges, 0, newCount);
		}

		return new FloatValueSet(typeIndex, newRanges, specialValues);
	}

	/**
	 * Throws away all values less than the maximum value in the given set.
	 *
	 * @param values The operand to test whether this value set is greater than or equal to.
	 * @return new value set contain only values not below the largest value in the given value set.
	 */
	public NumericValueSet greaterThanOrEqual(NumericValueSet values)
	{
		FloatValueSet otherValues = castToFloat(values);

		int otherCount	   = otherValues.validRanges.length;
		int index		   = 0;
		int oldCount	   = validRanges.length;
		int newCount	   = 0;

		if (otherCount <= 0)
			return this;

		double value = otherValues.validRanges[otherCount - 1].maxValue;

		while (index < oldCount && validRanges[index].maxValue < value)
			index++;

		if (index >= oldCount)
			return new FloatValueSet(typeIndex, FloatRange.EMPTY_ARRAY, specialValues);

		newCount = oldCount - index;

		FloatRange[] newRanges = new FloatRange[newCount];

		if (validRanges[index].minValue < value)
		{
			newRanges[0] = new FloatRange(value, validRanges[index].maxValue);
			System.arraycopy(validRanges, index + 1, newRanges, 1, newCount - 1);
		}
		else
		{
			System.arraycopy(validRanges, index, newRanges, 0, newCount);
		}

		return new FloatValueSet(typeIndex, newRanges, specialValues);
	}

	/**
	 * Throws away all values greater than or equal to the maximum value in the given value set.
	 * If the given value set is more than one range, only the highest range is used to determine
	 * which ranges to discard.
	 *
	 * @param values The operand to test whether this value set is less than.
	 * @return new value set contain only values less than the highest values in the given value set.
	 */
	public NumericValueSet lessThan(NumericValueSet values)
	{
		FloatValueSet otherValues = castToFloat(values);

		int otherCount	   = otherValues.validRanges.length;
		int index		   = validRanges.length - 1;

		if (otherCount <= 0)
			return this;

		double value = otherValues.validRanges[otherCount - 1].maxValue;

		while (index >= 0 && validRanges[index].minValue >= value)
			index--;

		if (index < 0)
			return new FloatValueSet(typeIndex, FloatRange.EMPTY_ARRAY, specialValues);

		FloatRange[] newRanges = new FloatRange[index + 1];

		if (value <= validRanges[index].maxValue)
		{
			System.arraycopy(validRanges, 0, newRanges, 0, index);
			newRanges[index] = new FloatRange(validRanges[index].minValue, value - Double.MIN_VALUE);
		}
		else
		{
			System.arraycopy(validRanges, 0, newRanges, 0, index + 1);
		}

		return new FloatValueSet(typeIndex, newRanges, specialValues);
	}

	/**
	 * Throws away all values greater than the maximum value in the given value set.
	 *
	 * @param values The operand to test whether this value set is less than or equal to.
	 * @return new value set contain only values less than or equal to the highest values in the given value set.
	 */
	public NumericValueSet lessThanOrEqual(NumericValueSet values)
	{
		FloatValueSet otherValues = castToFloat(values);

		int otherCount	   = otherValues.validRanges.length;
		int index		   = validRanges.length - 1;

		if (otherCount <= 0)
			return this;

		double value = otherValues.validRanges[otherCount - 1].maxValue;

		while (index >= 0 && validRanges[index].minValue > value)
			index--;

		if (index < 0)
			return new FloatValueSet(typeIndex, FloatRange.EMPTY_ARRAY, specialValues);

		FloatRange[] newRanges = new FloatRange[index + 1];

		if (value < validRanges[index].maxValue)
		{
			System.arraycopy(validRanges, 0, newRanges, 0, index);
			newRanges[index] = new FloatRange(validRanges[index].minValue, value);
		}
		else
		{
			System.arraycopy(validRanges, 0, newRanges, 0, index + 1);
		}

		return new FloatValueSet(typeIndex, newRanges, specialValues);
	}

	/**
	 * Computes the absolute value of this value set.  NaN is kept, and -INF or +INF become +INF.
	 * All ranges less than zero have their sign reversed, and ranges covering both negative and
	 * non-negative values become a single range from zero to the largest absolute value.
	 *
	 * @return float or double value set representing the absolute values of those values
	 */
	public FloatValueSet abs()
	{
		int newSpecialValues = 0;

		if (containsSpecialValue(NAN))
			newSpecialValues |= NAN;

		// -INF and +INF both map to +INF.
		if (containsSpecialValue(NEGATIVE_INFINITY) || containsSpecialValue(POSITIVE_INFINITY))
			newSpecialValues |= POSITIVE_INFINITY;

		int rangeCount = validRanges.length;

		if (rangeCount == 0)
			return new FloatValueSet(typeIndex, validRanges, newSpecialValues);

		FloatRange[] newRanges = new FloatRange[rangeCount];

		for (int i = 0; i < rangeCount; i++)
		{
			double min = validRanges[i].minValue;
			double max = validRanges[i].maxValue;

			// A range crossing zero folds onto 0..max(|min|, max): -3..2 becomes 0..3, and -5..-1
			// becomes 1..5. Folded ranges can overlap and are merged by the constructor.
			if (min < 0.0 && max >= 0.0)
				newRanges[i] = new FloatRange(0.0, Math.max(-min, max));
			else if (max < 0.0)
				newRanges[i] = new FloatRange(-max, -min);
			else // all values positive
				newRanges[i] = new FloatRange(min, max);
		}

		return new FloatValueSet(typeIndex, newRanges, newSpecialValues);
	}

	/**
	 * This is a linear scan that returns -1 when no range holds the value.
	 */
	private int indexOfRangeContaining(double value)
	{
		for (int i = 0; i < validRanges.length; i++)
		{
			if (validRanges[i].contains(value))
				return i;
		}

		return -1;
	}

	private boolean containsSpecialValue(int value)
	{
		// A mask with several flags tests true if any one of them is set.
		if ((specialValues & value) > 0)
			return true;
		else
			return false;
	}

	/**
	 * Precondition: isSingleton() is true. The flag tests use ==, so they match only a set holding
	 * exactly one special value.
	 */
	private double getSingleValue()
	{
		if (specialValues == NAN)
			return Double.NaN;
		else if (specialValues == NEGATIVE_INFINITY)
			return Double.NEGATIVE_INFINITY;
		else if (specialValues == POSITIVE_INFINITY)
			return Double.POSITIVE_INFINITY;
		else
			return validRanges[0].getMinValue();
	}

	/**
	 * Each range's bounds are converted separately. Special values are not carried into the
	 * integer set.
	 */
	private IntegerValueSet castToInteger(int intType)
	{
		int rangeCount = validRanges.length;
		IntegerValueSet.IntegerRange[] intRanges = new IntegerValueSet.IntegerRange[rangeCount];

		for (int i = 0; i < rangeCount; i++)
		{
			intRanges[i] = new IntegerValueSet.IntegerRange(castToInteger(intType, validRanges[i].getMinValue()),
											castToInteger(intType, validRanges[i].getMaxValue()));
		}

		return new IntegerValueSet(intType, intRanges);
	}

	/**
	 * Codes 0 to 4 mean byte, char, short, int and long, and must match castToByte through
	 * castToLong. Java narrowing truncates toward zero, maps NaN to 0, and clamps to the int or
	 * long range; byte, char and short then keep only their low bits, so (byte)300.0 is 44.
	 */
	private long castToInteger(int intType, double value)
	{
		switch (intType)
		{
			case IntegerValueSet.TYPE_BYTE : return (byte)value;
			case IntegerValueSet.TYPE_CHAR : return (char)value;
			case IntegerValueSet.TYPE_SHORT : return (short)value;
			case IntegerValueSet.TYPE_INT : return (int)value;
			case IntegerValueSet.TYPE_LONG : return (long)value;
			default : throw new IllegalArgumentException("Invalid integer type: " + intType);
		}
	}

	private FloatValueSet castToFloat(NumericValueSet values)
	{
		// Integer sets take this set's floating type. Any other non-float set fails the cast with
		// a ClassCastException.
		if (values instanceof IntegerValueSet)
			return (typeIndex == TYPE_DOUBLE) ? values.castToDouble() : values.castToFloat();
		else
			return (FloatValueSet)values;
	}

	private int computeResultType(FloatValueSet rightOperand)
	{
		// double wins over float, as in Java's binary numeric promotion.
		return (typeIndex == FloatValueSet.TYPE_DOUBLE || rightOperand.typeIndex == FloatValueSet.TYPE_DOUBLE) ?
				FloatValueSet.TYPE_DOUBLE : FloatValueSet.TYPE_FLOAT;
	}

	private ExecutableExpression createValue(double value)
	{
		switch (typeIndex)
		{
			// Narrowing rounds to the nearest float.
			case TYPE_FLOAT  : return LiteralExpression.forValue((float)value);
			case TYPE_DOUBLE : return LiteralExpression.forValue(value);
			default : throw new IllegalStateException("Invalid floating-point type: " + typeIndex);
		}
	}

	/**
	 * Arithmetic that overflows yields infinite bounds. These are replaced by the finite double
	 * limits, and the matching infinity flag is returned, so stored ranges stay finite. For
	 * example, 1e308 + 1e308 is +Infinity, giving an upper bound of Double.MAX_VALUE and the
	 * POSITIVE_INFINITY flag. The caller must keep the returned flags.
	 */
	private int addRange(ArrayList rangeList, double minValue, double maxValue, int specialValues)
	{
		if (minValue == Double.NEGATIVE_INFINITY)
		{
			minValue = minValues[TYPE_DOUBLE];
			specialValues |= NEGATIVE_INFINITY;
		}

		if (maxValue == Double.POSITIVE_INFINITY)
		{
			maxValue = maxValues[TYPE_DOUBLE];
			specialValues |= POSITIVE_INFINITY;
		}

		rangeList.add(new FloatRange(minValue, maxValue));
		return specialValues;
	}

	/**
	 * Float counterpart, chosen when callers pass float arguments, so that overflow is caught at
	 * float precision: 3e38f + 3e38f is float +Infinity although the same sum fits in a double.
	 * The casts of the float limits are exact, as they equal Float.MAX_VALUE and its negation.
	 */
	private int addRange(ArrayList rangeList, float minValue, float maxValue, int specialValues)
	{
		if (minValue == Float.NEGATIVE_INFINITY)
		{
			minValue = (float)minValues[TYPE_FLOAT];
			specialValues |= NEGATIVE_INFINITY;
		}

		if (maxValue == Float.POSITIVE_INFINITY)
		{
			maxValue = (float)maxValues[TYPE_FLOAT];
			specialValues |= POSITIVE_INFINITY;
		}

		rangeList.add(new FloatRange(minValue, maxValue));
		return specialValues;
	}

	/**
	 * Sorts the given array in place and merges overlapping or touching ranges into a new array,
	 * e.g. 1..3, 2..5, 4..4, 7..8 becomes 1..5, 7..8. Arrays of zero or one range are returned as
	 * they are. The input FloatRange objects are never modified, since an extended range is always
	 * a new object.
	 */
	private FloatRange[] canonicalize(FloatRange[] ranges)
	{
		int count = ranges.length;

		if (count <= 1)
			return ranges;

		Arrays.sort(ranges, FloatRange.SORT_ASCENDING);

		ArrayList newRanges = new ArrayList(count);
		FloatRange leftRange = ranges[0];

		for (int index = 1; index < count; index++)
		{
			FloatRange rightRange = ranges[index];

			// Combine ranges we can or leave them as they are
			double leftMin  = leftRange.minValue;
			double leftMax  = leftRange.maxValue;
			double rightMin = rightRange.minValue;
			double rightMax = rightRange.maxValue;

			if (leftMax < rightMin) // Two ranges do not overlap or touch
			{
				newRanges.add(leftRange);
				leftRange = rightRange;
			}
			else if (leftMax < rightMax) // Ranges overlap - extend the first range
			{
				// Ranges that merely touch, such as 1..2 and 2..4, also land here and join into
				// 1..4. A range wholly inside leftRange passes neither test and is dropped, as
				// 4..4 is in the example above.
				leftRange = new FloatRange(leftMin, rightMax);
			}
		}

		newRanges.add(leftRange);

		return (FloatRange[])newRanges.toArray(new FloatRange[newRanges.size()]);
	}

	/**
	 * Clamps the ranges to the finite limits of a float; double ranges are returned as given. The
	 * input must already be sorted and disjoint, which is why the constructor calls canonicalize
	 * first. firstIndex is the first range reaching the float minimum and lastIndex the last range
	 * starting at or below the float maximum; everything outside them is dropped.
	 */
	private FloatRange[] trim(int typeIndex, FloatRange[] ranges)
	{
		int firstIndex;
		int lastIndex;
		int count = ranges.length;
		int trimmedCount;

		if (count == 0 || typeIndex == TYPE_DOUBLE)
			return ranges;

		double minValue = minValues[typeIndex];
		double maxValue = maxValues[typeIndex];
		double rangeMin;
		double rangeMax;

		for (firstIndex = 0; firstIndex < count; firstIndex++)
		{
			if (ranges[firstIndex].maxValue >= minValue)
				break;
		}

		for (lastIndex = ranges.length - 1; lastIndex >= 0; lastIndex--)
		{
			if (ranges[lastIndex].minValue <= maxValue)
				break;
		}

		// No range lies wholly outside the limits, so only the outer ends are clamped. The clamped
		// bounds go into new first and last FloatRange objects in a copy of the array, because the
		// given ones may belong to another value set.
		if (firstIndex == 0 && lastIndex == ranges.length - 1)
		{
			ranges = (FloatRange[])ranges.clone();
			ranges[firstIndex] = new FloatRange(Math.max(minValue, ranges[firstIndex].minValue), ranges[firstIndex].maxValue);
			ranges[lastIndex]  = new FloatRange(ranges[lastIndex].minValue, Math.min(maxValue, ranges[lastIndex].maxValue));
			return ranges;
		}
		else if (lastIndex < firstIndex)
		{
			// Every range lies beyond the float limits, e.g. 1e39..1e40, so no finite float value
			// remains.
			return FloatRange.EMPTY_ARRAY;
		}
		else if (firstIndex == lastIndex)
		{
			rangeMin = ranges[firstIndex].minValue;
			rangeMax = ranges[firstIndex].maxValue;

			if (minValue <= rangeMin && rangeMax <= maxValue)
			{
				if (count == 1)
					return ranges;
				else
					return new FloatRange[]{ranges[firstIndex]};
			}
			else
			{
				// A single surviving range is clamped on both ends, e.g. -1e39..5.0 becomes
				// -3.4028234663852886e38..5.0.
				return new FloatRange[]{new FloatRange(Math.max(rangeMin, minValue), Math.min(rangeMax, maxValue))};
			}
		}
		else
		{
			trimmedCount = lastIndex - firstIndex + 1;
			rangeMin	 = ranges[firstIndex].minValue;
			rangeMax	 = ranges[lastIndex].maxValue;

			if (minValue <= rangeMin && rangeMax <= maxValue)
			{
				if (trimmedCount == count)
				{
					return ranges;
				}
				else
				{
					FloatRange[] trimmedRanges = new FloatRange[trimmedCount];
					System.arraycopy(ranges, firstIndex, trimmedRanges, 0, trimmedCount);
					return trimmedRanges;
				}
			}
			else
			{
				FloatRange[] trimmedRanges = new FloatRange[trimmedCount];
				trimmedRanges[0] = new FloatRange(Math.max(rangeMin, minValue), ranges[firstIndex].maxValue);
				// Only the first and last surviving ranges can cross a limit, so the trimmedCount
				// - 2 ranges between them are copied unchanged.
				System.arraycopy(ranges, firstIndex + 1, trimmedRanges, 1, trimmedCount - 2);
				trimmedRanges[trimmedCount - 1] = new FloatRange(ranges[lastIndex].minValue, Math.min(rangeMax, maxValue));
				return trimmedRanges;
			}
		}
	}

	/**
	 * A closed interval minValue..maxValue of finite values, with minValue <= maxValue.
	 */
	static protected class FloatRange
	{
		private double minValue;
		private double maxValue;

		public static final FloatRange[] EMPTY_ARRAY = new FloatRange[0];

		public FloatRange(double minValue, double maxValue)
		{
			this.minValue = minValue;
			this.maxValue = maxValue;
		}

		public double getMinValue()
		{
			return minValue;
		}

		public double getMaxValue()
		{
			return maxValue;
		}

		public boolean contains(double value)
		{
			// Both ends are inclusive. NaN is never contained, because every comparison with it is
			// false.
			if (minValue <= value && value <= maxValue)
				return true;
			else
				return false;
		}

		public boolean equals(FloatRange range)
		{
			// This overloads rather than overrides Object.equals, so only callers whose static
			// type is FloatRange get value comparison.
			if (minValue == range.minValue && maxValue == range.maxValue)
				return true;
			else
				return false;
		}

		public String toString()
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append(minValue);
			buffer.append("..");
			buffer.append(maxValue);
			return buffer.toString();
		}

		static public Comparator SORT_ASCENDING = new Comparator()
		{
			public int compare(Object o1, Object o2)
			{
				FloatRange firstRange	= (FloatRange)o1;
				FloatRange secondRange	= (FloatRange)o2;
				double firstMin			= firstRange.getMinValue();
				double secondMin		= secondRange.getMinValue();

				// Ranges sort by ascending minimum, and ties put the wider range first. Ranges
				// never hold NaN, so the ordering is total.
				if (firstMin < secondMin)
				{
					return -1;
				}
				else if (firstMin > secondMin)
				{
					return 1;
				}
				else
				{
					double firstMax  = firstRange.getMaxValue();
					double secondMax = secondRange.getMaxValue();

					if (firstMax > secondMax)
						return -1;
					else if (firstMax < secondMax)
						return 1;
					else
						return 0;
				}
			}
		};
	}
}
