/*
 * Plain English singular/plural wording: a count of exactly 1 picks the singular word, and every
 * other count, including 0 and negatives, picks the plural.
 */
package com.lanrivia.util;

public class EnglishNumericFormatter implements NumericFormatter {

    private String singular;
    private String plural;

    public EnglishNumericFormatter(String singular, String plural) {
        this.singular = singular;
        this.plural = plural;
    }

    public String formatNumber(int numeral) {
        // Example: with "file" and "files", formatNumber(3) gives "3 files" and formatNumber(1)
        // gives "1 file".
        return String.valueOf(numeral) + " " + formatNoNumber(numeral);
    }

    public String formatNoNumber(int numeral) {
        if (numeral == 1)
            return singular;
        return plural;
    }

    public String formatNoNumber(int numeral, String continuation) {
        return formatNoNumber(numeral) + " " + continuation;
    }
}
