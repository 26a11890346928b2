package com.lanrivia.assist.eclipse.core.util;

/**
 * A collection of static helper methods for the Double class.
 */
public class DoubleUtilities {

    private DoubleUtilities() {
        // Cannot be constructed.
    }

    /**
     * Ordering follows Double.compare: NaN sorts above everything, and -0.0 sorts below 0.0.
     */
    public static int compare(double left, double right) {
        try {
            return Double.compare(left, right);
        } catch (Throwable t) {
            // Fall back to comparing Double objects.
            return new Double(left).compareTo(new Double(right));
        }
    }
}
