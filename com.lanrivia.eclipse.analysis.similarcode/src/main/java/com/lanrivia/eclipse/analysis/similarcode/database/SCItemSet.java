package com.lanrivia.eclipse.analysis.similarcode.database;

import com.lanrivia.cpminer.database.CPMinerItemSet;
import com.lanrivia.cpminer.database.Warning;
import com.lanrivia.eclipse.analysis.utilities.ArrayUtilities;

import java.util.ArrayList;

/**
 * Item i is described by parallel arrays: hash items[i], token count, identifiers and, when given,
 * start offset and length. Every getter indexes them with the same i, so they must have equal
 * lengths.
 */
public class SCItemSet implements CPMinerItemSet
{
  private int index;
  private int[] countOfTokensInItems;
  private int[] items;
  private String[][] identifiers;
  private int[] starts;
  private int[] lengths;
  private int depth;

  private ArrayList warnings;
  private static final Warning[] EMPTY_WARNINGS = new Warning[0];

  /**
   * This constructor leaves starts and lengths null. toString and the position getters then throw
   * NullPointerException.
   */
  public SCItemSet(
           int index,
           int[] countOfTokensInItems,
           int[] items,
           String[][] identifiers,
           int depth)
  {
    this.index = index;
    this.countOfTokensInItems = countOfTokensInItems;
    this.items = items;
    this.identifiers = identifiers;
    this.depth = depth;
  }
  public SCItemSet(
           int index,
           int[] countOfTokensInItems,
           int[] items,
           String[][] identifiers,
           int depth,
           int[] starts,
           int[] lengths)
  {
    this(index, countOfTokensInItems, items, identifiers, depth);
    this.starts = starts;
    this.lengths = lengths;
  }
  public int getIndex()
  {
    return index;
  }
  /**
   * Gets the total number of tokens in all items in this item set.
   *
   * @return The number of tokens in the item set.
   */
  public int getCountOfTokensInItemSet()
  {
    // E.g. token counts {3, 5, 2} give 10.
    int countOfTokensInItemSet = 0;
    for (int i = 0; i < countOfTokensInItems.length; ++i)
      countOfTokensInItemSet += countOfTokensInItems[i];
    return countOfTokensInItemSet;
  }
  public int[] getCountOfTokensInItems()
  {
    return countOfTokensInItems;
  }
  public int getItemCount()
  {
    return items.length;
  }
  public int getItemHash(int index)
  {
    return items[index];
  }
  public int getItemTokenCount(int index)
  {
    return countOfTokensInItems[index];
  }
  public int getItemStartPosition(int index)
  {
    return starts[index];
  }
  public int getItemLength(int index)
  {
    return lengths[index];
  }
  public String[] getItemIdentifiers(int index)
  {
    return identifiers[index];
  }
  public int[] getItems()
  {
    return items;
  }
  public String[][] getIdentifiers()
  {
    return identifiers;
  }
  public boolean hasWarnings()
  {
    // Only addWarning creates the list, so non-null means at least one warning was added.
    if (warnings != null)
      return true;
    return false;
  }
  public Warning[] getWarnings()
  {
    if (warnings == null)
      return EMPTY_WARNINGS;
    // Returns a new array each time, so changes to it do not reach this item set.
    return (Warning[]) warnings.toArray(new Warning[warnings.size()]);
  }
  public void addWarning(Warning warning)
  {
    if (warnings == null)
      warnings = new ArrayList();
    warnings.add(warning);
  }
  public String toString()
  {
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < items.length; i++)
    {
      if (i > 0)
        buffer.append(" ");
      buffer.append("<<");
      buffer.append(items[i]);
      buffer.append(" (");
      for (int j = 0; j < identifiers[i].length; j++)
      {
        if (j > 0)
          buffer.append(", ");
        buffer.append(identifiers[i][j]);
      }
      buffer.append("{");
      buffer.append(starts[i]);
      buffer.append("}");
      buffer.append(")>>");
    }
    return buffer.toString();
  }

  /**
   * Returns an inclusive subset of this item set.
   * @param startItem The starting item.
   * @param endItem   The ending existing item (inclusive).
   * @return The subset of this item set.
   */
  public SCItemSet subset(int startItem, int endItem)
  {
    if (startItem < 0)
      throw new IllegalArgumentException("startItem < 0");
    if (endItem < startItem)
      throw new IllegalArgumentException("endItem < startItem");
    if (endItem >= items.length)
      throw new IllegalArgumentException("endItem >= items.length");
    // The full range returns this object and keeps its index. Any real subset gets index -1 and
    // starts with no warnings.
    if ((startItem == 0) && (endItem == (items.length - 1)))
      return this;
    // Each bound is endItem + 1 for the inclusive endItem. E.g. subset(1, 2) of four items keeps
    // items 1 and 2.
    return new SCItemSet(
      -1,
      ArrayUtilities.copyOfRange(countOfTokensInItems, startItem, endItem + 1),
      ArrayUtilities.copyOfRange(items, startItem, endItem + 1),
      (String[][]) ArrayUtilities.copyOfRange(identifiers, startItem, endItem + 1),
      depth, // Unaltered
      ArrayUtilities.copyOfRange(starts, startItem, endItem + 1),
      ArrayUtilities.copyOfRange(lengths, startItem, endItem + 1));
  }
  /**
   * Gets the inclusive starting position of the first item in this item set.
   * @return The first start position.
   */
  public int getStartPosition()
  {
    // Throws if starts is null or empty.
    return starts[0];
  }
  /**
   * Gets the exclusive ending position of the last item in this item set.
   * @return The last end position.
   */
  public int getExclusiveEndPosition()
  {
    if (starts.length != lengths.length)
      throw new AssertionError("Numbers of start positions and lengths in SCItemSet must be equals");
    // E.g. last start 120 with length 15 gives 135.
    return starts[starts.length - 1] + lengths[starts.length - 1];
  }
  /**
   * Returns the depth of the rules from which this item set was created.
   * @return The depth of the rules from which this item set was created or
   *         <code>SCSequence.UNKNOWN_DEPTH</code> if the depth is unknown.
   */
  public int getDepth()
  {
    return depth;
  }
}
