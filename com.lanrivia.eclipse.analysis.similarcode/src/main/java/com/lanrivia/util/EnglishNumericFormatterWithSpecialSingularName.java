/*
 * Count-aware wording whose singular form is a complete name that stands alone. For a count of 1,
 * every method returns just that name, with no number and no continuation. Other counts read like
 * a plain singular/plural formatter, e.g. "3" plus the plural.
 */
package com.lanrivia.util;

public class EnglishNumericFormatterWithSpecialSingularName implements NumericFormatter {

    private String singularName;
    private String plural;

    public EnglishNumericFormatterWithSpecialSingularName(String singularName, String plural) {
        this.singularName = singularName;
        this.plural = plural;
    }

    public String formatNumber(int numeral) {
        if (numeral == 1)
            return singularName;
        return String.valueOf(numeral) + " " + formatNoNumber(numeral);
    }

    public String formatNoNumber(int numeral) {
        if (numeral == 1)
            return singularName;
        return plural;
    }

    public String formatNoNumber(int numeral, String continuation) {
        // The continuation is discarded when the count is 1, so (1, "x, y") yields only the
        // singular name.
        if (numeral == 1)
            return singularName;
        return formatNoNumber(numeral) + " " + continuation;
    }
}
