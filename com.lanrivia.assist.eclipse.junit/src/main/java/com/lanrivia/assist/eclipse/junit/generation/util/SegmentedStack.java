/*
 * A stack of stacks: operands are pushed, peeked and popped only in the innermost segment, and
 * closing that segment discards whatever it still holds at once. segments and valueCounts are
 * parallel arrays indexed by segment depth, and segmentCount marks how many slots are live. Each
 * segment array is a buffer whose first valueCounts entries are its operands, with the top last.
 * Both the segment table and each buffer grow by a fixed increment when full. Every operation
 * other than openSegment, isEmpty and toString throws IllegalStateException when no segment is
 * open.
 */
package com.lanrivia.assist.eclipse.junit.generation.util;

/**
 * A data structure representing a segmented stack of operands.
 *
 * The stack can contain any number of segments. Within the innermost segment, an
 * unbounded number of operands can be pushed and popped. A single segment can be closed,
 * causing it to be removed from the stack, along with all unused operands remaining
 * in it.
 **/

public class SegmentedStack {
  protected Object[][] segments = new Object[INITIAL_SEGMENT_COUNT][];
  protected int[] valueCounts = new int[INITIAL_SEGMENT_COUNT];
  protected int segmentCount = 0;

  protected static final int INITIAL_SEGMENT_COUNT = 20;
  protected static final int SEGMENT_COUNT_INCREMENT = 10;
  protected static final int INITIAL_SEGMENT_SIZE = 20;
  protected static final int SEGMENT_SIZE_INCREMENT = 10;

  /**
   * Initializes a new instance of the SegmentedStack class.
   **/
  public SegmentedStack() {
  }

  /**
   * Opens a new segment.
   *
   **/
  public void openSegment() {
    int count;

    // When all slots are in use, both parallel arrays grow together by SEGMENT_COUNT_INCREMENT, so
    // 20 open segments become room for 30; only live slots are copied.
    if (segmentCount == segments.length) {
      count = segmentCount + SegmentedStack.SEGMENT_COUNT_INCREMENT;

      Object[][] segmentsTmp = new Object[count][];
      System.arraycopy(segments, 0, segmentsTmp, 0, segmentCount);
      int[] valueCountsTmp = new int[count];
      System.arraycopy(valueCounts, 0, valueCountsTmp, 0, segmentCount);
      segments = segmentsTmp;
      valueCounts = valueCountsTmp;
    }
    segments[segmentCount] = new Object[SegmentedStack.INITIAL_SEGMENT_SIZE];
    // The reset is needed because closeSegment leaves the old count in this slot.
    valueCounts[segmentCount] = 0;
    ++segmentCount;
  }

  /**
   * Closes the innermost open segment, discarding all remaining values in it.
   **/
  public void closeSegment() {
    if (segmentCount == 0)
      throw new IllegalStateException("Cannot close segment: no active segment");

    --segmentCount;
    // Dropping the buffer releases its leftover operands. The count slot is left as it is and is
    // reset on the next open.
    segments[segmentCount] = null;
  }

  public void push(Object value) {
    int segmentIndex;
    Object[] segment;
    int valueCount;

    if (segmentCount == 0)
      throw new IllegalStateException("Cannot push: no active segment");

    segmentIndex = segmentCount - 1;
    segment = segments[segmentIndex];
    valueCount = valueCounts[segmentIndex];
    // A full buffer of 20 is replaced by one of 30, with the operands kept in order.
    if (valueCount == segment.length) {
      int count = valueCount + SegmentedStack.SEGMENT_SIZE_INCREMENT;
      Object[] grownSegment = new Object[count];
      System.arraycopy(segment, 0, grownSegment, 0, valueCount);
      segments[segmentIndex] = grownSegment;
      segment = grownSegment;
    }
    segment[valueCount] = value;
    valueCounts[segmentIndex] = valueCount + 1;
  }

  /**
   * Only the innermost segment counts, so values waiting in outer segments do not make the stack
   * non-empty.
   */
  public boolean isEmpty() {
    int segmentIndex;

    if (segmentCount == 0)
      return true;

    segmentIndex = segmentCount - 1;
    if (valueCounts[segmentIndex] == 0)
      return true;

    return false;
  }

