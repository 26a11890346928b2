package com.lanrivia.assist.eclipse.analysis.metrics.collector;

import com.lanrivia.assist.eclipse.analysis.engine.data.DataFactory;
import com.lanrivia.assist.eclipse.analysis.engine.data.DataObject;
import com.lanrivia.assist.eclipse.analysis.engine.data.ScopedDataHolder;
import com.lanrivia.assist.eclipse.analysis.util.TokenTable;

import java.util.HashSet;

/**
 * Contains information about the size of the code as measured by Halstead program
 * volume, program length, program difficulty, and program effort.
 * <p>
 * Unless otherwise noted, the methods in this class are not thread-safe. This class is
 * designed to have exactly one writer thread adding data to it. All reader threads must
 * be synchronized. Data may be corrupted if any thread other than a single writer thread
 * or many reader threads attempt to modify the contents of this class.
 * </p>
 *
 */
public class HalsteadData extends DataObject {

  protected int numberOfOperators;
  protected int numberOfUniqueOperators;
  protected int numberOfOperands;
  protected int numberOfUniqueOperands;
  
  protected TokenTable tokenTable;
  /**
   * Token sets let a merge count distinct tokens across children instead of summing them.
   * flushCachedData sets them to null, after which the cached numberOfUnique* fields are used
   * instead.
   */
  protected HashSet uniqueOperators = new HashSet();
  protected HashSet uniqueOperands = new HashSet();

  public static final DataFactory FACTORY = new DataFactory() {

      public DataObject fromData(ScopedDataHolder holder, DataObject[] dataObjects) {
        // The token table is taken from the first object, so the array must not be empty. Every
        // input must still hold its token sets, because they are read below.
        HalsteadData newData = new HalsteadData(holder, ((HalsteadData)dataObjects[0]).tokenTable);
        for (int i = 0; i < dataObjects.length; ++i) {
          HalsteadData oldData = (HalsteadData)dataObjects[i];
          newData.numberOfOperators += oldData.numberOfOperators;
          newData.numberOfOperands += oldData.numberOfOperands;
          newData.uniqueOperators.addAll(oldData.uniqueOperators);
          newData.uniqueOperands.addAll(oldData.uniqueOperands);
        }
        // Unique counts come from the set union. For example, children with operators {+, =} and
        // {+, call} give 3 unique operators, not 4.
        newData.numberOfUniqueOperators = newData.uniqueOperators.size();
        newData.numberOfUniqueOperands = newData.uniqueOperands.size();
        return newData;
      }
    };

  public HalsteadData(ScopedDataHolder holder, TokenTable tokenTable) {
    super(holder);
    this.tokenTable = tokenTable;
  }
  
  public boolean isWhollyDerived() {
    return false;
  }
  
  public int getNumberOfOperators() {
    return numberOfOperators;
  }
  
  public void incrementNumberOfOperators() {
    ++numberOfOperators;
  }
  
  public int getNumberOfUniqueOperators() {
    if (uniqueOperators == null) {
      return numberOfUniqueOperators;
    }
    return uniqueOperators.size();
  }
  
  public int getNumberOfOperands() {
    return numberOfOperands;
  }

  public void incrementNumberOfOperands() {
    ++numberOfOperands;
  }

  public int getNumberOfUniqueOperands() {
    if (uniqueOperands == null) {
      return numberOfUniqueOperands;
    }
    return uniqueOperands.size();
  }

  public double getDifficulty() {
    int uniqueOperands = getNumberOfUniqueOperands();
    // With no operands the difficulty is 0, which avoids a division by zero.
    if (uniqueOperands == 0) {
      return 0;
    }
    // Example: 4 unique operators, 10 operands and 5 unique operands give (4 / 2) * (10 / 5) =
    // 4.0.
    return (getNumberOfUniqueOperators() / 2.0) * ((double)getNumberOfOperands() / (double)uniqueOperands);
  }
  
  public double getEffort() {
    return getDifficulty() * getProgramVolume();
  }

  public int getProgramLength() {
    return getNumberOfOperators() + getNumberOfOperands();
  }
  
  public int getProgramVocabulary() {
    return getNumberOfUniqueOperators() + getNumberOfUniqueOperands();
  }
  
  public double getProgramVolume() {
    // Length times log base 2 of the vocabulary. Example: length 20 and vocabulary 8 give 20 * 3 =
    // 60. With an empty vocabulary the length is also 0, and 0 times negative infinity is NaN.
    return getProgramLength() * (Math.log(getProgramVocabulary()) / Math.log(2));
  }

  public void recordOperator(String operator) {
    // Needs the token table and sets, so this must not be called after flushCachedData.
    uniqueOperators.add(tokenTable.getToken(operator));
    incrementNumberOfOperators();
  }

  public void recordOperand(String operand) {
    uniqueOperands.add(tokenTable.getToken(operand));
    incrementNumberOfOperands();
  }

  /* (non-Javadoc)
   * @see com.lanrivia.assist.eclipse.analysis.engine.data.DataObject#getFactory()
   */
  public DataFactory getFactory() {
    return FACTORY;
  }

  /**
   * Caches the unique operator and operand counts and releases the token sets.
   */
  public void flushCachedData() {
    if (uniqueOperators != null) {
      // The unique counts are cached before the sets are released, so the getters keep returning
      // the same values afterwards.
      numberOfUniqueOperators = uniqueOperators.size();
    }
    if (uniqueOperands != null) {
      numberOfUniqueOperands = uniqueOperands.size();
    }
    tokenTable = null;
    uniqueOperators = null;
    uniqueOperands = null;
  }
  
}
