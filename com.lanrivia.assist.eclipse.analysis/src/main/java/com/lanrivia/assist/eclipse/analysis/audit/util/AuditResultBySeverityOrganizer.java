package com.lanrivia.assist.eclipse.analysis.audit.util;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Organizes audit results into a tree based on severity and audit rule.
 */
public class AuditResultBySeverityOrganizer extends AuditResultOrganizer {

  /**
   * Sorter that sorts severity numbers in descending order.
   */
  public static final Comparator SEVERITY_SORT_BY_MAGNITUDE = new Comparator() {
    public int compare(Object firstResource, Object secondResource) {
      int firstSeverity = ((Integer)firstResource).intValue();
      int secondSeverity = ((Integer)secondResource).intValue();
      // Descending order: compare(3, 1) gives 1 - 3 = -2, so severity 3 comes first.
      return secondSeverity - firstSeverity;
    }
  };

  /**
   * Singleton instance.
   */
  protected static final AuditResultBySeverityOrganizer UniqueInstance = new AuditResultBySeverityOrganizer();

  /**
   * Prevent instantiation.
   */
  private AuditResultBySeverityOrganizer()
  {
    // Depth 2 means a severity level, then a rule level under it.
    super("severity", 2);
  }

  /**
   * Answer the singleton instance.
   */
  public static AuditResultBySeverityOrganizer getInstance()
  {
    return UniqueInstance;
  }

  /**
   * @see com.lanrivia.assist.eclipse.analysis.audit.util.AuditResultOrganizer#groupResults(AuditViolation[])
   */
  public AuditResultGroup groupResults(AuditViolation[] violations)
  {
    // Organize violations by rule
    HashMap violationsByRule = new HashMap();
    // Grouping by rule first ensures each rule appears only once inside its severity bucket.
    for (int i = 0; i < violations.length; i++) {
      AuditRule rule = violations[i].getAuditRule();
      ArrayList violationList = (ArrayList)violationsByRule.get(rule);
      if (violationList == null) {
        violationList = new ArrayList();
        violationsByRule.put(rule, violationList);
      }

      violationList.add(violations[i]);
    }

    // Add sorted violations to rules, in turn grouped by severity
    HashMap rulesBySeverity = new HashMap();
    Iterator rules = violationsByRule.keySet().iterator();
    while (rules.hasNext()) {
      // Get rule's severity
      AuditRule rule = (AuditRule)rules.next();
      // The severity is boxed so it can serve as a map key. Integer equality is by value, so rules
      // with equal severity share a list.
      Integer severity = new Integer(rule.getSeverity());

      // Sort rule's violations by resource
      ArrayList violationList = (ArrayList)violationsByRule.get(rule);
      // Only the local reference is reassigned; the caller's array is not reordered.
      violations = (AuditViolation[])violationList.toArray(new AuditViolation[violationList.size()]);
      Arrays.sort(violations, AuditViolation.SORT_BY_RESOURCE);

      // Add sorted violations to rule group
      AuditResultGroup group = new AuditResultGroup(rule);
      group.setViolations(violations);

      // Add rule to the list of its severity
      ArrayList severityList = (ArrayList)rulesBySeverity.get(severity);
      if (severityList == null) {
        severityList = new ArrayList();
        rulesBySeverity.put(severity, severityList);
      }
      severityList.add(group);
    }

    // Get list of severity groups
    ArrayList groupList = new ArrayList();
    // HashMap key order is unspecified, so the severity groups are sorted below.
    Iterator severities = rulesBySeverity.keySet().iterator();
    while (severities.hasNext()) {
      // Get listed severity
      Integer severity = (Integer)severities.next();

      // Sort a group of rules
      ArrayList severityList = (ArrayList)rulesBySeverity.get(severity);
      AuditResultGroup[] groups = (AuditResultGroup[])severityList.toArray(new AuditResultGroup[severityList.size()]);
      Arrays.sort(groups, AuditResultGroup.getComparator(AnalysisItem.SORT_BY_NAME));

      // Add group of rules to severity
      AuditResultGroup group = new AuditResultGroup(severity);
      group.setSubgroups(groups);

      // Add severity group to list of severity groups
      groupList.add(group);
    }

    // Add sorted severity groups to root audit
    AuditResultGroup[] groups = (AuditResultGroup[])groupList.toArray(new AuditResultGroup[groupList.size()]);
    Arrays.sort(groups, AuditResultGroup.getComparator(SEVERITY_SORT_BY_MAGNITUDE));
    AuditResultGroup group = new AuditResultGroup(null);
    group.setSubgroups(groups);
    // Only the root carries depth 2.
    group.setMaxGroupDepth(getMaxGroupDepth());
    return group;
  }
}
