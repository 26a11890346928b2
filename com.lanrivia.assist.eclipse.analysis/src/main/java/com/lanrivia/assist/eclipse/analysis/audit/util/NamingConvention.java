/*
 * Checks names against configurable rules, builds conforming names from other names, and stores
 * the rules as text. checkConformanceOf strips the required prefix and suffix, checks the length
 * of what is left, then tests each remaining character against the kinds allowed at its position,
 * stopping at the first failure. createConformingName applies the same position rules but repairs
 * the name instead of rejecting it, by changing case, dropping characters and trimming to the
 * maximum length. encode and decode turn all ten settings into one string and back, and the copy
 * constructor duplicates them.
 */
package com.lanrivia.assist.eclipse.analysis.audit.util;

/**
 * The rules a name must follow: a required prefix and suffix, which kinds of characters may start
 * the name, appear inside it and end it, and its minimum and maximum length. Kinds of characters
 * are sets of the flags upper case letter (1), lower case letter (2), digit (4), underscore (8)
 * and dollar sign (16). The prefix and suffix are not part of the checked characters.
 */
public class NamingConvention
{
    /**
     * Each kind is its own bit, so a set of kinds is the OR of its flags: UPPER_CASE_LETTER |
     * DIGIT is 5.
     */
    public static final int UPPER_CASE_LETTER = 1;
    public static final int LOWER_CASE_LETTER = 2;
    public static final int DIGIT = 4;
    public static final int UNDERSCORE = 8;
    public static final int DOLLAR_SIGN = 16;

    private String requiredPrefix = "";
    private String requiredSuffix = "";
    /**
     * By default a letter must come first and letters or digits may follow, and both length limits
     * are switched off.
     */
    private int allowedInitialCharacter = UPPER_CASE_LETTER | LOWER_CASE_LETTER;
    private int allowedInternalCharacters = UPPER_CASE_LETTER | LOWER_CASE_LETTER | DIGIT;
    /**
     * When true, the last character is checked against allowedInternalCharacters and
     * allowedFinalCharacter is ignored.
     */
    private boolean finalSameAsInternal = false;
    private int allowedFinalCharacter = UPPER_CASE_LETTER | LOWER_CASE_LETTER | DIGIT;
    /**
     * The minimum and maximum lengths apply only to the text between the prefix and suffix, and
     * each applies only while its check flag is set.
     */
    private boolean checkMinimumLength = false;
    private int minimumLength = 1;
    private boolean checkMaximumLength = false;
    private int maximumLength = 40;

    /**
     * The outcome of checking a name against a convention.
     */
    public static class ConformanceResult
    {
        /**
         * Null means the name conforms. Otherwise it holds a phrase that reads after the name,
         * such as "is longer than 40 characters".
         */
        private final String failureReason;

        ConformanceResult(String failureReason)
        {
            this.failureReason = failureReason;
        }

        public boolean isConformant()
        {
            return failureReason == null;
        }

        /**
         * Return why the name does not conform, or <code>null</code> if it does.
         */
        public String getFailureReason()
        {
            return failureReason;
        }
    }

    public NamingConvention()
    {
        super();
    }

    /**
     * Copies all ten settings, so setter calls on the copy do not change the original, and setter
     * calls on the original do not change the copy.
     */
    public NamingConvention(NamingConvention convention)
    {
        requiredPrefix = convention.requiredPrefix;
        requiredSuffix = convention.requiredSuffix;
        allowedInitialCharacter = convention.allowedInitialCharacter;
        allowedInternalCharacters = convention.allowedInternalCharacters;
        finalSameAsInternal = convention.finalSameAsInternal;
        allowedFinalCharacter = convention.allowedFinalCharacter;
        checkMinimumLength = convention.checkMinimumLength;
        minimumLength = convention.minimumLength;
        checkMaximumLength = convention.checkMaximumLength;
        maximumLength = convention.maximumLength;
    }

    /**
     * Answer whether the set of allowed kinds of characters includes all of the given kinds.
     */
    public static boolean allowsCharacters(int allowed, int kinds)
    {
        // True only when every bit of kinds is also in allowed. With allowed 3, kinds 1 gives
        // true, while kinds 5 gives 1 != 5 and so false; kinds 0 always gives true.
        return (allowed & kinds) == kinds;
    }

    /**
     * Return the kind flag of a character, or 0 for a character of no known kind.
     */
    private static int kindOf(char character)
    {
        // The letter and digit tests use Character, so non-ASCII letters and digits count as well;
        // any other character, such as '-', gets 0.
        if (Character.isUpperCase(character)) return UPPER_CASE_LETTER;
        if (Character.isLowerCase(character)) return LOWER_CASE_LETTER;
        if (Character.isDigit(character)) return DIGIT;
        if (character == '_') return UNDERSCORE;
        if (character == '$') return DOLLAR_SIGN;
        return 0;
    }

