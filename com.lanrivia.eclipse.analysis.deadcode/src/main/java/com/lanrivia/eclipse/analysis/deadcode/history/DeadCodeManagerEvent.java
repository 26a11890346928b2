package com.lanrivia.eclipse.analysis.deadcode.history;

import com.lanrivia.eclipse.analysis.deadcode.DeadCodeResultSet;

/**
 * <code>DeadCodeManagerEvent</code> holds events that are passed to the
 * {@link DeadCodeResultsListener}.
 * 
 * 
 */
public class DeadCodeManagerEvent {
    /** Reference to an empty array of {@link DeadCodeResultSet}s. */
    private static final DeadCodeResultSet[] EMPTY_RESULT_SETS = new DeadCodeResultSet[0];
    
    /** Reference to the result sets. */
    private DeadCodeResultSet[] resultSets;
    
    /**
     * Creates a new <code>DeadCodeManagerEvent</code> representing an empty
     * event.
     */
    public DeadCodeManagerEvent() {
        // All empty events share one static zero-length array. For them getResultSets() returns
        // that array, never null, and contains() always returns false.
        this(EMPTY_RESULT_SETS);
    }
    
    /**
     * Constructs a prototypical event.
     * 
     * @param resultSets
     *            Constructs a new <code>DeadCodeManagerEvent</code> with the
     *            given result sets.
     */
    public DeadCodeManagerEvent(final DeadCodeResultSet[] resultSets) {
        // The array is stored as given, not copied. It must not be null, since contains() reads
        // its length.
        this.resultSets = resultSets;
    }
    
    /**
     * Returns the result sets associated with the receiver.
     * 
     * @return A reference to the result sets.
     */
    public DeadCodeResultSet[] getResultSets() {
        return resultSets;
    }
    
    /**
     * Determine if the given result set is part of the set of results
     * retrieved through {@link #getResultSets()}.
     * 
     * @param resultSet
     *            The result set to check
     * @return true if this event contains the given result set
     */
    public boolean contains(final DeadCodeResultSet resultSet) {
        if (resultSet == null) {
            return false;
        }
        
        for (int i = 0; i < resultSets.length; i++) {
            // Matching uses equals, not identity, so every element of the array must be non-null.
            if (resultSets[i].equals(resultSet)) {
                return true;
            }
        }
        return false;
    }
}
