package com.lanrivia.clospan.internal.database;

/**
 * The class for storing information about item position in all sequences
 */

public class ItemLocation
{
    private int value;
    private Position[] positions;
    private boolean extension;
    private int support;
    private int sequencesIdSum;
    
    private int nextPosition;
    
    /**
     * @return number of sequences with this item
     */
    public int getSupport() {
        return support;
    }
    
    /**
     * @return true if it's an itemset extension, false - if it's a sequence extension of source subsequence
     */
    public boolean getExtention() {
        return extension;
    }
    
    /**
     * @param sequenceId the sequnce id
     * @return location in sequence
     */
    public Position getPosition(int sequenceId) {
        // Binary search over the filled slots only. It needs positions added in ascending sequence
        // id order and returns null when nothing was added or the id is absent.
        if (nextPosition == 0) {
            return null;
        }
        int rightMark = nextPosition-1;
        int leftMark = 0;
        while (leftMark<=rightMark) {
            int markPosition = (leftMark+rightMark)/2;
            int markId = positions[markPosition].getSequenceId();
            if (sequenceId<markId) {
                rightMark = markPosition-1;
            } else {
                if (sequenceId>markId) {
                    leftMark = markPosition+1;
                } else {
                    return positions[markPosition];
                }
            }
        }
        return null;
    }

    /**
     * @return sum of ids of sequences with this item
     */
    public int getSequencesIdSum() {
        return sequencesIdSum;
    }

    /**
     * @return item
     */
    public int getValue() {
        return value;
    }

    /**
     * @return positions
     */
    public Position[] getPositions() {
        return positions;
    }
    
    
    /**
     * Creates the object for storing  information about item position in all sequences
     * @param value the item
     * @param support the item support
     * @param extension the item extension
     */
    public ItemLocation(int value, int support, boolean extension) {
        // The array holds exactly support entries, so addPosition may be called at most support
        // times before it overruns.
        positions = new Position[support];
        this.value = value;
        this.support = support;
        this.extension = extension;
    }
    
    /**
     * Adds location in single sequence to set of locations
     * @param sequenceId number of sequence
     * @param pos item position in sequence (coordinate in sequence)
     */
    public void addPosition(int sequenceId, Position pos) {
        // The running sum is used as a bucket key for lattice nodes and results. Example: ids 2, 5
        // and 9 give 16.
        sequencesIdSum+=sequenceId;
        positions[nextPosition] = pos;
        nextPosition++;
    }
}
