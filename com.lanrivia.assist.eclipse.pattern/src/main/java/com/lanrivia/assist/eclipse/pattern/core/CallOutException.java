package com.lanrivia.assist.eclipse.pattern.core;

/**
 * A class representing an exceptional situation that can occur when handling
 * a call out from Velocity.
 * @see com.lanrivia.assist.eclipse.pattern.core.CallOutHandler
 */

public class CallOutException extends Exception
{
  /**
   * CallOutException constructor comment.
   */
  public CallOutException()
  {
    super();
  }
  
  /**
   * CallOutException constructor comment.
   * @param s java.lang.String
   */
  public CallOutException(String s)
  {
    // The message is stored as the exception message and can be read through getMessage().
    super(s);
  }
}
