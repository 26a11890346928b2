package com.lanrivia.assist.eclipse.core.util;

/**
 * A set of ints stored as disjoint ranges. addRange merges any ranges that touch or overlap, so
 * equal contents give equal range arrays. equals and hashCode depend on that.
 */
public class IntSet {

//----- Instance Data ------------------------------------------------------

	/**
	 * Disjoint ranges, kept in descending order.
	 */
	private IntegerRange[] ranges = EMPTY_RANGES;

//----- Class Data ---------------------------------------------------------

	private static IntegerRange[] EMPTY_RANGES = new IntegerRange[0];

//----- Instance Methods ---------------------------------------------------

	public int size() {
		int size = 0;

		for (int ii = 0; ii < ranges.length; ii++) {
			// Each range contributes its inclusive width, e.g. [3..7] counts 5.
			size += ranges[ii].getMaxValue()-ranges[ii].getMinValue()+1;
    }

		return size;
  }

	public boolean isEmpty() {
		if (ranges.length == 0) {
			return true;
    } else {
			return false;
    }
  }

	public boolean contains(int value) {
		if (indexOfRange(value) >= 0) {
			return true;
    } else {
			return false;
    }
  }

	public boolean add(int value) {
		return addRange(new IntegerRange(value, value));
  }

	public boolean addRange(int low, int high) {
		return addRange(new IntegerRange(low, high));
  }

	public boolean remove(int value) {
		int index = indexOfRange(value);
		if (index < 0) {
			return false;
    }

		int rangeCount = ranges.length;
		// A single-value range disappears entirely, and the array shrinks by one.
		if (ranges[index].getMinValue() == ranges[index].getMaxValue()) {
			IntegerRange[] newRanges = new IntegerRange[rangeCount-1];
			System.arraycopy(ranges, 0, newRanges, 0, index);
			System.arraycopy(ranges, index+1, newRanges, index, rangeCount-index-1);
			ranges = newRanges;
    } else if (value == ranges[index].getMinValue()) {
			// Removing an end value narrows the range in place, e.g. removing 3 from [3..7] leaves
			// [4..7].
			ranges[index] = new IntegerRange(value+1, ranges[index].getMaxValue());
    } else if (value == ranges[index].getMaxValue()) {
			ranges[index] = new IntegerRange(ranges[index].getMinValue(), value-1);
    } else {
			// Have to split the range into two separate ranges.
		    IntegerRange[] newRanges = new IntegerRange[rangeCount+1];
			System.arraycopy(ranges, 0, newRanges, 0, index);
			newRanges[index] = new IntegerRange(value+1, ranges[index].getMaxValue());
			newRanges[index+1] = new IntegerRange(ranges[index].getMinValue(), value-1);
			System.arraycopy(ranges, index+1, newRanges, index+2, rangeCount-index-1);
			ranges = newRanges;
    }

		return true;
  }

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object object) {
		if (object instanceof IntSet) {
			IntSet otherSet = (IntSet)object;

			int rangeCount = ranges.length;
			if (rangeCount != otherSet.ranges.length) {
				return false;
      }

			for (int ii = 0; ii < rangeCount; ii++) {
				if ((ranges[ii].getMinValue() != otherSet.ranges[ii].getMinValue()) ||
				    (ranges[ii].getMaxValue() != otherSet.ranges[ii].getMaxValue())) {
					return false;
        }
      }

			return true;
    } else {
	    return false;
    }
  }

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		int rangeCount = ranges.length;
		if (rangeCount == 0) {
			return 0;
    } else {
			// Uses the min of the first stored range and the max of the last. Each is halved so
			// that the sum cannot overflow int.
			return (ranges[0].getMinValue() / 2) + (ranges[rangeCount-1].getMaxValue() / 2);
    }
  }

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append('{');

		for (int ii = 0; ii < ranges.length; ii++) {
			if (ii > 0) {
				buffer.append(", ");
      }
			ranges[ii].printOn(buffer);
		}

		buffer.append('}');
		return buffer.toString();
  }

	/**
	 * Linear scan. Returns -1 when no range holds the value.
	 */
	private int indexOfRange(int value) {
		for (int ii = 0; ii < ranges.length; ii++) {
			if (ranges[ii].contains(value)) {
				return ii;
      }
		}

		return -1;
  }

	private boolean addRange(IntegerRange range) {
		int rangeCount = ranges.length;

		for (int ii = 0; ii < rangeCount; ii++) {
			// relation compares the existing range against the new one. Below -1 means the
			// existing range lies wholly lower with a gap, e.g. existing [1..2] and new [5..6]
			// give 2 - 5 = -3. The new range then goes in front to keep descending order.
			int relation = ranges[ii].compareTo(range);

			if (relation < -1) {
				// The new range is higher than the range at this index so add it here.
				IntegerRange[] newRanges = new IntegerRange[rangeCount+1];
				System.arraycopy(ranges, 0, newRanges, 0, ii);
				newRanges[ii] = range;
				System.arraycopy(ranges, ii, newRanges, ii+1, rangeCount-ii);
				ranges = newRanges;
				return true;
      } else if (relation <= 1) {
				// The new range is contigious or overlaps with the range at this index
				// so we need to merge them together.
				IntegerRange mergedRange = new IntegerRange(Math.min(ranges[ii].getMinValue(), range.getMinValue()), Math.max(ranges[ii].getMaxValue(), range.getMaxValue()));
				// A merge that leaves the existing range unchanged means the new values were
				// already present. The method returns false, and nothing is modified.
				if ((mergedRange.getMinValue() == ranges[ii].getMinValue()) && (mergedRange.getMaxValue() == ranges[ii].getMaxValue())) {
					// The ranges were equivalent.
					return false;
        } else {
					// Absorb any following (lower) ranges that now touch the merged range.
					int next = ii+1;
					// Lower ranges may now touch the widened range. For example, with [10..12],
					// [5..7], adding [8..9] merges to [8..12], then absorbs [5..7] to give
					// [5..12]. Only the min can grow here, because later ranges are lower.
					while (next < rangeCount && ranges[next].compareTo(mergedRange) >= -1) {
						mergedRange = new IntegerRange(Math.min(ranges[next].getMinValue(), mergedRange.getMinValue()), mergedRange.getMaxValue());
						next++;
					}
					if (next > ii+1) {
						// Drops the absorbed slots ii+1 through next-1 and keeps slot ii for the
						// merged range.
						IntegerRange[] newRanges = new IntegerRange[rangeCount-(next-ii-1)];
						System.arraycopy(ranges, 0, newRanges, 0, ii);
						System.arraycopy(ranges, next, newRanges, ii+1, rangeCount-next);
						ranges = newRanges;
					}
					// Perform the replacement of the merged range
					ranges[ii] = mergedRange;
					return true;
        }
      } else {
				// The range at this index is higher.  Try the next one.
			}
    }

		// Add this range to the end since all the other ranges were higher.
		IntegerRange[] newRanges = new IntegerRange[rangeCount+1];
		// No stored range was lower, so the new one becomes the last (lowest) entry.
		System.arraycopy(ranges, 0, newRanges, 0, rangeCount);
		newRanges[rangeCount] = range;
		ranges = newRanges;
		return true;
  }

