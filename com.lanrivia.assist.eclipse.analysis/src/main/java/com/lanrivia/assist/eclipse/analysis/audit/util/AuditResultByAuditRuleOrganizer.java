package com.lanrivia.assist.eclipse.analysis.audit.util;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Organizes audit results into groups based on rule.
 */
public class AuditResultByAuditRuleOrganizer extends AuditResultOrganizer {

  /**
   * Singleton instance.
   */
  protected static final AuditResultByAuditRuleOrganizer UniqueInstance = new AuditResultByAuditRuleOrganizer();

  /**
   * Prevent instantiation.
   */
  private AuditResultByAuditRuleOrganizer()
  {
    // Uses the default depth of 1, which gives one flat level of rule groups under the root.
    super("audit rule");
  }

  /**
   * Answer the singleton instance.
   */
  public static AuditResultByAuditRuleOrganizer getInstance()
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
    // AuditRule's equals and hashCode decide which violations end up in the same list.
    for (int i = 0; i < violations.length; i++) {
      AuditRule rule = violations[i].getAuditRule();
      ArrayList violationList = (ArrayList)violationsByRule.get(rule);
      if (violationList == null) {
        violationList = new ArrayList();
        violationsByRule.put(rule, violationList);
      }

      violationList.add(violations[i]);
    }

    // Add sorted violations to rules
    ArrayList groupList = new ArrayList();
    // Key order from the HashMap is unspecified, which is why the groups are sorted afterwards.
    Iterator rules = violationsByRule.keySet().iterator();
    while (rules.hasNext()) {
      // Get rule
      AuditRule rule = (AuditRule)rules.next();

      // Sort rule's violations by resource
      ArrayList violationList = (ArrayList)violationsByRule.get(rule);
      // Reassigning the parameter leaves the caller's array unsorted.
      violations = (AuditViolation[])violationList.toArray(new AuditViolation[violationList.size()]);
      Arrays.sort(violations, AuditViolation.SORT_BY_RESOURCE);

      // Add sorted violations to rule group
      AuditResultGroup group = new AuditResultGroup(rule);
      group.setViolations(violations);

      // Add rule group to list of groups
      groupList.add(group);
    }

    // Add sorted rule groups to root audit
    AuditResultGroup[] groups = (AuditResultGroup[])groupList.toArray(new AuditResultGroup[groupList.size()]);
    Arrays.sort(groups, AuditResultGroup.getComparator(AnalysisItem.SORT_BY_NAME));
    // The root has a null element and keeps the default depth of 1.
    AuditResultGroup group = new AuditResultGroup(null);
    group.setSubgroups(groups);
    return group;
  }
}
