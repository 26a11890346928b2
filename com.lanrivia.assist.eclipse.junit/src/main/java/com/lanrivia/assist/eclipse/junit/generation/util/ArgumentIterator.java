package com.lanrivia.assist.eclipse.junit.generation.util;

import com.lanrivia.assist.eclipse.junit.model.proposed.ProposedUnitTestFixture;
import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;

/**
 * Provides iteration over the possible combinations of test 
 * fixtures and argument values to be used when testing a method
 * or a constructor.
 *  
 */
public interface ArgumentIterator
{
  /** 
   * Returns true if there are more elements in the iterator.
   * 
   * @return true if there are more elements in the iterator.
   */
  public boolean hasNext();
  
  
  /**
   * Returns a ProposedUnitTestFixture corresponding to the test fixture to
   * be used to test the current set of argument values. 
   * May be null.
   */
  public ProposedUnitTestFixture getFixture();

  
  /**
   * Returns an array of ExecutableExpression corresponding to the test arguments
   * to be used to test the target method or constructor.
   * The length of the array will exactly match the number of arguments required (may be 0).
   */
  public ExecutableExpression[] getArguments();
  

  /**
   * Advances to the next member of the iteration.
   */
  public void advance();
}
