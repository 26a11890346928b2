package com.lanrivia.eclipse.analysis.expression.execution.core;

/**
 * Indicates that an expression resulted in an execution error
 * that cannot be remapped to an exception expected by a client.
 * The caller may examine the exception that caused the execution
 * error by calling <code>getBaseException</code>.
 *
 */
public class ExecutionException extends Exception
{
	private boolean internal;
	
    private Throwable baseException;

	/**
	 * Fixed so that serialized instances stay compatible when the class changes.
	 */
	private static final long serialVersionUID = 7292010327846795286L;

    /**
     * Constructs a new <code>ExecutionException</code> instance as
     * an internal exception that wraps the given actual exception.
     *
     * @param     theException The exception that actually occurred
     */
    public ExecutionException(final Throwable theException)
    {
        // No message or cause is passed to the superclass, so getCause returns null and the
        // wrapped exception can be reached only through getBaseException.
        super();
        // This constructor always marks the failure as internal. Use the two-argument form for
        // errors that belong to the executed expression.
        this.internal = true;
        this.baseException = theException;
    }
    
    /**
     * Constructs a new <code>ExecutionException</code> instance that
     * wraps the given actual exception.
     *
     * @param	  internal Whether the given exception was an internal
     * 				exception of the release toolset
     * @param     theException The exception that actually occurred
     */
    public ExecutionException(final boolean internal, final Throwable theException)
    {
        super();
        this.internal = internal;
        this.baseException = theException;
    }
    
    /**
     * Indicates whether the exception that caused this exception
     * occurred as a result of an internal error in the release
     * toolset.
     * 
     * @return True or false according to whether the exception that
     * 		   caused this exception occurred as a result of an internal
     * 		   error in the release toolset
     */
    public boolean isInternal()
    {
    	return internal;
    }

    /**
     * Gets the exception that caused this exception.
     *
     * @return    The base exception of this exception
     */
    public Throwable getBaseException() { return baseException; }
}
