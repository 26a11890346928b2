package com.lanrivia.assist.eclipse.pattern.core;

/**
 * A handler for explicit external call outs from Velocity.  This
 * allows external calls to Java at strategy apply time.
 * A template can use the sample call below to explicitly jump
 * to Java code that computes a value.
 * <br>
 * For example:
 * <br>
 * <pre>
 * 
 *   Hello&#36;slot(NAME, "World")
 *   #if (&#36;CallOutHandler.handlesCallOut("com.lanrivia.handler", &#36;slot.NAME))
 *     &#36;CallOutHandler.handleCallOut("com.lanrivia.handler", [&#36;slot.NAME])
 *   #end
 *   
 * </pre>
 * @see com.lanrivia.assist.eclipse.pattern.core.CallOutException
 */

public interface CallOutHandler
{
  /**
   * Called to retrieve the value for a call out.
   * @param   arguments the arguments for this call
   * @return  the value for this call out request
   * @throws  CallOutException if the callout should be handled as an exception
   */
  public Object computeValue(Object[] arguments) throws CallOutException;
}
