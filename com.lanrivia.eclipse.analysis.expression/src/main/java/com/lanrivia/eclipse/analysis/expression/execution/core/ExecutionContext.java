package com.lanrivia.eclipse.analysis.expression.execution.core;

import com.lanrivia.eclipse.analysis.expression.model.VariableAccessExpression;

/**
 * Defines the services that must be provided by the environment
 * in which instances of <code>ExecutableExpression</code> may be
 * executed.
 *
 */
public interface ExecutionContext
{
    /**
     * Gets the <code>Class</code> instance for a class whose fully
     * qualified name is <code>className</code>.
     *
     * @param     className The fully qualified name of the class
     *            to retrieve
     * @return    The corresponding <code>Class</code> instance
     * @throws    <code>ClassNotFoundException</code> if the named
     *            class cannot be found
     */
    public abstract Class getClass(String className)
            throws ClassNotFoundException;
    
    /**
     * Retrieves an object instance that represents the current
     * instance.
     * 
     * @return The object instance
     * @throws ExecutionException if the current instance cannot
     * 		   be retrieved
     */
    public abstract ExecutionResult getThis() throws ExecutionException;

    /**
     * Retrieves the value associated with the variable referenced
     * by theExpression in the current context.
     *
     * @param     theExpression The <code>VariableAccessExpression</code>
     *            that represents the variable whose value is to be
     *            returned
     * @return    The value associated with the given variable
     * @throws    <code>ExecutionException</code> if theExpression
     *            references a variable that isn't defined by the current
     *            context
     */
    public abstract ExecutionResult getVariable(
            VariableAccessExpression theExpression)
            throws ExecutionException;

    /**
     * Associates the given value with the variable referenced by
     * theExpression in the current context.
     *
     * @param theExpression The <code>VariableAccessExpression</code>
     *        that represents the variable whose value is to be set
     * @param theValue The value to associate with theExpression
     */
    public abstract void setVariable(
            VariableAccessExpression theExpression,
            ExecutionResult theValue);
}
