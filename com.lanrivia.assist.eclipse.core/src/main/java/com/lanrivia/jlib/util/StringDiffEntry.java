/*
 * Value object for one changed region, given as start and end offsets into the old and new
 * strings. Two entries are equal only when all four offsets match, and hashCode mixes exactly
 * those four fields.
 */
package com.lanrivia.jlib.util;

/**
 * A class for encapsulating a differnce between two strings
 */
public class StringDiffEntry {
    private int _oldStart;
    private int _oldEnd;
    private int _newStart;
    private int _newEnd;

    public StringDiffEntry(int oldStart, int oldEnd, int newStart, int newEnd) {
        _oldStart = oldStart;
        _oldEnd = oldEnd;
        _newStart = newStart;
        _newEnd = newEnd;
    }

    public int getOldStart() {
        return _oldStart;
    }

    public int getOldEnd() {
        return _oldEnd;
    }

    public int getNewStart() {
        return _newStart;
    }

    public int getNewEnd() {
        return _newEnd;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        else if (!(obj instanceof StringDiffEntry))
            return false;
        else {
            StringDiffEntry diffEntry= (StringDiffEntry) obj;
            if (diffEntry._oldStart == _oldStart &&
                diffEntry._oldEnd   == _oldEnd   &&
                diffEntry._newStart == _newStart &&
                diffEntry._newEnd   == _newEnd
               )
            {
                return true;
            } else {
                return false;
            }
        }
    }

    public int hashCode() {
        // Each field is shifted by a different amount before the XOR so equal values in different
        // fields do not cancel; e.g. oldStart 1, oldEnd 2, newStart 1, newEnd 2 gives 512 ^ 16 ^
        // 64 ^ 2 = 594.
        return (_oldStart << 9) ^
               (_newStart << 6) ^
               (_oldEnd   << 3) ^
                _newEnd;
    }
}