//----- Inner Classes ------------------------------------------------------

	private static class IntegerRange {

		private int minValue;
		private int maxValue;

		public IntegerRange(int minValue, int maxValue) {
			// Reversed bounds are rejected, so addRange(5, 3) throws.
			if (minValue > maxValue) {
				throw new IllegalArgumentException(new StringBuffer("Invalid range [").append(minValue).append("..").append(maxValue).append("]").toString());
      }
			this.minValue = minValue;
			this.maxValue = maxValue;
    }

		public int getMinValue() {
			return minValue;
    }

		public int getMaxValue() {
			return maxValue;
    }

		public boolean contains(int value) {
			if ((minValue <= value) && (value <= maxValue)) {
				return true;
	    } else {
				return false;
    	}
  	}

		/**
		 * Compares with the given range using the following rules:
		 * <ul>
		 * <li>
		 *   If maxValue < othermin then return diff between maxValue and othermin.
		 * </li>
		 * <li>
		 *   If minValue > othermax then return diff between minValue and othermax.
		 * </li>
		 * <li>
		 *   Else (overlap) return 0.
		 * </li>
		 * </ul>
		 *
		 * <p><b>-1 </b>will be return if this range comes before the given range but is
		 * contigious.</p>
		 *
		 * <p><b>1 </b>will be returned if this range comes after the given range but is
		 * contigious.</p>
		 *
		 * <p>A value <b>below -1 </b>will be returned if this range comes before the other but is
		 * not contigious.</p>
		 *
		 * <p>A value <b>above 1 </b>will be returned if this range comes after the other but is
		 * not contigious.</p>
		 */
		public int compareTo(IntegerRange range) {
			if (maxValue < range.minValue) {
				return maxValue - range.minValue;
      } else if (minValue > range.maxValue) {
				return minValue - range.maxValue;
      } else {
				return 0;
      }
    }

		public String toString() {
			StringBuffer buffer = new StringBuffer();
			buffer.append('[');
			printOn(buffer);
			buffer.append(']');
			return buffer.toString();
    }

		private void printOn(StringBuffer buffer) {
			buffer.append(minValue);
			buffer.append("..");
			buffer.append(maxValue);
    }
  }
}
