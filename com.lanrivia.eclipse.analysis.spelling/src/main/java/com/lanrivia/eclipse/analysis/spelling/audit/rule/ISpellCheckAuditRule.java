/*
 * Defines the word-exclusion settings of a spelling rule. They are a flag for whether exclusion
 * patterns are consulted, the current and default pattern lists, and a check of one word against
 * them. The suffix constants are appended to a rule's preference identifier to form preference
 * keys.
 */
package com.lanrivia.eclipse.analysis.spelling.audit.rule;

import com.lanrivia.eclipse.analysis.spelling.audit.util.ExclusionPattern;

public interface ISpellCheckAuditRule
{
  public static final String IGNORE_WORDS_MATCHING_PATTERNS_PREFERENCE_SUFFIX = ".ignoreWordsMatchingPatterns";
  public static final String EXCLUSION_PATTERNS_PREFERENCE_SUFFIX = ".exclusionPatterns";
  /**
   * Shared empty array used when no patterns are stored.
   */
  public static final ExclusionPattern[] EMPTY_PATTERNS = new ExclusionPattern [] {};
  public boolean getIgnoreWordsMatchingPattern();
  public void setIgnoreWordsMatchingPattern(boolean ignoreWordsMatchingReservedTerms);
  public ExclusionPattern[] getExclusionPatterns();
  public ExclusionPattern[] getDefaultExclusionPatterns();
  public void setExcludedWords(ExclusionPattern[] patterns);
  public boolean isExcluded(String word);
}
