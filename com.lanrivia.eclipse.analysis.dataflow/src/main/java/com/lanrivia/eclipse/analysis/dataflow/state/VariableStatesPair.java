package com.lanrivia.eclipse.analysis.dataflow.state;

/**
 * <code>VariableStatesPair</code> represents an ordered pair of states, one set
 * for the condition states assumed <code>true</code>, and one set for the
 * condition states assumed <code>false</code>.
 *
 */
public class VariableStatesPair
{

    /**
     * The variable states for the <code>true</code> assumption of the conditional
     * expression.
     */
    private VariableStates trueStates;

    /**
     * The variable states for the <code>false</code> assumption of the conditional
     * expression.
     */
    private VariableStates falseStates;

    /**
     * Constructs a <code>VariableStatesPair</code> with empty <code>true</code> and
     * <code>false</code> variable states.
     */
    public VariableStatesPair()
    {
        // Each side gets its own empty VariableStates instance, so changes to one side never show
        // in the other.
        this(new VariableStates(), new VariableStates());
    }

    /**
     * Constructs a <code>VariableStatesPair</code> with the specified <code>true</code>
     * and <code>false</code> variable states.
     *
     * @param trueStates the <code>true</code> states
     * @param falseStates the <code>false</code> states
     */
    public VariableStatesPair(VariableStates trueStates, VariableStates falseStates)
    {
        // Null is rejected only here; the setters store whatever they are given.
        if (trueStates == null)
        {
            throw new IllegalArgumentException("trueStates cannot be null");
        }
        if (falseStates == null)
        {
            throw new IllegalArgumentException("falseStates cannot be null");
        }
        this.trueStates = trueStates;
        this.falseStates = falseStates;
    }

    /**
     * Locks this pair of variable states, so that neither the <code>true</code>
     * nor <code>false</code> states can be changed.
     */
    public void lock()
    {
        // Each side is locked separately, and a null side is skipped.
        if (trueStates != null)
        {
            trueStates.lock();
        }
        if (falseStates != null)
        {
            falseStates.lock();
        }
    }

    /**
     * Returns whether the variable states within this pair are empty.  This
     * only returns <code>true</code> if and only if both the
     * <code>true</code> and <code>false</code> states are empty.
     *
     * @return whether this pair is empty
     */
    public boolean isEmpty()
    {
        // A pair holding states on only one side is not empty.
        if (trueStates.isEmpty() && falseStates.isEmpty())
        {
            return true;
        }
        return false;
    }

    /**
     * Returns the <code>true</code> states of this pair.
     */
    public VariableStates getTrueStates()
    {
        return trueStates;
    }

    /**
     * Sets the <code>true</code> states of this pair to the specified state.
     *
     * @param state
     */
    public void setTrueStates(VariableStates state)
    {
        // The given object is stored without a copy, so later changes to it are seen through this
        // pair.
        this.trueStates = state;
    }

    /**
     * Returns the <code>false</code> states of this pair.
     */
    public VariableStates getFalseStates()
    {
        return falseStates;
    }

    /**
     * Sets the <code>false</code> states of this pair to the specified state.
     *
     * @param context
     */
    public void setFalseStates(VariableStates context)
    {
        this.falseStates = context;
    }

    /*
     * @see Object#toString()
     */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("true ");
        trueStates.printOn(buffer);
        // Each side is printed on its own line, prefixed with its assumption, using the platform
        // line separator.
        buffer.append(System.getProperty("line.separator") + "false ");
        falseStates.printOn(buffer);
        return buffer.toString();
    }

}
