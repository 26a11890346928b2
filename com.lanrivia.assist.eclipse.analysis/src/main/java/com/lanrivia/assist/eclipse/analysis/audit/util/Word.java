package com.lanrivia.assist.eclipse.analysis.audit.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A letter run inside a source string, kept as an offset and a length rather than as a copy.
 */
public class Word {
    private String source;
    private int startIndex;
    private int length;

    public Word(String source, int startIndex, int length)
    {
        this.source = source;
        this.startIndex = startIndex;
        this.length = length;
    }

    public static List parseComment(String comment)
    {
        // Words in comments are split the same way as identifiers
        return parseIdentifier(comment);
    }

    /**
     * "getHTMLText" yields "get" and "Text". A word ends at any character that is not lowercase,
     * and one-letter runs, such as the H, T, M and L of an acronym, are dropped. Digits and
     * underscores also separate words.
     */
    public static List parseIdentifier(String identifier)
    {
        ArrayList words = new ArrayList();
        int start = 0;
        int length = identifier.length();

        // skip non-letter characters
        while(start < length && !Character.isLetter(identifier.charAt(start))) start++;

        // if there aren't any letter characters then there isn't anything to do
        if (start >= length) return words;

        // We are starting to pull some word out
        int end = start + 1;
        while (end < length) {
            // if the end character is not a lowercase character then add the current word
            if (Character.isLowerCase(identifier.charAt(end))) end++;
            else {
                if (end - start > 1) words.add(new Word(identifier, start, end - start));
                // the uppercase character becomes the first character of the next word
                start = end;
                // skip non-letter characters
                while(start < length && !Character.isLetter(identifier.charAt(start))) start++;
                // If the skip reaches the end, end - start is 1 below, so nothing more is added.
                end = start + 1;
            }
        }
        if (end - start > 1) words.add(new Word(identifier, start, end - start));

        return words;
    }

    public int getStartIndex()
    {
        return startIndex;
    }

    public int getLength()
    {
        return length;
    }

    public String getName()
    {
        return source.substring(startIndex, startIndex + length);
    }
}
