package com.lanrivia.eclipse.analysis.dataflow.stack;

import com.lanrivia.eclipse.analysis.dataflow.values.IncompatibleTypesException;
import com.lanrivia.eclipse.analysis.dataflow.values.ValueSet;
import com.lanrivia.eclipse.analysis.dataflow.variables.Variable;

/**
 * <code>ExpressionResult</code> is an attribute of <code>StackEntry</code>.
 * It contains results that are found after an expression has
 * been evaluated (i.e. a <code>StackEntry</code> has been popped).
 *
 */
public class ExpressionResult
{

    /**
     * The variable associated with the underlying expression, or <code>null</code>,
     * if no such variable exists.
     */
    private Variable variable;

    /**
     * The value set of the underlying expression.  This must be provided to
     *   a result object.
     */
    private ValueSet value;

    /**
     * Constructs a new <code>ExpressionResult</code> using the specified variable
     * and expression value.
     *
     * @param variable the variable associated with this expression result
     * @param value the non-<code>null</code> value of this expression result
     */
    public ExpressionResult(Variable variable, ValueSet value)
    {
        // Rejecting null here is what lets getValue(), union() and copyWithValue() callers use the
        // value without checks.
        if (value == null)
        {
            throw new IllegalArgumentException("value cannot be null");
        }
        this.variable = variable;
        this.value = value;
    }

    /**
     * Locks this expression result to prevent further changes by locking
     * its value set.
     */
    public void lock()
    {
        if (value != null)
        {
            value.lock();
        }
    }

    /**
     * Returns this expression result's associated variable; <code>null</code>
     * indicates that there is no such variable.
     *
     * @return The expression result's associated variable, or <code>null</code>
     *   if there is no such variable.
     */
    public Variable getVariable()
    {
        return variable;
    }

    /**
     * Returns this expression result's value.
     *
     * @return the result's non-<code>null</code> value.
     */
    public ValueSet getValue()
    {
        return value;
    }

    /**
     * Copies this expression result, but allows for a new value set.
     *
     * @param newValue the new value to use for the copy of this expression result
     *
     * @return the new expression result with the new value
     */
    public ExpressionResult copyWithValue(ValueSet newValue)
    {
        return new ExpressionResult(variable, newValue);
    }

    /*
     * @see Object#equals(Object)
     */
    public boolean equals(Object object)
    {
        if (!(object instanceof ExpressionResult))
        {
            return false;
        }
        ExpressionResult element = (ExpressionResult) object;
        // Both the variable (null matching null) and the value set must be equal. The runtime
        // class is not compared, so a ConditionResult can equal a plain ExpressionResult.
        return equals(variable, element.variable) && equals(value, element.value);
    }

    /*
     * @see Object#hashCode()
     */
    public int hashCode()
    {
        // Uses the same two fields that equals() compares, so equal results hash alike. For
        // example, variable hash 2 and value hash 3 give 64 + 24 = 88; a null field adds 0.
        return (variable == null ? 0 : variable.hashCode() << 5) +
               (value == null ? 0 : value.hashCode() << 3);
    }

    /*
     * @see Object#toString()
     */
    public String toString()
    {
        // Prints as "(variable, value)"; a missing variable prints as "null".
        return new StringBuffer("(").append(variable).
            append(", ").append(value).append(")").toString();
    }

    /**
     * Returns the union of this stack element and specified element.  The
     *   variable of the new element will the the variable that this
     *   element and parameter both have in common, or <code>null</code>
     *   otherwise.  The value of the new element will be the value
     *   resulting from the union of this element's and the parameter's
     *   values.
     *
     * @param element the element to union this one with
     *
     * @return the union of this element with the specified element
     *
     * @throws IncompatibleTypesException thrown only if the value of the
     *    parameter and the value of this element cannot be unioned
     */
    public ExpressionResult union(ExpressionResult element) throws IncompatibleTypesException
    {
        // An IncompatibleTypesException from the value union propagates, so no partial result is
        // built.
        return new ExpressionResult(
                equals(variable, element.variable) ?
                    variable : null,
                value.union(element.value));
    }

    /**
     * Returns whether the two objects are equal, or both objects are
     * <code>null</code>.
     */
    protected boolean equals(Object object1, Object object2)
    {
        // Null-tolerant equality: two nulls are equal, one null is not, and otherwise the first
        // object's equals() decides.
        if (object1 == null)
        {
            return object2 == null;
        }
        if (object2 == null)
        {
            return false;
        }
        return object1.equals(object2);
    }

}
