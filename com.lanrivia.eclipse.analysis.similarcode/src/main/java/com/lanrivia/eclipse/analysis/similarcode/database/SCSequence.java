package com.lanrivia.eclipse.analysis.similarcode.database;

import com.lanrivia.clospan.database.ItemSet;
import com.lanrivia.clospan.database.Sequence;
import com.lanrivia.cpminer.database.CPMinerItemSet;
import com.lanrivia.cpminer.database.CPMinerSequence;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResourceInfo;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCMatchResourcePresentation;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCSequencePresentation;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.IMatchedRegion;
import com.lanrivia.eclipse.analysis.similarcode.source.SequenceSource;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;

/**
 * A sequence contains the list of item sets for a sequence.
 */
public class SCSequence extends CPMinerSequence implements IAdaptable, IMatchedRegion
{
  private static final long serialVersionUID = 9150152483873880471L;

  private SequenceSource sequenceSource;
  private SCSequence parent;
  /**
   * Smallest depth of the item sets, or UNKNOWN_DEPTH when there are none.
   */
  private int depth;

  private SCItemSet[] itemSets;
  private int groupIndex;

  public static final int UNKNOWN_DEPTH = -1;

  /**
   * Creates a new sequence with no parent sequence.
   * @param sequenceSource The source of the sequence.
   * @param itemSets       The item sets of the sequence.
   * @param groupIndex     The group index of the sequence.
   */
  public SCSequence(SequenceSource sequenceSource, SCItemSet[] itemSets, int groupIndex)
  {
    this(sequenceSource, null, itemSets, groupIndex);
  }
  /**
   * Creates a new sequence with the given parent sequence.
   */
  private SCSequence(SequenceSource sequenceSource, SCSequence parent, SCItemSet[] itemSets, int groupIndex)
  {
    this.sequenceSource = sequenceSource;
    this.parent = parent;
    this.itemSets = itemSets;
    this.groupIndex = groupIndex;
    // Determine the depth of the sequence
    if (itemSets.length > 0)
    {
      // E.g. depths 3, 1, 2 give 1. Since UNKNOWN_DEPTH is -1, one unknown item set makes the
      // whole sequence unknown.
      depth = itemSets[0].getDepth();
      for (int i = 1; i < itemSets.length; ++i)
      {
        int newDepth = itemSets[i].getDepth();
        if (depth > newDepth)
          depth = newDepth;
      }
    }
    else
      depth = UNKNOWN_DEPTH;
    // Ensure that there are no null item sets passed in the array
    for (int i = 0; i < itemSets.length; ++i)
    {
      if (itemSets[i] == null)
        throw new IllegalArgumentException();
    }
  }
  public SequenceSource getSequenceSource()
  {
    return sequenceSource;
  }
  /**
   * Gets the parent sequence of this sequence.
   * @return The parent sequence of this sequence.
   */
  public Sequence getParent()
  {
    return parent;
  }
  public int getDepth()
  {
    return depth;
  }
  /**
   * Gets the total number of tokens in all item sets in this sequence.
   * @return The number of tokens in the sequence.
   */
  public int getCountOfTokensInSequence()
  {
    int countOfTokensInSequence = 0;
    for (int i = 0; i < itemSets.length; i++)
      countOfTokensInSequence += itemSets[i].getCountOfTokensInItemSet();
    return countOfTokensInSequence;
  }
  public CPMinerItemSet[] getCPMinerItemSets()
  {
    return itemSets;
  }
  /**
   * Any sequence that is not an SCSequence is treated as overlapping (0).
   */
  public int compare(CPMinerSequence sequence)
  {
    if (sequence instanceof SCSequence)
      return compareSequence((SCSequence) sequence);
    else
      return 0;
  }
  public String toString()
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append("[");
    for (int i = 0; i < itemSets.length; i++)
    {
      if (i > 0)
        buffer.append(" ");
      buffer.append(itemSets[i]);
    }
    buffer.append("]");
    return buffer.toString();
  }

  /**
   * Returns a sub sequence of this sequence.  It returns a {@link SCSequence}
   * whose parent is this sequence.
   * @param startItemSet The first item set of the sub sequence (inclusive).
   * @param startItem    The first item in the first item set (inclusive).
   * @param endItemSet   The last item set of the sub sequence (inclusive).
   * @param endItem      The last item in the last item set (inclusive).
   * @return The sub sequence of the sequence.
   */
  public Sequence subsequence(int startItemSet, int startItem, int endItemSet, int endItem)
  {
    if (startItemSet < 0)
      throw new IllegalArgumentException("startItemSet < 0 : " + startItemSet);
    if (endItemSet < startItemSet)
      throw new IllegalArgumentException("endItemSet < startItemSet : " + endItemSet + " < " + startItemSet);
    if (endItemSet >= itemSets.length)
      throw new IllegalArgumentException("endItemSet >= itemSets.length : " + endItemSet + " >= " + itemSets.length);
    if (startItem < 0)
      throw new IllegalArgumentException("startItem < 0 : " + startItem);
    if (startItem >= itemSets[startItemSet].getItems().length)
      throw new IllegalArgumentException("startItem >= itemSets[startItemSet].getItems().length : " + startItem + " >= " + itemSets[startItemSet].getItems().length);
    if (endItem < 0)
      throw new IllegalArgumentException("endItem < 0 : " + endItem);
    if (endItem >= itemSets[endItemSet].getItems().length)
      throw new IllegalArgumentException("endItem >= itemSets[endItemSet].getItems().length : " + endItem + " >= " + itemSets[endItemSet].getItems().length);
    if ((startItemSet == endItemSet) && (startItem > endItem))
      throw new IllegalArgumentException("startItemSet == endItemSet && startItem > endItem : " + startItemSet + " == " + endItemSet + " && " + startItem + " > " + endItem);
    int setCount = endItemSet - startItemSet + 1;
    // Start and end fall in the same item set, so one subset of it is enough.
    if (setCount == 1)
      return new SCSequence(sequenceSource, this, new SCItemSet[] { itemSets[startItemSet].subset(startItem, endItem) }, groupIndex);
    // Expected case
    else
    {
      SCItemSet[] sets = new SCItemSet[setCount];
      // The first set runs from startItem to its own last item, and the last set from item 0 to
      // endItem.
      sets[0] = itemSets[startItemSet].subset(startItem, itemSets[startItemSet].getItemCount() - 1);
      // Middle sets are shared, not copied. E.g. item sets 2..5 give setCount 4, and 3 and 4 are
      // copied here.
      System.arraycopy(itemSets, startItemSet + 1, sets, 1, setCount - 2);
      sets[setCount - 1] = itemSets[endItemSet].subset(0, endItem);
      return new SCSequence(sequenceSource, this, sets, groupIndex);
    }
  }
  /**
   * This method is appropriate for merging two SCSequences.
   * @param sequence The sequence to append to this sequence.
   * @return A single sequence containing the item sets of both sequences.
   * @throws IllegalArgumentException If the passed sequence is not an
   *                                  {@link SCSequence}.
   */
  public CPMinerSequence mergeWith(CPMinerSequence sequence)
    throws IllegalArgumentException
  {
    if (sequence instanceof SCSequence)
      return mergeWithSequence((SCSequence) sequence);
    else
      throw new IllegalArgumentException();
  }
  /**
   * Orders by item set index ranges. It is negative if this ends before the other starts, positive
   * if it starts after the other ends, and 0 if they overlap or either is empty. E.g. this 2..4
   * against 7..9 gives 4 - 7 = -3.
   */
  private int compareSequence(SCSequence sequence)
  {
    if ((itemSets.length == 0) || (sequence.itemSets.length == 0))
      return 0;
    // Get the starting and ending positions for this sequence and the sequence
    // to compare.
    int thisFirst = itemSets[0].getIndex();
    int thisLast = itemSets[itemSets.length - 1].getIndex();
    int otherFirst = sequence.itemSets[0].getIndex();
    int otherLast = sequence.itemSets[sequence.itemSets.length - 1].getIndex();
    if (thisLast < otherFirst)
      return thisLast - otherFirst;
    else if (otherLast < thisFirst)
      return thisFirst - otherLast;
    else
      return 0;
  }
  private boolean canBeMergedWithSequence(SCSequence sequence)
  {
    if ((sequenceSource == sequence.sequenceSource) &&
        (itemSets[itemSets.length - 1].getIndex() + 1 == sequence.itemSets[0].getIndex()))
      return true;
    return false;
  }
  /**
   * The result has no parent. It keeps this sequence's source but takes the appended sequence's
   * group index.
   */
  private CPMinerSequence mergeWithSequence(SCSequence sequence)
    throws IllegalArgumentException
  {
    int firstCount = itemSets.length;
    int secondCount = sequence.itemSets.length;
    int total = firstCount + secondCount;
    SCItemSet[] newItems = new SCItemSet[total];
    System.arraycopy(itemSets, 0, newItems, 0, firstCount);
    System.arraycopy(sequence.itemSets, 0, newItems, firstCount, secondCount);
    return new SCSequence(sequenceSource, newItems, sequence.getGroupIndex());
  }
  /**
   * Gets the inclusive starting position of the first item set in the
   * sequence.
   * @return The first start position.
   */
  public int getStartPosition()
  {
    // Throws ArrayIndexOutOfBoundsException when there are no item sets.
    return itemSets[0].getStartPosition();
  }
  /**
   * Gets the exclusive ending position of the last item set in the sequence.
   * @return The last end position.
   */
  public int getExclusiveEndPosition()
  {
    return itemSets[itemSets.length - 1].getExclusiveEndPosition();
  }
  /**
   * Gets the length of the sequence from the start position of the first item
   * set to the exclusive end position of the last item set.
   * @return The end position minus the start position.
   */
  public int getLength()
  {
    // E.g. start 100 and exclusive end 160 give 60.
    return getExclusiveEndPosition() - getStartPosition();
  }
  /**
   * Gets the group index of the sequence.
   * @return The group index of the sequence.
   */
  public int getGroupIndex()
  {
    return groupIndex;
  }
  public Object getAdapter(Class adapter)
  {
    // Class objects are looked up by name once and kept in static fields. A failed lookup is
    // rethrown as NoClassDefFoundError.
    if (iFileClass == null)
      try
      {
        iFileClass = Class.forName("org.eclipse.core.resources.IFile");
      }
      catch (ClassNotFoundException e)
      {
        throw new NoClassDefFoundError(e.getMessage());
      }
    // Only IFile and IResource are answered, both with the source's resource. Any other type gets
    // null.
    if (adapter != iFileClass)
    {
      if (iResourceClass == null)
        try
        {
          iResourceClass = Class.forName("org.eclipse.core.resources.IResource");
        }
        catch (ClassNotFoundException e)
        {
          throw new NoClassDefFoundError(e.getMessage());
        }
      if (adapter != iResourceClass)
        return null;
    }
    return getSequenceSource().getResource();
  }

  /**
   * Indicates whether or not this the sequence has warnings.
   * @return <code>true</code> if this sequence contains warnings,
   *         <code>false</code> otherwise.
   */
  public boolean hasWarnings()
  {
    ItemSet[] itemSets = getItemSets();
    for (int i = 0; i < itemSets.length; ++i)
    {
      // Going through Object lets the cast compile. At run time each entry must be an SCItemSet,
      // or a ClassCastException follows.
      SCItemSet set = (SCItemSet) (Object) itemSets[i];
      if (set.getWarnings().length > 0)
        return true;
    }
    return false;
  }
  /**
   * -1 means not yet computed. A snippet whose hash is -1, or a sequence without an IFile adapter,
   * is recomputed on every call.
   */
  int hashCode = -1;
  static Class iFileClass;
  static Class iResourceClass;
  // Hash of the sequence's code snippet with all whitespace removed, computed once
  public int getUnicalityCode()
  {
    if (hashCode == -1)
    {
      if (iFileClass == null)
        try
        {
          iFileClass = Class.forName("org.eclipse.core.resources.IFile");
        }
        catch (ClassNotFoundException e)
        {
          throw new NoClassDefFoundError(e.getMessage());
        }
      // The cast needs the source's resource to be an IFile.
      IFile adapter = (IFile) getAdapter(iFileClass);
      if (adapter != null)
      {
        // The presentation objects are built only to obtain the code snippet text.
        SCSequencePresentation scResourcePresentation =
          new SCSequencePresentation(
            new SCMatchResourcePresentation(
              null,
              new SimilarCodeResourceInfo(adapter, null, null)),
            this);
        String codeSnippet = scResourcePresentation.getCodeSnippet();
        StringBuffer bld = new StringBuffer();
        for (int i = 0; i < codeSnippet.length(); ++i)
        {
          // Dropping whitespace gives copies that differ only in layout the same code, e.g. "a =
          // b;" and "a=b;".
          if (!Character.isWhitespace(codeSnippet.charAt(i)))
            bld.append(codeSnippet.charAt(i));
        }
        hashCode = bld.toString().hashCode();
      }
    }
    // Still -1 when no IFile adapter is available.
    return hashCode;
  }
}
