/*
 * Helpers to shorten dotted package names, to write a count followed by a word, and to join
 * strings. Shortening works one level at a time. Names that share the same first segment are
 * collected, and the rest of each name is shortened by a recursive call. The first segment is cut
 * to one letter only when every name in the current call shares it. Any exception during
 * shortening is logged, and the input names are returned unchanged.
 */
package com.lanrivia.util;

import com.lanrivia.eclipse.analysis.similarcode.SimilarCodeAnalyzer;

import java.util.ArrayList;
import java.util.List;

public class NameUtils {

    /**
     * The recursion for inner levels also goes through this wrapper, so a failure at an inner
     * level only makes that level fall back, and the outer levels are still shortened.
     */
    public static String[] produceShortenedPackageNames(String[] longNames) {
        // Falls back to the unshortened names if shortening fails.
        String[] result;
        try {
            result = produceShortenedPackageNamesUnsafe(longNames);
        } catch (Exception npe) {
            SimilarCodeAnalyzer
                    .log(npe, "Error producing shortened package names for " +
                            JoinStrategy.NATURAL_JOIN.join(longNames));
            result = longNames;
        }
        return result;
    }

    public static String[] produceShortenedPackageNamesUnsafe(String[] longNames) {
        String[] shortNames = new String[longNames.length];
        String[][] splitNames = new String[longNames.length][];

        for (int i = 0; i < longNames.length; i++) {
            // A limit of 2 splits only at the first dot: "a.b.c" becomes ["a", "b.c"], and a name
            // without a dot gives a one-element array.
            splitNames[i] = longNames[i].split("\\.", 2);
        }

        List names = new ArrayList();
        List nextLevelNames = new ArrayList();
        // Positions in longNames of the names that share the current first segment; indexes[0] is
        // the name that opened the group.
        int[] indexes = new int[longNames.length];
        for (int i = 0; i < longNames.length; i++) {
            // Null marks a name already handled as part of an earlier group.
            if (splitNames[i] == null) {
                continue;
            }

            String currentLevel = splitNames[i][0];
            names.clear();
            names.add(currentLevel);
            indexes[0] = i;
            int nextPos = 1;

            for (int j = i + 1; j < longNames.length; j++) {
                if (splitNames[j] == null) {
                    continue;
                }

                if (currentLevel.equals(splitNames[j][0])) {
                    // Only the size of names is used later, to check whether the group covers
                    // every input.
                    names.add(splitNames[j][0]);
                    indexes[nextPos++] = j;
                }
            }

            nextLevelNames.clear();

            for (int k = 0; k < nextPos; k++) {
                int index = indexes[k];

                if (splitNames[index].length > 1) {
                    // Names with no remainder add nothing here, so nextLevelAbbrevs lines up, in
                    // order, with only the members that have one.
                    nextLevelNames.add(splitNames[index][1]);
                }
            }

            String[] nextLevelAbbrevs = null;

            if (!nextLevelNames.isEmpty()) {
                nextLevelAbbrevs = produceShortenedPackageNames(
                        (String[]) nextLevelNames.toArray(new String[nextLevelNames.size()]));
            }

            // Example: ["org.a", "org.b"] gives "o.a" and "o.b". ["org.a", "com.b"] gives "org.a"
            // and "com.b", because neither group covers both names. A single input is cut at every
            // level: ["org.x"] gives "o.x". An empty shared segment makes substring throw, and the
            // wrapper then falls back.
            if (names.size() == longNames.length) {
                currentLevel = currentLevel.substring(0, 1);
            }

            int nextLevelIndex = 0;

            for (int k = 0; k < nextPos; k++) {
                int index = indexes[k];

                if (splitNames[index].length > 1) {
                    if (currentLevel == null) {
                        shortNames[index] = nextLevelAbbrevs[nextLevelIndex++];
                    } else {
                        shortNames[index] = currentLevel + "." +
                                nextLevelAbbrevs[nextLevelIndex++];
                    }
                } else if (currentLevel == null) {
                    shortNames[index] = "";
                } else {
                    shortNames[index] = currentLevel;
                }

                // Marks this name as done so that later outer iterations skip it.
                splitNames[index] = null;
            }
        }

        return shortNames;
    }


    /**
     * Only exactly 1 takes the singular: formatNumeral(0, "file", "files") gives "0 files".
     */
    public static String formatNumeral(int numeral, String singular, String plural) {
        if (numeral == 1) {
            return numeral + " " + singular;
        } else {
            return numeral + " " + plural;
        }
    }


    /**
     * Example: join(["a", "b"], ", ") gives "a, b", and an empty array gives an empty string.
     */
    public static String join(String[] strings, String separator) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < strings.length; i++) {
            if (i > 0)
                result.append(separator);
            result.append(strings[i]);
        }
        return result.toString();
    }
}
