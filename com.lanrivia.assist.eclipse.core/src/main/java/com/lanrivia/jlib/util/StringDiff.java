/*
 * Holds an old string, a new string and the StringDiffEntry ranges that describe how they differ;
 * it keeps the given references and computes nothing itself.
 */
package com.lanrivia.jlib.util;

/**
 * A class for encapsulating the difference between two strings
 */
public class StringDiff {
    private String _oldString;
    private String _newString;
    private StringDiffEntry[] _differences;

    public StringDiff(String oldString, String newString, StringDiffEntry[] differences) {
        _oldString = oldString;
        _newString = newString;
        _differences = differences;
    }

    public String getOldString() {
        return _oldString;
    }

    public String getNewString() {
        return _newString;
    }

    /**
     * Returns the array given to the constructor, so callers share it.
     */
    public StringDiffEntry[] getDifferences() {
        return _differences;
    }
}
