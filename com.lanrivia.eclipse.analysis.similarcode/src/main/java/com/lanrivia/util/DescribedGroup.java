/*
 * Read-only view of a group of items that can be described one by one and titled with a
 * count-aware formatter.
 */
package com.lanrivia.util;

public interface DescribedGroup {
    int getItemCount();
    String getItemDescription(int i);
    NumericFormatter
    getDescriptionFormatter();
}
