package com.lanrivia.assist.eclipse.core.util;

/**
 *	SparseIntegerArray is a Map from int to int.  It behaves as if the map is infinite, but
 *		all values are zero backed by a sparse representation to save memory. <p>
 *
 */
public class SparseIntegerArray {

//****************************************************************************************
//********** Instance Declarations
//****************************************************************************************

protected int[]			indexes;
/**
 * Parallel to indexes. Invariant: indexes strictly increase, no stored value is ever zero, and
 * both arrays are exactly as long as the number of entries, with no spare slots.
 */
protected int[]			values;

/**
 * Shared by every empty instance. It is never written to, because every change builds new arrays.
 */
protected static final int[]	EMPTY_ARRAY = new int[0];
protected static final int	NO_INTERNAL_INDEX = -1;

//****************************************************************************************
//********** Constructors
//****************************************************************************************

/**
 *	Constructs an empty sparse integer array.
 */
public SparseIntegerArray() {
	indexes = EMPTY_ARRAY;
	values = EMPTY_ARRAY;
}

//****************************************************************************************
//********** Public Interface
//****************************************************************************************

/**
 *	Returns the smallest index with a non-zero value.
 *
 *	@return		the smallest index with a non-zero value or -1 if all values are zero.
 */
public int firstNonZeroIndex() {
	if (indexes.length > 0)
		return indexes[0];

	return -1;
}
//****************************************************************************************

/**
 *	Returns the largest index with a non-zero value.
 *
 *	@return		the largest index with a non-zero value or -1 if all values are zero.
 */
public int lastNonZeroIndex() {
	if (indexes.length > 0)
		return indexes[indexes.length-1];

	return -1;
}
//****************************************************************************************

/**
 *	Returns all of the indices with a non-zero value in increasing order.  You must not
 *		modify the returned array.
 *
 *	@return		all of the indices with a non-zero value in increasing order.
 */
public int[] getNonZeroIndices() {
	// This is the internal array itself, not a copy. Changes replace the array rather than editing
	// it, so a returned array keeps the contents it had when it was returned.
	return indexes;
}
//****************************************************************************************

/**
 *	Returns the value associated with the specified index.
 */
public int get(int index) {
	int	internalIndex = getInternalIndex(index);

	int	value;
	if (internalIndex == NO_INTERNAL_INDEX)
		value = 0;
	else
		value = values[internalIndex];

	return value;
}
//****************************************************************************************

/**
 *	Associates the specified value with the specified index.
 */
public void put(int index, int value) {
	// Zero means absent, so storing zero removes the entry instead of keeping a zero value.
	if (value == 0) {
		int	internalIndex = getInternalIndex(index);
		if (internalIndex != NO_INTERNAL_INDEX)
			removeInternalIndex(internalIndex);
	}
	else {
		int	internalIndex = getOrInsertInternalIndex(index);
		values[internalIndex] = value;
	}
}
//****************************************************************************************

/**
 *	Increments the value associated with the specified index.
 */
public void increment(int index) {
	// A missing index is first inserted as 0 and then adjusted. If the result is zero (for example
	// -1 incremented), the entry is removed to keep the no-zero invariant.
	int	internalIndex = getOrInsertInternalIndex(index);
	values[internalIndex]++;
	if (values[internalIndex] == 0)
		removeInternalIndex(internalIndex);
}
//****************************************************************************************

/**
 *	Increments the value associated with the specified index by the specified amount.
 */
public void incrementBy(int index, int increment) {
	int	internalIndex = getOrInsertInternalIndex(index);
	// An increment of 0 on a missing index inserts a 0 entry and removes it again at once. Sums
	// wrap on int overflow.
	values[internalIndex] += increment;
	if (values[internalIndex] == 0)
		removeInternalIndex(internalIndex);
}
//****************************************************************************************

/**
 *	Decrements the value associated with the specified index.
 */
public void decrement(int index) {
	int	internalIndex = getOrInsertInternalIndex(index);
	values[internalIndex]--;
	if (values[internalIndex] == 0)
		removeInternalIndex(internalIndex);
}
//****************************************************************************************

/**
 *	Decrements the value associated with the specified index by the specified amount.
 */
public void decrementBy(int index, int decrement) {
	int	internalIndex = getOrInsertInternalIndex(index);
	values[internalIndex] -= decrement;
	if (values[internalIndex] == 0)
		removeInternalIndex(internalIndex);
}
//****************************************************************************************

/**
 *	Returns a String representation of the array.
 */
public String toString() {
	StringBuffer	buffer = new StringBuffer();
	buffer.append('[');
	// indexes and values always have the same length, so one count serves both.
	int	valueCount = values.length;
	for (int i = 0; i < valueCount; i++) {
		if (i > 0)
			buffer.append(", ");

		buffer.append(indexes[i]);
		buffer.append('=');
		buffer.append(values[i]);
	}
	buffer.append(']');
	return buffer.toString();
}

//****************************************************************************************
//********** Protected Methods
//****************************************************************************************

/**
 *	Returns the internal index associated with the specified external index.
 */
protected int getInternalIndex(int externalIndex) {
	// Linear scan that stops as soon as it passes externalIndex, which relies on indexes being
	// sorted.
	int	i = 0;
	while (i < indexes.length) {
		if (indexes[i] == externalIndex)
			return i;

		if (indexes[i] > externalIndex)
			return NO_INTERNAL_INDEX;

		i++;
	}
	return NO_INTERNAL_INDEX;
}
//****************************************************************************************

/**
 *	Returns the internal index associated with the specified external index.  If no such
 *		internal index exists, one is created.
 */
protected int getOrInsertInternalIndex(int externalIndex) {
	int	i = 0;
	while (i < indexes.length) {
		if (indexes[i] == externalIndex)
			return i;

		// Inserting before the first larger index keeps indexes sorted.
		if (indexes[i] > externalIndex)
			return insertIndexBefore(externalIndex, i);

		i++;
	}
	return insertIndexBefore(externalIndex, indexes.length);
}
//****************************************************************************************

/**
 *	Inserts the specified new external index where the the specified internal index is
 *		or is about to be.  Returns the internal index.
 */
protected int insertIndexBefore(int externalIndex, int internalIndex) {
	// Example: indexes [2, 7] with 5 inserted at internal index 1 gives sizeBefore 1 and sizeAfter
	// 1, producing [2, 5, 7].
	int	oldSize = indexes.length;
	int	newSize = oldSize + 1;
	int	sizeBefore = internalIndex;
	int	sizeAfter = oldSize - internalIndex;

	// Indices
	int[]	newIndexes = new int[newSize];
	System.arraycopy(indexes, 0, newIndexes, 0, sizeBefore);
	newIndexes[internalIndex] = externalIndex;
	System.arraycopy(indexes, internalIndex, newIndexes, internalIndex+1, sizeAfter);
	indexes = newIndexes;

	// Values
	int[]	newValues = new int[newSize];
	System.arraycopy(values, 0, newValues, 0, sizeBefore);
	// The new slot holds 0, which breaks the no-zero invariant until the caller sets it or removes
	// the entry again.
	newValues[internalIndex] = 0;
	System.arraycopy(values, internalIndex, newValues, internalIndex+1, sizeAfter);
	values = newValues;

	return internalIndex;
}
//****************************************************************************************

/**
 *	Removes the external index associated with the specified internal index.
 */
protected void removeInternalIndex(int internalIndex) {
	// Example: removing internal index 1 from [2, 5, 7] gives newSize 2, sizeBefore 1 and
	// sizeAfter 1, leaving [2, 7].
	int	oldSize = indexes.length;
	int	newSize = oldSize - 1;
	int	sizeBefore = internalIndex;
	int	sizeAfter = newSize - internalIndex;

	// Indices
	int[]	newIndexes = new int[newSize];
	System.arraycopy(indexes, 0, newIndexes, 0, sizeBefore);
	System.arraycopy(indexes, internalIndex+1, newIndexes, internalIndex, sizeAfter);
	indexes = newIndexes;

	// Values
	int[]	newValues = new int[newSize];
	System.arraycopy(values, 0, newValues, 0, sizeBefore);
	System.arraycopy(values, internalIndex+1, newValues, internalIndex, sizeAfter);
	values = newValues;
}
//****************************************************************************************

}
