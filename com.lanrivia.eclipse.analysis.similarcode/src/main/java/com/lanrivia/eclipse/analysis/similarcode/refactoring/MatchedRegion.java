/*
 * Stores an offset and a length and derives the exclusive end as their sum.
 */
package com.lanrivia.eclipse.analysis.similarcode.refactoring;

public class MatchedRegion implements IMatchedRegion {
    int offset, len;

    public MatchedRegion(int offset, int len) {
        this.offset = offset;
        this.len = len;
    }

    public int getStartPosition() {
        return offset;
    }

    public int getLength() {
        return len;
    }
    
    public int getExclusiveEndPosition() {
        return offset+len;
    }

    /**
     * Prints the offset, then the length in brackets: offset 5 with length 3 gives 5[3].
     */
    public String toString() {
        return new StringBuffer().append(getStartPosition()).append("[").append(
                getLength()).append("]").toString();
    }
}
