package com.lanrivia.assist.eclipse.junit.generation.util;

import com.lanrivia.eclipse.debug.Logger;

import java.util.NoSuchElementException;

/**
 * 
 * An iterator that returns combinations of the specified values. If C[0], C[1],
 * C[2]...C[n] are the collections of values for n parameters, then this
 * iterator will return values of type Object[] containing one value from each
 * of C[0] through C[n]. Thus there will be #(C[0])*...*#(C[n]) values
 * returned, and each possible combination of values from C[0] through C[n]
 * will be represented exactly once in the returned values.
 * 
 * NOTE: at most 65535 (i.e. 2^^16-1) combinations can be represented. To
 * satisfy this requirement if possible, this class will attempt to truncate
 * the sizes of one or more inputs; if that is not enough, an
 * IllegalArgumentException is thrown.
 * 
 */
public class MultiValuedIterator {

	/**
	 * Works on a copy because truncation replaces rows of inputValues, so the caller's arrays are
	 * not changed. Any failure is logged with the column sizes and then rethrown.
	 */
	public MultiValuedIterator(Object[][] values) {
		try {
			inputValues = copy(values);
			if (!initialize(true)) {
				throw new IllegalArgumentException();
			}
		} catch (RuntimeException exception) {
			// If copying failed, inputValues is still null and the log reports a null input.
			logInitializationError(inputValues);
			throw exception;
		} catch (Error exception) {
			logInitializationError(inputValues);
			throw exception;
		}

	}

	public boolean hasNext() {
		if (remainingCount > 0) {
			return true;
		} else {
			return false;
		}
	}

	public Object[] next() {
		if (!hasNext()) {
			throw new java.util.NoSuchElementException();
		} else {
			int count = inputValues.length;
			Object[] result = new Object[count];
			int index = nextIndex;
			// Decodes nextIndex as a mixed-radix number with the last column varying fastest. With
			// lengths [2, 3], index 4 picks C[1][4 % 3 = 1] and then C[0][1 % 2 = 1].
			for (int i = count - 1; i >= 0; i--) {
				int length = inputValues[i].length;
				result[i] = inputValues[i][index % length];
				index = index / length;
			}
			advance();
			return result;
		}
	}

	private boolean initialize(boolean firstPass) { // Ensure that the number
													// of combinations is
		// within the
		// permissible range.

		int columnCount = inputValues.length;
		int[] columnLengths = new int[columnCount]; // length of each input
													// column
		int[] products = new int[columnCount]; // product of the lengths of the
												// following columns
		double product = 1; // can't use int due to overflow on regular
							// multiplication
		int maxLength = 0;

		for (int index = columnCount - 1; index >= 0; index--) {
			int length = inputValues[index].length;
			columnLengths[index] = length;
			// products[i] is the stride of column i. Lengths [2, 3, 4] give products [12, 4, 1].
			products[index] = (int) product;
			product = product * length;
			maxLength = Math.max(maxLength, length);
		}

		// This happens only when every column is empty or there are no columns. remainingCount
		// stays 0, so nothing is returned. One empty column among longer ones makes product 0,
		// which also gives no combinations.
		if (maxLength == 0)
			return true;

		// The first pass truncates and retries once. If the count is still too large, false makes
		// the constructor throw.
		if (product > MAXIMUM_RESULT_COUNT) {
			if (!firstPass) {
				return false;
			} else {
				truncateColumns();
				return initialize(false);
			}
		}

		combinationCount = (int) product;
		remainingCount = combinationCount;

		// Now compute an offset to be added to nextIndex on each call to
		// next().

		int incrementCount = maxLength - 1; // never used if the max length is
											// 0
		increments = new int[incrementCount];
		int incrementIndex = 0;
		int columnIndex = columnCount - 1;
		// The column lengths less one, summed from the last column backwards, always reach
		// maxLength - 1, so columnIndex never drops below 0. Each increment adds the strides of
		// columns 0..columnIndex, so one step moves several columns rather than only the last.
		while (incrementIndex < incrementCount) {
			int increment = 0;
			for (int i = 0; i <= columnIndex; i++) {
				increment += products[i];
			}
			int repeatCount = Math.min(columnLengths[columnIndex] - 1,
					incrementCount - incrementIndex);
			for (int i = 0; i < repeatCount; i++) {
				increments[incrementIndex++] = increment;
			}
			columnIndex--;
		}

		// Holds one flag per combination so that advance() can skip indexes it has already
		// returned.
		returned = new boolean[combinationCount];
		return true;
	}

