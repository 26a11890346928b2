package com.lanrivia.jlib.util;

/**
 * A class for defining named ordinal values
 */

public class Ordinal {
    private final String _name;

    /**
     * Instances can be made only by subclasses or by classes in this package. The name is also
     * what toString returns.
     */
    protected Ordinal(String name) {
        _name = name;
    }

    public final String getName() {
        return _name;
    }

    public String toString() {
        return _name;
    }

}
