package com.lanrivia.assist.eclipse.analysis.audit.util;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Builds a tree of audit groups based upon the specified violations
 * and organizing rules.
 */
public abstract class AuditResultOrganizer {

  /**
   * User visible name of this organizer.
   */
  protected String name;

  /**
   * Maximum number of levels relative to this group.
   */
  protected int maxGroupDepth = 1;

  /**
   * Optional group organizer that defines how to organize the
   * audits within each group of this organizer.
   */
  private AuditResultOrganizer groupOrganizer;

  /**
   * Mapping of organizer names to organizer instances.
   */
  protected static final HashMap OrganizerMap = new HashMap();

  /**
   * Sorter that alphabetically sorts organizers by name.
   */
  public static final Comparator SORT_BY_NAME = new Comparator() {
    public int compare(Object first, Object second) {
      String firstName = ((AuditResultOrganizer)first).getName();
      String secondName = ((AuditResultOrganizer)second).getName();
      // Case-sensitive comparison, so "audit rule" sorts before "audit rule group" because it is a
      // shorter prefix.
      return firstName.compareTo(secondName);
    }
  };

  /**
   * Creates a new instance of this organizer with the specified name.
   */
  public AuditResultOrganizer(String name)
  {
    this.name = name;
    // The map is filled only when a subclass's singleton is created during class initialization.
    // Until then getOrganizerNamed returns null for that name. A later organizer with the same
    // name replaces the earlier one.
    OrganizerMap.put(name, this);
  }

  /**
   * Creates a new instance of this organizer with the specified name
   * and optional organizer to use within each group.
   */
  public AuditResultOrganizer(String name, AuditResultOrganizer groupOrganizer)
  {
    this.name = name;
    this.groupOrganizer = groupOrganizer;
    OrganizerMap.put(name, this);
  }

  /**
   * Creates a new instance of this organizer with the specified name
   * and maximum group depth.
   */
  public AuditResultOrganizer(String name, int maxGroupDepth)
  {
    this.name = name;
    this.maxGroupDepth = maxGroupDepth;
    OrganizerMap.put(name, this);
  }

  /**
   * Creates a new instance of this organizer with the specified name,
   * maximum group depth, and optional organizer to use within each group.
   */
  public AuditResultOrganizer(String name, int maxGroupDepth, AuditResultOrganizer groupOrganizer)
  {
    this.name = name;
    this.maxGroupDepth = maxGroupDepth;
    this.groupOrganizer = groupOrganizer;
    OrganizerMap.put(name, this);
  }

  /**
   * Answers the organizer with the specified name.
   */
  public static AuditResultOrganizer getOrganizerNamed(String organizerName)
  {
    // Returns null for an unknown name.
    return (AuditResultOrganizer)OrganizerMap.get(organizerName);
  }

  /**
   * Answers a sorted array of all known audit result organizers.
   */
  public static AuditResultOrganizer[] getOrganizers()
  {
    Collection values = OrganizerMap.values();
    // The map values are copied into a fresh array, so sorting does not affect the registry.
    AuditResultOrganizer[] organizers = (AuditResultOrganizer[])values.toArray(new AuditResultOrganizer[values.size()]);
    Arrays.sort(organizers, SORT_BY_NAME);
    return organizers;
  }

  /**
   * Answers the name of this organizer.
   */
  public String getName()
  {
    return name;
  }

  /**
   * Answers the maximum depth of this organizer.
   */
  public int getMaxGroupDepth()
  {
    return maxGroupDepth;
  }

  /**
   * Answers the optional organizer that defines how to organize the
   * audits within each group.
   */
  public AuditResultOrganizer getGroupOrganizer()
  {
    return groupOrganizer;
  }

  /**
   * Given an audit violation set return a sorted hierarchical violation set.
   * <p>The default implementation simply forwards the method call to <code>groupResults(AuditViolation[])</code>.</p>
   *
   * @param violationSet collection of violations to organize and sort
   */
  public AuditResultGroup groupResults(AuditViolationSet violationSet)
  {
    return groupResults(violationSet.getViolations());
  }

  /**
   * Given a sequence of audit violations return a sorted hierarchical violation set.
   * <p>The default implementation simply forwards the method call to <code>groupResults(AuditViolation[])</code>.</p>
   *
   * @param violationList collection of violations to organize and sort
   */
  public AuditResultGroup groupResults(List violationList)
  {
    // toArray throws ArrayStoreException if any list element is not an AuditViolation.
    return groupResults((AuditViolation[])violationList.toArray(new AuditViolation[violationList.size()]));
  }

  /**
   * Given an audit violation array return a sorted hierarchical violation set.
   *
   * @param violations collection of violations to organize and sort
   */
  public abstract AuditResultGroup groupResults(AuditViolation[] violations);

}