    private static boolean allows(int allowed, char character)
    {
        int kind = kindOf(character);
        // A character of kind 0 is refused by every set, even a set holding all five flags.
        return kind != 0 && (allowed & kind) != 0;
    }

    private int getEffectiveFinalCharacter()
    {
        return finalSameAsInternal ? allowedInternalCharacters : allowedFinalCharacter;
    }

    public ConformanceResult checkConformanceOf(String name)
    {
        // The name must not be null. The prefix is tested first, so a name missing both prefix and
        // suffix reports only the prefix.
        if (!name.startsWith(requiredPrefix))
        {
            return new ConformanceResult("does not start with \"" + requiredPrefix + "\"");
        }
        // The length test catches a prefix and suffix that overlap. With prefix "ab" and suffix
        // "ba", "aba" passes both startsWith and endsWith but is shorter than 4, so it is reported
        // as not ending with the suffix.
        if (!name.endsWith(requiredSuffix) || name.length() < requiredPrefix.length() + requiredSuffix.length())
        {
            return new ConformanceResult("does not end with \"" + requiredSuffix + "\"");
        }
        String body = name.substring(requiredPrefix.length(), name.length() - requiredSuffix.length());
        // Length is checked before the characters, so a name that is both too long and holds a bad
        // character reports its length.
        if (checkMinimumLength && body.length() < minimumLength)
        {
            return new ConformanceResult("is shorter than " + minimumLength + " characters");
        }
        if (checkMaximumLength && body.length() > maximumLength)
        {
            return new ConformanceResult("is longer than " + maximumLength + " characters");
        }
        // An empty body skips the loop and conforms unless a minimum length is checked. A
        // one-character body is tested only against the initial set, because the first branch wins
        // when i is 0.
        int length = body.length();
        for (int i = 0; i < length; i++)
        {
            char character = body.charAt(i);
            if (i == 0)
            {
                if (!allows(allowedInitialCharacter, character))
                {
                    return new ConformanceResult("starts with an invalid character '" + character + "'");
                }
            }
            else if (i == length - 1)
            {
                if (!allows(getEffectiveFinalCharacter(), character))
                {
                    return new ConformanceResult("ends with an invalid character '" + character + "'");
                }
            }
            else if (!allows(allowedInternalCharacters, character))
            {
                // Characters other than the first and last are tested against the internal set.
                return new ConformanceResult("contains an invalid character '" + character + "'");
            }
        }
        return new ConformanceResult(null);
    }

    /**
     * Return a name close to the given one that conforms to this convention: the prefix and suffix
     * are added, characters that are not allowed where they stand are changed to the other case or
     * dropped, and the name is cut to the maximum length.
     */
    public String createConformingName(String name)
    {
        // The name must not be null. An existing prefix or suffix is stripped so that it is not
        // doubled when both are added at the end; with prefix "m_", "m_count" gives the body
        // "count".
        String body = name;
        if (requiredPrefix.length() > 0 && body.startsWith(requiredPrefix))
        {
            body = body.substring(requiredPrefix.length());
        }
        if (requiredSuffix.length() > 0 && body.endsWith(requiredSuffix))
        {
            body = body.substring(0, body.length() - requiredSuffix.length());
        }
        StringBuffer buffer = new StringBuffer(body.length());
        for (int i = 0; i < body.length(); i++)
        {
            boolean last = i == body.length() - 1;
            // The initial set applies to whichever character would become first in the buffer, so
            // after dropped leading characters the next one is tested as initial. With the
            // defaults, "_9x" drops '_' and '9' and keeps "x". The last flag counts positions in
            // the body, so when the final body character is dropped, the character kept before it
            // was checked only against the internal set.
            int allowed = buffer.length() == 0 ? allowedInitialCharacter
                : (last ? getEffectiveFinalCharacter() : allowedInternalCharacters);
            char character = body.charAt(i);
            // Each character is tried as it is, then in upper case, then in lower case, and is
            // dropped if none of these fits. If only UPPER_CASE_LETTER may come first, "value"
            // becomes "Value".
            if (allows(allowed, character))
            {
                buffer.append(character);
            }
            else if (allows(allowed, Character.toUpperCase(character)))
            {
                buffer.append(Character.toUpperCase(character));
            }
            else if (allows(allowed, Character.toLowerCase(character)))
            {
                buffer.append(Character.toLowerCase(character));
            }
        }
        // Trimming happens after filtering, so the limit counts only the characters that were
        // kept.
        if (checkMaximumLength && buffer.length() > maximumLength)
        {
            buffer.setLength(maximumLength);
            int allowedFinal = getEffectiveFinalCharacter();
            // Walks back from the cut until the last character fits the final set, changing its
            // case or removing it, but always leaves at least one character. If underscores may
            // appear inside but not at the end, with a maximum of 5, "read_all" is cut to "read_",
            // then the '_' is removed, giving "read".
            while (buffer.length() > 1)
            {
                int index = buffer.length() - 1;
                char character = buffer.charAt(index);
                if (allows(allowedFinal, character))
                {
                    break;
                }
                if (allows(allowedFinal, Character.toUpperCase(character)))
                {
                    buffer.setCharAt(index, Character.toUpperCase(character));
                    break;
                }
                if (allows(allowedFinal, Character.toLowerCase(character)))
                {
                    buffer.setCharAt(index, Character.toLowerCase(character));
                    break;
                }
                buffer.setLength(index);
            }
        }
        // The prefix and suffix are always added, whether or not the input had them.
        return requiredPrefix + buffer.toString() + requiredSuffix;
    }

