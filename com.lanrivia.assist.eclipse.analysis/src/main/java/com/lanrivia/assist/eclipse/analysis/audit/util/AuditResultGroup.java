package com.lanrivia.assist.eclipse.analysis.audit.util;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Groups related audit violations.
 */
public class AuditResultGroup {

  /**
   * Object that this group represents.
   */
  protected Object element;

  /**
   * Maximum number of levels relative to this group.
   */
  protected int maxGroupDepth = 1;

  /**
   * Sorted array of subgroups or group leafs.
   */
  protected AuditResultGroup[] subgroups = EMPTY_GROUPS;

  /**
   * Sorted array of violations that belong to this group.
   */
  protected AuditViolation[] violations = EMPTY_VIOLATIONS;

  /**
   * Shared empty array of group nodes.
   */
  protected static final AuditResultGroup[] EMPTY_GROUPS = new AuditResultGroup[0];

  /**
   * Shared empty array of violations.
   */
  protected static final AuditViolation[] EMPTY_VIOLATIONS = new AuditViolation[0];

  /**
   * Creates a group representing the specified element.
   */
  public AuditResultGroup(Object element)
  {
    this.element = element;
  }

  /**
   * Answers the object represented by this group.
   */
  public Object getElement()
  {
    return element;
  }

  /**
   * Determines if this group has no subgroups or violations.
   */
  public boolean isEmpty()
  {
    if (subgroups.length + violations.length == 0) {
      return true;
    }
    return false;
  }

  /**
   * Answers the subgroups that belong to this group.
   */
  public AuditResultGroup[] getSubgroups()
  {
    // Returns the internal array itself, so changes made by the caller alter this group.
    return subgroups;
  }

  /**
   * Sets the group's subgroups list.
   */
  public void setSubgroups(AuditResultGroup[] groupList)
  {
    // The array is stored without copying. A null array would make isEmpty, the counts and
    // getChildren throw.
    subgroups = groupList;
  }

  /**
   * Answers the number of violations in this group.
   */
  public int getViolationCount()
  {
    return violations.length;
  }

  /**
   * Answers the total number of violations in this group and all of its subgroups.
   */
  public int getTotalViolationCount()
  {
    // Recursion goes as deep as the tree.
    int count = violations.length;
    for (int i = 0; i < subgroups.length; i++) {
      count += subgroups[i].getTotalViolationCount();
    }
    return count;
  }

  /**
   * Answers the number of violations in this group and all subgroups that
   * are selected by the specified filter.
   * @param filter violation filter
   * @return number of selected violations
   */
  public int getTotalViolationCount(AuditResultFilter filter)
  {
    int count = 0;
    for (int i = 0; i < violations.length; i++) {
      // Only violations are passed to the filter. Groups are descended into regardless of
      // select(AuditResultGroup).
      if (filter.select(violations[i])) {
        count++;
      }
    }
    for (int i = 0; i < subgroups.length; i++) {
      count += subgroups[i].getTotalViolationCount(filter);
    }
    return count;
  }

  /**
   * Answers the violations that belong to this group.
   */
  public AuditViolation[] getViolations()
  {
    return violations;
  }

  /**
   * Answers a sorted list of all of the group's violations
   * including the violations in subgroups.
   */
  public AuditViolation[] getAllViolations()
  {
    // Subgroup violations come first, depth first, then this group's own. The order is sorted only
    // as far as each level was sorted.
    ArrayList violationList = new ArrayList();
    addAllViolations(violationList);
    return (AuditViolation[])violationList.toArray(new AuditViolation[violationList.size()]);
  }

  /**
   * Sets the group's violation list.
   */
  public void setViolations(AuditViolation[] violationList)
  {
    violations = violationList;
  }

  /**
   * Return the worst of all of the group elements' severity.
   */
  public int getSeverity()
  {
    // An empty group reports 0. Higher numbers count as worse, so children with severities 1 and 3
    // give 3.
    int severity = 0;
    for (int i = 0; i < subgroups.length; i++) {
      severity = Math.max(severity, subgroups[i].getSeverity());
    }
    for (int i = 0; i < violations.length; i++) {
      severity = Math.max(severity, violations[i].getSeverity());
    }
    return severity;
  }

  /**
   * Answers an array of the group's children.  This is useful
   * when using the AuditResultGroup as a content provider.
   * @return array of all this group's subgroups and violations
   */
  public Object[] getChildren()
  {
    int subgroupCount = subgroups.length;
    // When one side is empty, the internal array is returned directly without a copy.
    if (subgroupCount == 0) {
      return violations;
    }
    int violationCount = violations.length;
    if (violationCount == 0) {
      return subgroups;
    }

    // Subgroups come before violations. For example, 2 subgroups and 3 violations give 5 children,
    // with the violations at indexes 2 to 4.
    Object[] children = new Object[subgroupCount + violationCount];
    System.arraycopy(subgroups, 0, children, 0, subgroupCount);
    System.arraycopy(violations, 0, children, subgroupCount, violationCount);
    return children;
  }

  /**
   * Answers the parent of the specified group element or violation that
   * belongs to this group.
   * @param child group element or violation to be located
   * @return parent of the group element or violation that
   *         belongs to this group
   */
  public AuditResultGroup getParentOf(Object child)
  {
    for (int i = 0; i < violations.length; i++) {
      // This matches by identity, not equals.
      if (violations[i] == child) {
        return this;
      }
    }
    for (int i = 0; i < subgroups.length; i++) {
      if (subgroups[i] == child) {
        return this;
      }
      // Depth-first search that returns the first match. It returns null if the child is not in
      // this tree.
      AuditResultGroup parent = subgroups[i].getParentOf(child);
      if (parent != null) {
        return parent;
      }
    }
    return null;
  }

  /**
   * Sets the maximum depth of the group.
   */
  public void setMaxGroupDepth(int groupDepth)
  {
    maxGroupDepth = groupDepth;
  }

  /**
   * Answers the maximum depth of the group.
   */
  public int getMaxGroupDepth()
  {
    return maxGroupDepth;
  }

  /**
   * Returns a comparator that sorts groups and null based on the specified comparator.
   */
  public static Comparator getComparator(final Comparator elementComparator)
  {
    return new Comparator() {
      public int compare(Object first, Object second)
      {
        AuditResultGroup firstGroup = (AuditResultGroup)first;
        AuditResultGroup secondGroup = (AuditResultGroup)second;
        // A null group sorts before any non-null group. The element comparator may still receive a
        // null element.
        if (firstGroup == null) {
          if (secondGroup == null) {
            return 0;
          }
          return -1;
        }
        if (secondGroup == null) {
          return 1;
        }
        return elementComparator.compare(firstGroup.getElement(), secondGroup.getElement());
      }
    };
  }

  /**
   * Adds all of the group's violations, including the violations
   * in subgroups, to the specified list.
   * @param violationList list to hold the violations
   */
  protected void addAllViolations(ArrayList violationList)
  {
    for (int i = 0; i < subgroups.length; i++) {
      subgroups[i].addAllViolations(violationList);
    }
    for (int i = 0; i < violations.length; i++) {
      violationList.add(violations[i]);
    }
  }

}
