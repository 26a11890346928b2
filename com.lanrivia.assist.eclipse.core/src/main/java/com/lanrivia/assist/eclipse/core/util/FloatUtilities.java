package com.lanrivia.assist.eclipse.core.util;

/**
 * A collection of static helper methods for the Float class.
 */
public class FloatUtilities {

    private FloatUtilities() {
        // Cannot be constructed.
    }

    /**
     * Ordering follows Float.compare: NaN sorts above everything, and -0.0 sorts below 0.0.
     */
    public static int compare(float left, float right) {
        try {
            return Float.compare(left, right);
        } catch (Throwable t) {
            // Fall back to comparing Float objects.
            return new Float(left).compareTo(new Float(right));
        }
    }
}
