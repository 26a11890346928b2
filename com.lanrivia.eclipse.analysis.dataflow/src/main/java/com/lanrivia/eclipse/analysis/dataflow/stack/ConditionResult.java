package com.lanrivia.eclipse.analysis.dataflow.stack;

import com.lanrivia.eclipse.analysis.dataflow.state.VariableStates;
import com.lanrivia.eclipse.analysis.dataflow.state.VariableStatesPair;
import com.lanrivia.eclipse.analysis.dataflow.values.IncompatibleTypesException;
import com.lanrivia.eclipse.analysis.dataflow.values.ValueSet;
import com.lanrivia.eclipse.analysis.dataflow.variables.Variable;

/**
 * <code>ConditionResult</code> is an attribute of <code>StackEntry</code> which
 * holds a boolean value as the result of a conditional expression.  It also holds
 * information about the execution paths that are possible when the condition
 * is <code>true</code> and <code>false</code>.
 *
 */
public class ConditionResult extends ExpressionResult
{

    /**
     * The conditional states, which hold information about each possible execution
     * path given the conditional result of a conditional expression.
     */
    private VariableStatesPair states;

    /**
     * Constructs a new <code>ConditionalResult</code> with the specified variable,
     * expression value, and states.
     *
     * @param variable the variable associated with this condition result's
     *    underlying expression (possibly <code>null</code>)
     * @param value - the expression's value (non-<code>null</code>)
     * @param states - the conditional states of the result
     */
    public ConditionResult(
            Variable variable,
            ValueSet value,
            VariableStatesPair states)
    {
        // The states are stored as given, without the null check the four-argument constructor
        // gets, so a null pair is possible here; union() treats a null pair as empty.
        super(variable, value);
        this.states = states;
    }

    /**
     * Constructs a new <code>ConditionalResult</code> with the specified variable,
     * expression value, and true and false states.
     *
     * @param variable the variable associated with this condition result's underlying
     *    expression (possibly <code>null</code>)
     * @param value the expression's value (non-<code>null</code>)
     * @param trueStates the conditional (true) states of the result (non-<code>null</code>)
     * @param falseStates the conditional (false) states of the result (non-<code>null</code>)
     */
    public ConditionResult(
            Variable variable,
            ValueSet value,
            VariableStates trueStates,
            VariableStates falseStates)
    {
        super(variable, value);
        // The pair constructor rejects a null true or false states with IllegalArgumentException.
        states = new VariableStatesPair(trueStates, falseStates);
    }

    /*
     * @see ExpressionResult#copyWithValue(ValueSet)
     */
    public ExpressionResult copyWithValue(ValueSet newValue)
    {
        // The copy shares this result's pair instance rather than a copy of it, so setting or
        // locking states through one result is seen by the other.
        return new ConditionResult(getVariable(), newValue, states);
    }

    /**
     * Returns the true and false states of this condition result.
     *
     * @return the true and false states of this condition result
     */
    public VariableStatesPair getStates()
    {
        return states;
    }

    /**
     * Returns the states that are possible when the condition result of the
     * underlying expression is <code>true</code>.
     *
     * @return the true states of this condition result
     */
    public VariableStates getTrueStates()
    {
        return states.getTrueStates();
    }

    /**
     * Returns the states that are possible when the condition result of the
     * underlying expression is <code>false</code>.
     *
     * @return the false states of this condition result
     */
    public VariableStates getFalseStates()
    {
        return states.getFalseStates();
    }

    /*
     * @see ExpressionResult#union(ExpressionResult)
     */
    public ExpressionResult union(ExpressionResult element) throws IncompatibleTypesException
    {
        // Only two condition results merge their states. Uniting with a plain ExpressionResult
        // falls through to the superclass, which yields a plain result and drops the true and
        // false states.
        if (element instanceof ConditionResult)
        {
            Variable variable = getVariable();
            // The variable is kept only when both results hold an equal variable, or both hold
            // none; otherwise the union has no variable.
            return new ConditionResult(
                    equals(variable, element.getVariable()) ? variable : null,
                    getValue().union(element.getValue()),
                    union(states, ((ConditionResult)element).states));
        }
        return super.union(element);
    }

   /**
     * Returns the union of the specified conditional states.  If either of the
     * parameter states is <code>null</code>, then the result is a pair of
     * empty states.
     */
    private VariableStatesPair union(VariableStatesPair state1, VariableStatesPair state2)
    {
        // A missing pair on either side cannot be merged, so the result is empty states rather
        // than the other side's states.
        if (state1 == null || state2 == null)
        {
            return new VariableStatesPair();
        }
        return new VariableStatesPair(
            union(state1.getTrueStates(), state2.getTrueStates()),
            union(state1.getFalseStates(), state2.getFalseStates()));
    }

    /**
     * Returns the union of the specified variable states.  If either of the
     * parameter states is <code>null</code>, then the result is an empty
     * variable states.
     */
    private VariableStates union(VariableStates state1, VariableStates state2)
    {
       // As with pairs, a null side gives empty states instead of keeping the non-null side.
       if (state1 == null || state2 == null)
        {
            return new VariableStates();
        }
        return state1.union(state2);
    }

}
