package com.lanrivia.eclipse.analysis.expression.execution.core;

/**
 * An <code>ExecutionResult</code> stores the output of executing
 * an expression.  The following output are defined:
 *
 * <ul>
 * <li> A status indicating whether an expression executed normally,
 *      timed out, or resulted in an internal error</li>
 * <li> A class instance, i.e., one representing a primitive type,
 *      class, array, or null</li>
 * <li> An object instance representing a primitive value, a class
 *      instance, or an array</li>
 * </ul>
 *
 * If an exception was thrown, the following information is
 * available:
 *
 *   <ul>
 *   <li> The class name of the exception that was thrown</li>
 *   <li> The stack trace of the thrown exception</li>
 *   </ul>
 */
public class ExecutionResult {
    /**
     * Starts at STATUS_NORMAL, so a freshly built result reports normal completion until setStatus
     * is called.
     */
    private int status = 0;
    private String sourceCode;
    private Class resultClass;
    private Object resultValue;
    /**
     * Null means no exception was thrown. Otherwise element 0 is the thrown class name and the
     * later elements are its supertypes.
     */
    private String[] exceptionHierarchy;
    private String exceptionMessage;
    private String stackTrace;
    private boolean exceptionExpected;
    
    /**
     * Execution status indicating normal completion.
     */
    public final static int STATUS_NORMAL = 0;
    
    /**
     * Execution status indicating that the execution timed out.
     */
    public final static int STATUS_TIMEOUT = 1;

    /**
     * Execution status indicating that the execution resulted in
     * an internal error.
     */
    public final static int STATUS_INTERNAL_ERROR = 2;
    
    /**
     * Factory method that creates an <code>ExecutionResult</code>
     * instance for a normal termination of an execution.
     *
     * @param resultClass     The class of the result of the execution
     * @param resultValue     The value of the result of the execution
     */
    public static ExecutionResult normalCompletion(Class resultClass, Object resultValue)
    {
        ExecutionResult result = new ExecutionResult();

        result.status = STATUS_NORMAL;
        result.resultClass = resultClass;
        result.resultValue = resultValue;
        // With the hierarchy cleared, getExceptionClassName returns null, which is the check
        // callers use to tell a normal value from a thrown exception.
        result.exceptionHierarchy = null;

        return result;
    }    
    
    /**
     * Gets the execution status.
     *
     * @return    The corresponding status constant of this class
     */
    public int getStatus() { return status; }
    
    /**
     * Sets the status of the execution to that specified.
     * 
     * @param newStatus	The new status of the execution
     * @throws IllegalArgumentException if <code>newStatus</code>
     * 		isn't one of the status defined in this class
     */
    public void setStatus(int newStatus)
    {
        // Only the three STATUS_ constants are accepted; any other int, such as 3 or -1, throws.
        if(!validStatus(newStatus))
        {
            throw new IllegalArgumentException(
                "Invalid status: " + newStatus);
        }
        
        status = newStatus;
    }
    
    /**
     * Indicates whether the execution terminated normally.
     *
     * @return    True if the execution terminated normally
     */
    public boolean completedNormally()
    {
        // A result with STATUS_INTERNAL_ERROR reports false both here and from timedOut.
        if(status == STATUS_NORMAL)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Indicates whether the execution terminated due to a timeout.
     *
     * @return    True if the execution terminated due to a timeout
     */
    public boolean timedOut()
    {
        if(status == STATUS_TIMEOUT)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * These setters do no checking, so the class and the value may disagree or both be null.
     */
    public Class getResultClass() { return resultClass; }
    public void setResultClass(Class newClass) { resultClass = newClass; }
    public Object getResultValue() { return resultValue; }
    public void setResultValue(Object value) { resultValue = value; }

    /**
     * Gets the class name of the exception that was thrown
     * during an evaluation.
     *
     * @return    The corresponding exception class name, or null if
     *            no exception was thrown
     */
    public String getExceptionClassName()
    {
        // A non-null hierarchy must hold at least one element, or reading element 0 throws
        // ArrayIndexOutOfBoundsException.
        if(exceptionHierarchy == null)
        {
            return null;
        }

        return exceptionHierarchy[0];
    }

    /**
     * Gets an array whose first element is the class name of the
     * exception thrown during execution and whose remaining elements
     * are the names of each of the exception's supertypes.
     *
     * @return    The corresponding <code>String</code> array, or null
     *            if no exception was thrown
     */
    public String[] getExceptionHierarchy() { return exceptionHierarchy; }
    /**
     * The array is stored as given, not copied, and no status or class is changed with it.
     */
    public void setExceptionHierarchy(String[] hierarchy) { exceptionHierarchy = hierarchy; }
    
    /**
     * Gets the stack trace of the exception that was thrown
     * during an evaluation.
     *
     * @return    The corresponding stack trace, or null if no exception
     *            was thrown
     */
    public String getStackTrace() { return stackTrace; }
    public void setStackTrace(String stack) { stackTrace = stack; }
    
    /**
     * Gets the exception message from the exception that was thrown
     * during an evaluation.
     *
     * @return    The corresponding exception message, or null if
     *            no exception was thrown
     */
    public String getExceptionMessage() { return exceptionMessage; }
    public void setExceptionMessage(String message) { exceptionMessage = message; }
    
    /**
     * Gets whether an exception was expected.
     *
     * @return    Whether an exception was expected
     */
    public boolean getExceptionExpected() { return exceptionExpected; }
    public void setExceptionExpected(boolean expected) { exceptionExpected = expected; }
    
    /**
     * Gets the source code of the test. This may be the source code of
     * the actual test or a pseudo-test that invoked some expression.
     *
     * @return    The corresponding test case source code
     */
    public String getSourceCode() { return sourceCode; }
    public void setSourceCode(String code) { sourceCode = code; }

    private boolean validStatus(int statusValue)
    {
        if((statusValue == STATUS_NORMAL) ||
            (statusValue == STATUS_TIMEOUT) ||
            (statusValue == STATUS_INTERNAL_ERROR))
        {
            return true;
        }

        return false;
    }
}
