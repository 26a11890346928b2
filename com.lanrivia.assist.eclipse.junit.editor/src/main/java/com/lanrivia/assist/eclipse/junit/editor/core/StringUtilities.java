package com.lanrivia.assist.eclipse.junit.editor.core;

/**
 * Defines utilities for dealing with String instances.
 * 
 */
public class StringUtilities {

    /**
     * Determines if the specified text is enclosed in string quotations (").
     * 
     * @param text text to inspect
     * @return true if text is enclosed in string quotations, else false
     */
    public static boolean hasEnclosingQuotations(final String text) {

        // At least two characters are needed, so a lone quote is not enclosed. A closing quote
        // preceded by a backslash is treated as escaped, e.g. "a\" gives false.
        if (text.length() >= 2 && text.charAt(0) == '"'
            && text.charAt(text.length() - 1) == '"'
            && text.charAt(text.length() - 2) != '\\') {

            return true;
        }

        return false;
    }

    /**
     * Inserts enclosing quotations (") around the specified text.
     * 
     * @param text text to insert quotes around
     * @return string quoted string
     */
    public static String insertEnlosingQuotations(String text) {

        // Empty text gives "", and a single quote character gives "\"".
        if (text.length() == 0) {
            return "\"\"";
        } else if (text.length() == 1) {
            if (text.equals("\"")) {
                return "\"\\\"\"";
            } else {
                return "\"" + text + "\"";
            }
        }

        boolean lastCharIsSlash = false;

        for (int i = 0; i < text.length(); i++) {
            if (!lastCharIsSlash) {
                if (text.charAt(i) == '\"') {
                    // After the insertion, index i points at the new backslash. The next pass sees
                    // the quote with lastCharIsSlash set and does not escape it again, e.g. a"b
                    // gives "a\"b".
                    text = text.substring(0, i) + "\\"
                        + text.substring(i, text.length());
                    lastCharIsSlash = true;
                } else if (text.charAt(i) == '\\') {
                    // A quote directly after an existing backslash is left as it is, e.g. a\"b
                    // gives "a\"b".
                    lastCharIsSlash = true;
                } else {
                    lastCharIsSlash = false;
                }
            } else {
                if (text.charAt(i) == '\\') {
                    lastCharIsSlash = true;
                } else {
                    lastCharIsSlash = false;
                }
            }
        }

        return "\"" + text + "\"";
    }

    /**
     * Determines if the specified string contains only white space characters.
     * 
     * @see java.lang.Character#isWhitespace
     * 
     * @param text text to inspect
     * @return true if the specified text contains only white space characters,
     *         otherwise false
     */
    public static boolean onlyWhiteSpace(final String text) {
        // Empty text returns true.
        for (int i = 0; i < text.length(); ++i) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

}