	private void truncateColumns() {
		// Truncate every column to the length computed by maxColumnLength().
		int maxLength = maxColumnLength();
		for (int i = 0; i < inputValues.length; i++) {
			if (inputValues[i].length > maxLength) {
				// Keeps the first maxLength values of each long column and leaves shorter columns
				// untouched.
				Object[] newValues = new Object[maxLength];
				System.arraycopy(inputValues[i], 0, newValues, 0, maxLength);
				inputValues[i] = newValues;
			}
		}
	}

	private void advance() {
		returned[nextIndex] = true;
		int incrementCount = increments.length;
		// With a single combination there are no increments, and nextIndex stays 0.
		if (incrementCount > 0) {
			// Steps by the current increment, then probes forward to the next unreturned index, so
			// every index is returned exactly once.
			nextIndex = (nextIndex + increments[nextIncrement])
					% combinationCount;
			// Skipped on the last element, because every slot is then marked and the probe would
			// never end.
			if (remainingCount > 1) {
				while (returned[nextIndex]) {
					++nextIndex;
					if (nextIndex >= combinationCount) {
						nextIndex = 0;
					}
				}
			}
			nextIncrement = (nextIncrement + 1) % incrementCount;
		}
		--remainingCount;
	}

	private Object[][] copy(Object[][] original) {
		int valueCount = original.length;
		Object[][] result = new Object[valueCount][];
		for (int i = 0; i < valueCount; i++) {
			result[i] = copy(original[i]);
		}
		return result;
	}

	private Object[] copy(Object[] original) {
		int valueCount = original.length;
		Object[] result = new Object[valueCount];
		for (int i = 0; i < valueCount; i++) {
			result[i] = original[i];
		}
		return result;
	}

	private int maxColumnLength() { // Compute a value L such that the product
									// of
		// all column lengths, with the longer columns truncated to L,
		// is less than or equal to the
		// max.

		int columnCount = inputValues.length;
		int[] columnLengths = new int[columnCount]; // length of each input
													// column
		for (int index = columnCount - 1; index >= 0; index--) {
			columnLengths[index] = inputValues[index].length;
		}

		// Starts from L = 1. Columns no longer than L stay fixed, and the rest share
		// MAXIMUM_RESULT_COUNT / (product of the fixed ones) as a longCount-th root. Lengths [100,
		// 100, 100] give the cube root of 65535, about 40.3, so L is 40 and 40^3 = 64000.
		int maxLength = 1;
		int longCount = numberOfColumnsLongerThan(columnLengths, maxLength);
		int remainder = MAXIMUM_RESULT_COUNT
				/ productOfColumnsShorterThan(columnLengths, maxLength);
		int length = approximateNthRoot(remainder, longCount);
		// Stops once L no longer grows.
		while (longCount > 0 && length > maxLength) {
			maxLength = length;
			longCount = numberOfColumnsLongerThan(columnLengths, maxLength);
			remainder = MAXIMUM_RESULT_COUNT
					/ productOfColumnsShorterThan(columnLengths, maxLength);
			length = approximateNthRoot(remainder, longCount);
		}
		return maxLength;
	}

	private int numberOfColumnsLongerThan(int[] columnLengths, int maxLength) {
		int count = 0;
		for (int i = 0; i < columnLengths.length; i++) {
			if (columnLengths[i] > maxLength) {
				++count;
			}
		}
		return count;
	}

	private int productOfColumnsShorterThan(int[] columnLengths, int maxLength) {
		int product = 1;
		for (int i = 0; i < columnLengths.length; i++) {
			int length = columnLengths[i];
			if (length <= maxLength) {
				product *= length;
			}
		}
		return product;
	}

	private int approximateNthRoot(double value, int root) {
		// The cast rounds down. If rounding still leaves the product above the maximum, the second
		// initialize pass rejects it.
		return (int) Math.exp(Math.log(value) / root);
	}

	/**
	 * Logs an error message in case of an initialization error.
	 * <p>
	 * 
	 * @param values
	 *            the input values, may be null
	 */
	private void logInitializationError(Object[][] values) {
		StringBuffer buffer = new StringBuffer();
		if (values != null) {
			buffer
					.append("Failed to initialize multi-valued iterator with inputs of size [");
			for (int i = 0; i < values.length; i++) {
				if (i > 0)
					buffer.append(", ");
				if (values[i] == null) {
					buffer.append("null");
				} else {
					buffer.append(values[i].length);
				}
			}
			buffer.append(']');
		} else {
			buffer
					.append("Failed to initialize multi-valued iterator with null input");
		}
		Logger.log(buffer.toString());
	}

	private Object[][] inputValues;

	private int combinationCount;

	private int remainingCount;

	private int nextIndex = 0;

	private int[] increments;

	private int nextIncrement = 0;

	private boolean[] returned;

	/**
	 * Bounds the size of returned[] and keeps all index arithmetic within int.
	 */
	private static final int MAXIMUM_RESULT_COUNT = 0xFFFF;

}
