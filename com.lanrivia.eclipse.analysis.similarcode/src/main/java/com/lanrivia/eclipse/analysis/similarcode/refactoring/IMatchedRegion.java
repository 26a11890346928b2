/*
 * Describes a character range by start offset, length and exclusive end offset.
 */
package com.lanrivia.eclipse.analysis.similarcode.refactoring;

public interface IMatchedRegion {
    int getStartPosition();
    int getExclusiveEndPosition();
    int getLength();
}
