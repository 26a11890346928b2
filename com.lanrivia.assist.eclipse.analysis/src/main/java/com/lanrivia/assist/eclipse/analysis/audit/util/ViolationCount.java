/*
 * Pairs a name with an array of counts and offers a comparator that orders these pairs by name,
 * ignoring case.
 */
package com.lanrivia.assist.eclipse.analysis.audit.util;

import java.util.Comparator;

public class ViolationCount {
    private String name;
    private int[] counts;

    /**
     * Casts both arguments to ViolationCount, so any other element type throws ClassCastException.
     */
    public static final Comparator SORT_BY_NAME = new Comparator() {
        public int compare(Object firstItem, Object secondItem)
        {
            String firstName = ((ViolationCount)firstItem).getName();
            String secondName = ((ViolationCount)secondItem).getName();
            return firstName.compareToIgnoreCase(secondName);
        }
    };

    public ViolationCount(String name, int[] counts)
    {
        this.name = name;
        // Keeps the caller's array itself; getCounts hands back that same array.
        this.counts = counts;
    }

    public String getName()
    {
        return name;
    }

    public int[] getCounts()
    {
        return counts;
    }
}