    /**
     * Return the text from which <code>decode</code> rebuilds this convention.
     */
    public String encode()
    {
        // Each affix is written as its length, a colon and its text, so an affix may hold colons,
        // commas or digits. The eight settings follow as comma-separated values. With prefix "m_",
        // no suffix and the default settings, the result is "2:m_0:3,7,false,7,false,1,false,40".
        return requiredPrefix.length() + ":" + requiredPrefix + requiredSuffix.length() + ":" + requiredSuffix
            + allowedInitialCharacter + "," + allowedInternalCharacters + "," + finalSameAsInternal + ","
            + allowedFinalCharacter + "," + checkMinimumLength + "," + minimumLength + ","
            + checkMaximumLength + "," + maximumLength;
    }

    /**
     * Return the convention encoded in the text by <code>encode</code>.
     */
    public static NamingConvention decode(String text)
    {
        NamingConvention convention = new NamingConvention();
        // Reads the length before each colon and then takes exactly that many characters, so
        // separators inside an affix do not affect parsing. Text without both colons or with fewer
        // than eight fields throws a runtime exception from parsing or indexing.
        int colon = text.indexOf(':');
        int length = Integer.parseInt(text.substring(0, colon));
        convention.requiredPrefix = text.substring(colon + 1, colon + 1 + length);
        text = text.substring(colon + 1 + length);
        colon = text.indexOf(':');
        length = Integer.parseInt(text.substring(0, colon));
        convention.requiredSuffix = text.substring(colon + 1, colon + 1 + length);
        String[] fields = text.substring(colon + 1 + length).split(",");
        convention.allowedInitialCharacter = Integer.parseInt(fields[0]);
        convention.allowedInternalCharacters = Integer.parseInt(fields[1]);
        // Boolean.valueOf gives true only for "true" in any letter case; any other text gives
        // false.
        convention.finalSameAsInternal = Boolean.valueOf(fields[2]).booleanValue();
        convention.allowedFinalCharacter = Integer.parseInt(fields[3]);
        convention.checkMinimumLength = Boolean.valueOf(fields[4]).booleanValue();
        convention.minimumLength = Integer.parseInt(fields[5]);
        convention.checkMaximumLength = Boolean.valueOf(fields[6]).booleanValue();
        convention.maximumLength = Integer.parseInt(fields[7]);
        return convention;
    }

    public String getRequiredPrefix() { return requiredPrefix; }
    /**
     * Null is stored as "", so the startsWith, endsWith and length calls in the checks never see
     * null.
     */
    public void setRequiredPrefix(String prefix) { requiredPrefix = prefix == null ? "" : prefix; }
    public String getRequiredSuffix() { return requiredSuffix; }
    public void setRequiredSuffix(String suffix) { requiredSuffix = suffix == null ? "" : suffix; }
    public int getAllowedInitialCharacter() { return allowedInitialCharacter; }
    public void setAllowedInitialCharacter(int kinds) { allowedInitialCharacter = kinds; }
    public int getAllowedInternalCharacters() { return allowedInternalCharacters; }
    public void setAllowedInternalCharacters(int kinds) { allowedInternalCharacters = kinds; }
    public boolean getFinalSameAsInternal() { return finalSameAsInternal; }
    public void setFinalSameAsInternal(boolean same) { finalSameAsInternal = same; }
    public int getAllowedFinalCharacter() { return allowedFinalCharacter; }
    public void setAllowedFinalCharacter(int kinds) { allowedFinalCharacter = kinds; }
    public boolean getCheckMinimumLength() { return checkMinimumLength; }
    public void setCheckMinimumLength(boolean check) { checkMinimumLength = check; }
    public int getMinimumLength() { return minimumLength; }
    /**
     * Stored with no range check; a length takes effect only while its check flag is set.
     */
    public void setMinimumLength(int length) { minimumLength = length; }
    public boolean getCheckMaximumLength() { return checkMaximumLength; }
    public void setCheckMaximumLength(boolean check) { checkMaximumLength = check; }
    public int getMaximumLength() { return maximumLength; }
    public void setMaximumLength(int length) { maximumLength = length; }
}
