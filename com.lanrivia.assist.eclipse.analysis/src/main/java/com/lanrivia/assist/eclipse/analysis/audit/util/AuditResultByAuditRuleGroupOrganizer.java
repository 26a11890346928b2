package com.lanrivia.assist.eclipse.analysis.audit.util;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Organizes audit results into a tree based on the rule and rule group
 * that trigger the violation.
 */
public class AuditResultByAuditRuleGroupOrganizer extends AuditResultOrganizer {

  /**
   * Singleton instance.
   */
  protected static final AuditResultByAuditRuleGroupOrganizer UniqueInstance = new AuditResultByAuditRuleGroupOrganizer();

  /**
   * Prevent instantiation.
   */
  private AuditResultByAuditRuleGroupOrganizer()
  {
    // Depth 2 means two levels below the root, rule group then rule. The root copies this value at
    // the end of groupResults.
    super("audit rule group", 2);
  }

  /**
   * Answer the singleton instance.
   */
  public static AuditResultByAuditRuleGroupOrganizer getInstance()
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
    // Each violation goes into exactly one list. AuditRule's equals and hashCode decide which
    // violations share a list.
    for (int i = 0; i < violations.length; i++) {
      AuditRule rule = violations[i].getAuditRule();
      ArrayList violationList = (ArrayList)violationsByRule.get(rule);
      if (violationList == null) {
        violationList = new ArrayList();
        violationsByRule.put(rule, violationList);
      }

      violationList.add(violations[i]);
    }

    // Add sorted violations to rules, in turn grouped by rule groups
    HashMap rulesByGroup = new HashMap();
    Iterator rules = violationsByRule.keySet().iterator();
    while (rules.hasNext()) {
      // Get rule's group
      AuditRule rule = (AuditRule)rules.next();
      // A HashMap accepts a null key, so rules with no group still end up together under one group
      // whose element is null.
      AnalysisItemGroup ruleGroup = rule.getAnalysisItemGroup();

      // Sort rule's violations by resource
      ArrayList violationList = (ArrayList)violationsByRule.get(rule);
      // This replaces only the local reference, so the caller's array is never reordered.
      violations = (AuditViolation[])violationList.toArray(new AuditViolation[violationList.size()]);
      Arrays.sort(violations, AuditViolation.SORT_BY_RESOURCE);

      // Add sorted violations to rule group
      AuditResultGroup group = new AuditResultGroup(rule);
      group.setViolations(violations);

      // Add rule to the list of its rule group
      ArrayList ruleGroupList = (ArrayList)rulesByGroup.get(ruleGroup);
      if (ruleGroupList == null) {
        ruleGroupList = new ArrayList();
        rulesByGroup.put(ruleGroup, ruleGroupList);
      }
      ruleGroupList.add(group);
    }

    // Get list of rule groups
    ArrayList groupList = new ArrayList();
    // HashMap iteration order is unspecified, so both the rule lists and the group list are sorted
    // explicitly.
    Iterator ruleGroups = rulesByGroup.keySet().iterator();
    while (ruleGroups.hasNext()) {
      // Get listed rule group
      AnalysisItemGroup ruleGroup = (AnalysisItemGroup)ruleGroups.next();

      // Sort a group of rules
      ArrayList ruleGroupList = (ArrayList)rulesByGroup.get(ruleGroup);
      AuditResultGroup[] groups = (AuditResultGroup[])ruleGroupList.toArray(new AuditResultGroup[ruleGroupList.size()]);
      Arrays.sort(groups, AuditResultGroup.getComparator(AnalysisItem.SORT_BY_NAME));

      // Add group of rules to rule group
      AuditResultGroup group = new AuditResultGroup(ruleGroup);
      group.setSubgroups(groups);

      // Add rule group to list of rule groups
      groupList.add(group);
    }

    // Add sorted rule groups to root audit
    AuditResultGroup[] groups = (AuditResultGroup[])groupList.toArray(new AuditResultGroup[groupList.size()]);
    Arrays.sort(groups, AuditResultGroup.getComparator(AnalysisItemGroup.SORT_BY_NAME));
    // The root represents no element. Only its subgroups are meant to be shown.
    AuditResultGroup group = new AuditResultGroup(null);
    group.setSubgroups(groups);
    // Only the root gets depth 2. Nested groups keep the default of 1.
    group.setMaxGroupDepth(getMaxGroupDepth());
    return group;
  }
}
