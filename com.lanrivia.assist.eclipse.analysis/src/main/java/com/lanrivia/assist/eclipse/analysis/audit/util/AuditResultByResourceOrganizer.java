/*
 * Groups audit violations by the resource each one reports, which builds a two-level tree: an
 * unnamed root whose children are one group per resource, each holding that resource's violations.
 * Resources are matched through their equals and hashCode. The groups are then ordered by resource
 * name, ignoring case. The author organizer uses this singleton as its inner organizer.
 */
package com.lanrivia.assist.eclipse.analysis.audit.util;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.resources.IResource;

/**
 * Organizes audit results into groups based on resource.
 */
public class AuditResultByResourceOrganizer extends AuditResultOrganizer
{
    /**
     * Alphabetically sorts resources by name, ignoring case.
     */
    public static final Comparator RESOURCE_SORT_BY_NAME = new Comparator() {
        public int compare(Object firstResource, Object secondResource) {
            // A null resource sorts after any real one, so the group built for violations without
            // a resource comes last.
            if (firstResource == null) {
                return 1;
            }
            if (secondResource == null) {
                return -1;
            }
            String firstName = ((IResource)firstResource).getName();
            String secondName = ((IResource)secondResource).getName();
            // Only the simple name is compared, so same-named resources in different folders
            // compare equal and keep their HashMap iteration order, because Arrays.sort on objects
            // is stable.
            return firstName.compareToIgnoreCase(secondName);
        }
    };

    /**
     * Singleton instance.
     */
    protected static final AuditResultByResourceOrganizer UniqueInstance = new AuditResultByResourceOrganizer();

    /**
     * Prevent instantiation.
     */
    private AuditResultByResourceOrganizer()
    {
        super("resource");
    }

    /**
     * Answer the singleton instance.
     */
    public static AuditResultByResourceOrganizer getInstance()
    {
        return UniqueInstance;
    }

    /**
     * @see com.lanrivia.assist.eclipse.analysis.audit.util.AuditResultOrganizer#groupResults(AuditViolation[])
     */
    public AuditResultGroup groupResults(AuditViolation[] violations)
    {
        // Organize violations by resource
        HashMap violationsByGroup = new HashMap();
        for (int i = 0; i < violations.length; i++) {
            // HashMap accepts a null key, so violations without a resource still collect into one
            // list.
            IResource resource = violations[i].getResource();
            ArrayList violationList = (ArrayList)violationsByGroup.get(resource);
            if (violationList == null) {
                violationList = new ArrayList();
                violationsByGroup.put(resource, violationList);
            }

            violationList.add(violations[i]);
        }

        // Add sorted violations to resources
        ArrayList groupList = new ArrayList();
        Iterator resources = violationsByGroup.keySet().iterator();
        while (resources.hasNext()) {
            IResource resource = (IResource)resources.next();
            ArrayList violationList = (ArrayList)violationsByGroup.get(resource);
            // Reassigning the parameter does no harm here because the first loop over the input
            // has already finished.
            violations = (AuditViolation[])violationList.toArray(new AuditViolation[violationList.size()]);
            Arrays.sort(violations, AuditViolation.SORT_BY_RESOURCE);
            AuditResultGroup group = new AuditResultGroup(resource);
            group.setViolations(violations);

            // Add resource group to list of groups
            groupList.add(group);
        }

        // Add sorted resource groups to root audit
        AuditResultGroup[] groups = (AuditResultGroup[])groupList.toArray(new AuditResultGroup[groupList.size()]);
        // getComparator unwraps each group's element, the IResource, before handing it to
        // RESOURCE_SORT_BY_NAME.
        Arrays.sort(groups, AuditResultGroup.getComparator(RESOURCE_SORT_BY_NAME));
        AuditResultGroup group = new AuditResultGroup(null);
        group.setSubgroups(groups);
        return group;
    }
}
