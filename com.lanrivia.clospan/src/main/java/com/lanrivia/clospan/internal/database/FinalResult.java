package com.lanrivia.clospan.internal.database;

/**
 * The class for storing sequence pattern information after search process
 * @see Sequence
 */

public class FinalResult implements Comparable
{
    private ClospanSequence sequence;
    private Position[] startPositions;
    private Position[] endPositions;
    
    /**
     * Creates the object for storing sequence pattern information
     * @param sequence {@link ClospanSequence}
     * @param startPositions
     * @param endPositions
     */
    public FinalResult(ClospanSequence sequence, Position[] startPositions, Position[] endPositions) {
        // The arrays are kept by reference, not copied. Index i of startPositions and endPositions
        // describes the same sequence, so both must stay the same length.
        this.startPositions = startPositions;
        this.endPositions = endPositions;
        this.sequence = sequence;
    }
    
    /**
     * @return position
     */
    public Position[] getStartPositions() {
        return startPositions;
    }
    
    /**
     * @return position
     */
    public Position[] getEndPositions() {
        return endPositions;
    }

    /**
     * @return closed sequence pattern
     */
    public ClospanSequence getSequence() {
        return sequence;
    }

    /**
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Object o) {
        // Ordering depends only on the stored pattern's compareTo.
        return sequence.compareTo(((FinalResult) o).getSequence());
    }
}
