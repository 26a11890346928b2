package com.lanrivia.eclipse.analysis.dataflow.state;

/**
 * <code>VariableStatesManager</code> manages the current and prior variable
 * states.  This class is used only when finding the variable states within
 * a single block (i.e. <code>IfStatement</code>, <code>ForStatement</code>,
 * or a block of code within <code>Block</code>).  By maintaining a current
 * and a prior variable states, we can take the difference between the two
 * to know what assignments have been made to the states during this block.
 *
 */
public class VariableStatesManager
{

    /**
     * The previous variable states.
     */
    private VariableStates previousStates;

    /**
     * The current variable states, a working copy derived from the previous
     * states.
     */
    private VariableStates currentStates;

    /**
     * The current states start as a separate copy, so assignments made during the block leave the
     * initial states untouched as the previous states to compare against.
     */
    public VariableStatesManager(VariableStates initialStates)
    {
        previousStates = initialStates;
        currentStates = new VariableStates(initialStates);
    }

    /**
     * Returns the current variable states.
     */
    public VariableStates getCurrentStates()
    {
        return currentStates;
    }

    /**
     * Sets the current states of this manager.  This is usually used to set the
     * current states to an entirely new state set.
     *
     * @param states
     */
    public void setCurrentStates(VariableStates states)
    {
        // Both states are replaced; the earlier previous states are dropped, not merged.
        previousStates = states;
        currentStates = new VariableStates(states);
    }

    /**
     * Finalizes the current variable states.  If the current states were
     * modified, they become the previous states and a fresh copy of them
     * becomes the current states.
     *
     * @return the previous (finalized) variable states
     */
    public VariableStates finalizeCurrentStates()
    {
        // Unmodified current states stay as the working copy, and the same previous object is
        // returned again.
        if (currentStates.isModified())
        {
            previousStates = currentStates;
            // A fresh copy is taken so that later changes do not alter the states just returned.
            currentStates = new VariableStates(currentStates);
        }
        return previousStates;
    }

}
