/*
 * Count-aware wording: a count with its title, the title alone, or the title followed by a
 * continuation.
 */
package com.lanrivia.util;

public interface NumericFormatter {

    String formatNumber(int numeral);
    String formatNoNumber(int numeral);
    String formatNoNumber(int numeral, String substring);
}