  public Object peek() {
    int segmentIndex;
    Object[] segment;
    int valueCount;

    if (segmentCount == 0)
      throw new IllegalStateException("Cannot peek: no active segment");

    segmentIndex = segmentCount - 1;
    segment = segments[segmentIndex];
    valueCount = valueCounts[segmentIndex];
    if (valueCount == 0)
      throw new IllegalStateException("Cannot peek: segment is empty");

    return segment[valueCount - 1];
  }

  public Object pop() {
    int segmentIndex;
    Object[] segment;
    int valueCount;
    Object value;

    if (segmentCount == 0)
      throw new IllegalStateException("Cannot pop: no active segment");

    segmentIndex = segmentCount - 1;
    segment = segments[segmentIndex];
    valueCount = valueCounts[segmentIndex];
    if (valueCount == 0)
      throw new IllegalStateException("Cannot pop: segment is empty");

    valueCounts[segmentIndex]--;

    value = segment[valueCount - 1];
    // Clearing the slot drops the stack's reference to the popped value.
    segment[valueCount - 1] = null;

    return value;
  }

  /**
   * Pops the given number of values from the innermost segment, returned in push order.
   **/
  public Object[] pop(int valueCount) {
    int segmentIndex;
    int i;
    Object[] segment;
    int elementCount;
    Object[] values;
    int firstIndex;

    if (segmentCount == 0)
      throw new IllegalStateException("Cannot pop: no active segment");

    segmentIndex = segmentCount - 1;
    segment = segments[segmentIndex];
    elementCount = valueCounts[segmentIndex];

    if (elementCount < valueCount)
      throw new IllegalStateException(
        new StringBuffer("Cannot pop ").append(valueCount).append(" elements: segment only contains ").append(
          elementCount).append(" elements").toString());

    values = new Object[valueCount];
    // With 5 operands and valueCount 2, firstIndex is 3. The result is segment[3] then segment[4],
    // in push order, and 3 operands remain.
    firstIndex = elementCount - valueCount;
    for (i = 0; i < valueCount; i++) {
      values[i] = segment[i + firstIndex];
      segment[i + firstIndex] = null;
    }

    valueCounts[segmentIndex] = firstIndex;

    return values;
  }

  /**
   * Pops as many values as the given array holds into it, in push order.
   **/
  public Object[] pop(Object[] values) {
    // The caller's array is filled and returned, and its length sets how many values are popped,
    // so an empty array pops nothing.
    int valueCount = values.length;
    int segmentIndex;
    int i;
    Object[] segment;
    int elementCount;
    int firstIndex;

    if (segmentCount == 0)
      throw new IllegalStateException("Cannot pop: no active segment");

    segmentIndex = segmentCount - 1;
    segment = segments[segmentIndex];
    elementCount = valueCounts[segmentIndex];

    if (elementCount < valueCount)
      throw new IllegalStateException(
        new StringBuffer("Cannot pop ").append(valueCount).append(" elements: segment only contains ").append(
          elementCount).append(" elements").toString());

    firstIndex = elementCount - valueCount;
    for (i = 0; i < valueCount; i++) {
      values[i] = segment[i + firstIndex];
      segment[i + firstIndex] = null;
    }

    valueCounts[segmentIndex] = firstIndex;

    return values;
  }

  /**
   * Prints one bracketed list per open segment, outermost first, separated by newlines, for
   * example [a, b] on one line and [c] on the next.
   */
  public String toString() {
    StringBuffer buffer;
    int segmentIndex;
    Object[] segment;
    int valueCount;
    int i;

    buffer = new StringBuffer();
    for (segmentIndex = 0; segmentIndex < segmentCount; segmentIndex++) {
      segment = segments[segmentIndex];
      valueCount = valueCounts[segmentIndex];

      if (segmentIndex > 0)
        buffer.append('\n');
      buffer.append('[');
      for (i = 0; i < valueCount; i++) {
        if (i > 0) {
          buffer.append(", ");
        }
        buffer.append(segment[i]);
      }
      buffer.append(']');
    }
    return buffer.toString();
  }
}
