/*
 * Declares settings for spelling rules that handle identifiers and multi-part words. The three int
 * constants are the values taken by the identifier response. The suffix constants name preference
 * keys for that response and for skipping upper-case words and words containing digits.
 */
package com.lanrivia.eclipse.analysis.spelling.audit.rule;

public interface ISpellCheckMultiWordAuditRule
{
  public static final int IGNORE_IDENTIFIERS = 0;
  public static final int SPLIT_IDENTIFIERS = 1;
  public static final int REPORT_IDENTIFIERS = 2;
  public static final String IDENTIFIERS_RESPONSE_PREFERENCE_SUFFIX = ".identifiersResponse";
  public static final String IGNORE_UPPER_CASE_WORDS_PREFERENCE_SUFFIX = ".ignoreUpperCaseWords";
  public static final String IGNORE_WORDS_WITH_DIGITS_PREFERENCE_SUFFIX = ".ignoreWordsWithDigits";
  public int getIdentifierResponse();
  public void setIdentifierResponse(int identifiersResponse);
  public boolean getIgnoreUpperCaseWords();
  public void setIgnoreUpperCaseWords(boolean ignoreUppercaseWords);
  public boolean getIgnoreWordsWithDigits();
  public void setIgnoreWordsWithDigits(boolean ignoreWordsWithDigits);
}
