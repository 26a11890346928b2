/*
 * Builds a short English phrase that describes groups of items, and also collects the separate
 * pieces ("bits") that went into it. describe first counts the non-empty groups, the total number
 * of items and the largest group size. It then picks one of three forms: a fixed text for no
 * items, a per-group count summary when the total is above the configured limit, or a list of
 * individual item descriptions. Call describe before getDescription or getBits. Bits from earlier
 * describe calls stay in the list, because it is only ever appended to.
 */
package com.lanrivia.util;

import java.util.ArrayList;
import java.util.Collection;

public class DescriptionBuilder {

    public static class Configuration {
        /**
         * Above this many items in total, each group is summarized by its count instead of naming
         * its items.
         */
        private int maxIndividuallyDescribedObjects = 3;
        /**
         * If any group has more items than this, each group is written as one shared title
         * followed by its items, instead of a title on every item.
         */
        private int maxElementsOfSameTypeDescribedInTopLevelList = 2;

        public int getMaxIndividuallyDescribedObjects() {
            return maxIndividuallyDescribedObjects;
        }

        public void setMaxIndividuallyDescribedObjects(int maxIndividuallyDescribedObjects) {
            this.maxIndividuallyDescribedObjects = maxIndividuallyDescribedObjects;
        }

        public int getMaxElementsOfSameTypeDescribedInTopLevelList() {
            return maxElementsOfSameTypeDescribedInTopLevelList;
        }

        public void setMaxElementsOfSameTypeDescribedInTopLevelList(
                int maxElementsOfSameTypeDescribedInTopLevelList) {
            this.maxElementsOfSameTypeDescribedInTopLevelList = maxElementsOfSameTypeDescribedInTopLevelList;
        }
    }


    private Configuration configuration;

    /**
     * Stays null until describe runs.
     */
    private String description;

    /**
     * Appended in the order the pieces are produced; for no items it holds just "zero".
     */
    private Collection bits = new ArrayList();

    public DescriptionBuilder(Configuration configuration) {
        this.configuration = configuration;
    }

    public void describe(DescribedGroup[] groups) {
        int nonEmptyGroups = 0;
        int totalObjects = 0;
        int maxGroupSize = 0;
        for (int i = 0; i < groups.length; i++) {
            DescribedGroup group = groups[i];
            int itemCount = group.getItemCount();
            if (itemCount != 0) {
                nonEmptyGroups++;
                totalObjects += itemCount;
                if (itemCount > maxGroupSize)
                    maxGroupSize = itemCount;
            }
        }

        // Example with the default limits 3 and 2: groups of sizes 4 and 1 give a total of 5,
        // above 3, so a count summary is built. Sizes 2 and 1 give a total of 3 and a largest
        // group of 2, so each item is listed with its own singular title.
        if (nonEmptyGroups == 0) {
            description = "zero objects";
            bits.add("zero");
        } else if (totalObjects > configuration.getMaxIndividuallyDescribedObjects()) {
            description = buildDescriptionFromGroupTypesAndCounts(groups);
        } else {
            int theshold = configuration.getMaxElementsOfSameTypeDescribedInTopLevelList();
            // A shared title is also used when only one group has items, e.g. a single group of 2
            // items gets one plural title over both.
            boolean useCommonTitle = maxGroupSize > theshold || nonEmptyGroups == 1;
            // With several non-empty groups, items inside one group are joined with COMMA_JOIN,
            // leaving NATURAL_JOIN for the outer join between groups.
            boolean onlyCommas = nonEmptyGroups > 1;

            description = buildDescriptionFromElements(groups, useCommonTitle, onlyCommas);
        }
    }

    public String[] getBits() {
        // Copies the bits into a typed array, keeping their order.
        return (String[]) bits.toArray(new String[bits.size()]);
    }

    public String getDescription() {
        return description;
    }

    private String buildDescriptionFromElements(DescribedGroup[] groups,
            boolean useCommonTitle,
            boolean onlyCommas) {
        JoinStrategy joinStrategy = onlyCommas ? JoinStrategy.COMMA_JOIN
                : JoinStrategy.NATURAL_JOIN;

        Collection strings = new ArrayList();
        for (int i = 0; i < groups.length; i++) {
            DescribedGroup group = groups[i];
            if (group.getItemCount() != 0) {
                if (useCommonTitle)
                    strings.add(buildDescriptionFromGroupElementsWithCommonTitle(
                            group, joinStrategy));
                else
                    buildDescriptionForEachGroupElement(group, strings);
            }
        }
        // Joins either one phrase per group or one phrase per item, depending on which path filled
        // strings.
        return JoinStrategy.NATURAL_JOIN.join(strings);
    }

    private String buildDescriptionFromGroupElementsWithCommonTitle(DescribedGroup group,
            JoinStrategy joinStrategy) {
        Collection substrings = new ArrayList();
        for (int i = 0; i < group.getItemCount(); i++) {
            String bit = group.getItemDescription(i);
            // The bits receive the bare item descriptions, not the titled phrase of the whole
            // group.
            bits.add(bit);
            substrings.add(bit);
        }
        // The title is chosen by the group's count. With
        // EnglishNumericFormatterWithSpecialSingularName, a count of 1 returns only the singular
        // name and drops the item list.
        return group.getDescriptionFormatter().formatNoNumber(group.getItemCount(),
                joinStrategy.join(substrings));
    }

    private void buildDescriptionForEachGroupElement(DescribedGroup group,
            Collection strings) {
        for (int i = 0; i < group.getItemCount(); i++) {
            // A count of 1 selects the singular title for every single item.
            String bit = group.getDescriptionFormatter().formatNoNumber(1,
                    group.getItemDescription(i));
            bits.add(bit);
            strings.add(bit);
        }
    }

    private String buildDescriptionFromGroupTypesAndCounts(DescribedGroup[] groups) {
        Collection strings = new ArrayList();
        for (int i = 0; i < groups.length; i++) {
            DescribedGroup group = groups[i];
            if (group.getItemCount() != 0) {
                // formatNumber includes the count, e.g. "4 files" from an EnglishNumericFormatter
                // built with "file" and "files".
                String bit = group.getDescriptionFormatter().formatNumber(
                        group.getItemCount());
                bits.add(bit);
                strings.add(bit);
            }
        }
        return JoinStrategy.NATURAL_JOIN.join(strings);
    }
}
