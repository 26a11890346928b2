/*
 * Orders table rows first by category, then by the primary column in the chosen direction. Ties
 * are broken by each remaining sort column in array order, always ascending.
 */
package com.lanrivia.assist.eclipse.core.ui.table;

import java.util.Comparator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class TableSorter extends ViewerSorter {
    private boolean                   _ascending;
    private TableColumnDescription  _primaryColumnDescription;
    private TableColumnDescription[]  _columnDescriptions;

    public TableSorter(boolean ascending, TableColumnDescription primaryColumnDescription, TableColumnDescription[] columnDescriptions) {
        _ascending               = ascending;
        _primaryColumnDescription = primaryColumnDescription;
        _columnDescriptions      = columnDescriptions;
    }

    @Override
    public int compare(Viewer viewer, Object o1, Object o2) {
        // Compare by category first
        int category1 = category(o1);
        int category2 = category(o2);
        if(category1 != category2)
            return category1 - category2;

        int result;

        // compare by the primary column in the requested direction
        if (_ascending) {
            result = compare(_primaryColumnDescription, o1, o2);
        } else {
            // Swapping the operands reverses the order: for "a" and "b", ascending compares "a" to
            // "b" (negative, so "a" first), while descending compares "b" to "a" (positive, so "b"
            // first).
            result = compare(_primaryColumnDescription, o2, o1);
        }

        if (result != 0) {
            return result;
        }

        // otherwise, sub-sort by all other column descriptions in ascending order
        for (int j = 0; j < _columnDescriptions.length; j++) {
            TableColumnDescription  cd = _columnDescriptions[j];

            // Skips the primary column so it is not compared twice; equals is whatever
            // TableColumnDescription provides.
            if ( cd.equals(_primaryColumnDescription) ) {
                continue;
            }

            result = compare(cd, o1, o2);

            if (result != 0) {
                return result;
            }
        }

        return 0;
    }

    protected int compare(TableColumnDescription  cd, Object obj1, Object obj2) {
        Comparator  comparator = cd.getComparator();
        if (comparator == null) {
            Comparable  s1     = cd.getComparable(obj1);
            Comparable  s2     = cd.getComparable(obj2);

            // Without a comparator, the getComparable values are compared, and by default these
            // are the getText strings, so "10" sorts before "9"; a null s1 throws
            // NullPointerException.
            return s1.compareTo(s2);
        }

        return comparator.compare(obj1, obj2);
    }

}
