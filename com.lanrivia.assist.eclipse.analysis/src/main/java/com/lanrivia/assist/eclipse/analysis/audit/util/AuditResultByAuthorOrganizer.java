/*
 * Groups audit violations into one subtree per author of each violation's analysis target, and
 * uses the placeholder "<unknown>" for targets that list no authors. The constructor wires in the
 * resource organizer, so each author's violations are regrouped by resource and the nested root is
 * dropped. That leaves the resource groups directly under each author. Author groups are ordered
 * by collated name, with "<unknown>" placed after the named authors.
 */
package com.lanrivia.assist.eclipse.analysis.audit.util;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Organizes audit results into groups based on author.
 */
public class AuditResultByAuthorOrganizer extends AuditResultOrganizer
{
    /**
     * Alphabetically sorts authors preserving <unknown> at lowest priority.
     */
    public static final Comparator SORT_AUTHORS_BY_NAME = new Comparator() {
        // Collator for the default locale, so names are compared in locale-aware order rather than
        // by raw character codes.
        private Collator collator = Collator.getInstance();
        public int compare(Object firstAuthor, Object secondAuthor) {
            // A non-String element sorts after any String; both type checks run before the
            // placeholder test so the casts below cannot fail.
            if (!(firstAuthor instanceof String)) {
                return 1;
            }
            if (!(secondAuthor instanceof String)) {
                return -1;
            }
            // The placeholder sorts after every real name, so "<unknown>" against "Ann" gives 1,
            // and two placeholders compare equal.
            if ("<unknown>".equals(firstAuthor)) {
                if ("<unknown>".equals(secondAuthor)) {
                    return 0;
                }
                else {
                    return 1;
                }
            }
            if ("<unknown>".equals(secondAuthor)) {
                return -1;
            }
            return collator.compare((String)firstAuthor, (String)secondAuthor);
        }
    };

    /**
     * Singleton instance.
     */
    protected static final AuditResultByAuthorOrganizer UniqueInstance = new AuditResultByAuthorOrganizer();

    /**
     * Prevent instantiation.
     */
    private AuditResultByAuthorOrganizer()
    {
        // Calling the resource organizer's getInstance here makes that class initialize first, so
        // its singleton exists when this one is built.
        super("author", AuditResultByResourceOrganizer.getInstance());
    }

    /**
     * Answer the singleton instance.
     */
    public static AuditResultByAuthorOrganizer getInstance()
    {
        return UniqueInstance;
    }

    /**
     * @see com.lanrivia.assist.eclipse.analysis.audit.util.AuditResultOrganizer#groupResults(AuditViolation[])
     */
    public AuditResultGroup groupResults(AuditViolation[] violations)
    {
        // Organize violations by author
        HashMap violationsByGroup = new HashMap();
        // A violation whose target lists several authors is added to each author's list, so with
        // authors {"a","b"} one violation appears under both, and the author totals can exceed the
        // input length.
        for (int i = 0; i < violations.length; i++) {
            String[] authors = violations[i].getAnalysisTarget().getAuthors();
            int authorCount = authors.length;
            if (authorCount != 0) {
                for (int j = 0; j < authorCount; j++) {
                    ArrayList violationList = (ArrayList)violationsByGroup.get(authors[j]);
                    if (violationList == null) {
                        violationList = new ArrayList();
                        violationsByGroup.put(authors[j], violationList);
                    }
                    violationList.add(violations[i]);
                }
            }
            else {
                // Every target with an empty author array shares the single "<unknown>" bucket.
                ArrayList violationList = (ArrayList)violationsByGroup.get("<unknown>");
                if (violationList == null) {
                    violationList = new ArrayList();
                    violationsByGroup.put("<unknown>", violationList);
                }
                violationList.add(violations[i]);
            }
        }

        // Get each author's violations sorted and call the group organizer, if any
        ArrayList groupList = new ArrayList();
        AuditResultOrganizer groupOrganizer = getGroupOrganizer();
        Iterator authorNames = violationsByGroup.keySet().iterator();
        while (authorNames.hasNext()) {
            String author = (String)authorNames.next();
            ArrayList violationList = (ArrayList)violationsByGroup.get(author);
            violations = (AuditViolation[])violationList.toArray(new AuditViolation[violationList.size()]);
            AuditResultGroup group = new AuditResultGroup(author);
            // With no group organizer the author group holds its violations directly; otherwise
            // only the nested root's subgroups are kept, giving author then resource levels.
            if (groupOrganizer == null) {
                Arrays.sort(violations, AuditViolation.SORT_BY_RESOURCE);
                group.setViolations(violations);
            }
            else {
                group.setSubgroups(groupOrganizer.groupResults(violations).getSubgroups());
            }

            // Add group of sorted violations to author/group
            groupList.add(group);
        }

        // Add sorted author/group pairs to root audit
        AuditResultGroup[] groups = (AuditResultGroup[])groupList.toArray(new AuditResultGroup[groupList.size()]);
        Arrays.sort(groups, AuditResultGroup.getComparator(SORT_AUTHORS_BY_NAME));
        // No max depth is set on this root, so it keeps AuditResultGroup's default of 1.
        AuditResultGroup group = new AuditResultGroup(null);
        group.setSubgroups(groups);
        return group;
    }
}
