package com.lanrivia.eclipse.analysis.spelling.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleDescriptor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationDescriptor;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;

/**
 * Meta rule that reports that no spelling dictionary is configured, so the spelling rules could
 * not run. Only one instance exists, and it is reached through getInstance.
 */
public class NoSpellingDictionaryAuditRule
    extends CompilationUnitAuditRule
{
  /**
   * Reference to the one and only instance of this rule.
   */
  protected static final NoSpellingDictionaryAuditRule UniqueInstance;

  static {
    // Built eagerly in the static initializer, so getInstance always returns an instance whose
    // descriptor is already set.
    UniqueInstance = new NoSpellingDictionaryAuditRule();
  }
  /**
   * Private constructor!
   */
  private NoSpellingDictionaryAuditRule() {
    // The private constructor means only this class creates instances, so createDescriptor here
    // always runs this class's version.
    setDescriptor(createDescriptor());
  }
  /**
   * Accessor for the static instance of this special audit rule.
   *
   * @return The single global unique instance of this rule.
   */
  public static NoSpellingDictionaryAuditRule getInstance() {
    return(UniqueInstance);
  }
  /**
   * Specifies whether this rule is enabled or disabled by default.
   *
   * @return  <code>true</code> if the rule is enabled by default.
   */
  public boolean isEnabledByDefault()
  {
    return(true);
  }
  /**
   * Returns the severity of this rule.
   *
   * @return  The severity level.
   */
  public int getSeverity() {
    // A fixed value that is not read from preferences.
    return(2);
  }
  /**
   * Create the appropriate analyzer that implements this rule.
   *
   * @param analysisContext  The context of the analysis.
   */
  public Analyzer createAnalyzer(AnalysisContext analysisContext) {
    NoSpellingDictionaryCodeAuditor auditor;
    // The rule is passed both as the governing rule and as the analysis item being analyzed.
    auditor = new NoSpellingDictionaryCodeAuditor(
                                                this,
                                                analysisContext,
                                                this);
    return(auditor);
  }
  /**
   * Internal template method used to populate the descriptor that captures metadata about this rule.
   *
   * @return The completely populated descriptor.
   */
  protected AuditRuleDescriptor createDescriptor() {
    AuditRuleDescriptor ruleDescriptor = new AuditRuleDescriptor();
    ruleDescriptor.setIndex(3);
    ruleDescriptor.setShortName("No Spelling Dictionary");
    ruleDescriptor.setPreferenceIdentifier(
                                        "com.lanrivia.assist.eclipse.audit.noSpellingDictionary");
    ruleDescriptor.setGroupIdentifier(
                                    "com.lanrivia.assist.eclipse.auditGroup.meta");
    AuditViolationDescriptor violationDescriptor = new AuditViolationDescriptor();
    // This rule has a single violation kind; its identifier extends the rule's preference
    // identifier with ".missing".
    violationDescriptor.setIdentifier(
                                   "com.lanrivia.assist.eclipse.audit.noSpellingDictionary.missing");
    violationDescriptor.setDescription("There is no spelling dictionary.");
    violationDescriptor.setExplanation(
        "The spelling rules could not be run because the spelling dictionary is not configured.");
    ruleDescriptor.addViolationDescriptor(violationDescriptor);
    return(ruleDescriptor);
  }
  /**
   * This is the static inner class that provides the implementation for this type of rule.
   */
  public static class NoSpellingDictionaryCodeAuditor
      extends AbstractCodeAuditor
  {
    /**
     * Easy access to the corresponding rule.
     */
    final NoSpellingDictionaryAuditRule auditRule;
    /**
     * Create an auditor for the given rule.
     *
     * @param rule  The audit rule that governs.
     * @param analysisContext  The context of the analysis.
     * @param analysisItem  The item being analyzed.
     */
    public NoSpellingDictionaryCodeAuditor(
                                        NoSpellingDictionaryAuditRule rule,
                                        AnalysisContext analysisContext,
                                        AnalysisItem    analysisItem) {
      super(analysisContext,
            analysisItem);
      auditRule = rule;
    }
  }
}
