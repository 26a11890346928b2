/*
 * Holds the exclusion handling shared by the XML spell-check rules. The exclusions are a
 * preference-backed list of ExclusionPattern objects, cached in a field after the first load, plus
 * a switch that turns pattern matching on or off. Subclasses supply their own words by overriding
 * getDefaultExclusionPatterns, and that list feeds the stored default. isExcluded decides from
 * these patterns whether a word is skipped. Rules default to low severity.
 */
package com.lanrivia.eclipse.analysis.spelling.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditRule;
import com.lanrivia.eclipse.analysis.spelling.audit.util.ExclusionPattern;
import com.lanrivia.eclipse.analysis.spelling.audit.util.SpellingUtilities;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

/**
 * Abstract superclass for the XML spell check rules.
 */
abstract public class SpellCheckXMLAuditRule
extends XMLFileAuditRule
implements ISpellCheckAuditRule
{
/**
 * Cache of the parsed patterns. It stays null until getExclusionPatterns first loads it or
 * setExcludedWords replaces it. Once set, later reads return it without consulting the store
 * again.
 */
protected ExclusionPattern[] exclusionPatterns;

/**
 * @return Boolean
 */
public boolean getIgnoreWordsMatchingPattern()
{
  String preferenceName = new StringBuffer(String.valueOf(this.getPreferenceIdentifier()))
                                .append(".ignoreWordsMatchingPatterns")
                                .toString();

  // When nothing is stored, pattern matching is on.
  this.getPreferenceStore().setDefault(preferenceName, true);
  return this.getPreferenceStore().getBoolean(preferenceName);
}

/**
 * @param ignore
 */
public void setIgnoreWordsMatchingPattern(boolean ignore)
{
  String preferenceName = new StringBuffer(String.valueOf(this.getPreferenceIdentifier()))
                                .append(".ignoreWordsMatchingPatterns")
                                .toString();

  this.getPreferenceStore().setValue(preferenceName, ignore);
}

/**
 * @return ExclusionPattern[]
 */
public ExclusionPattern[] getExclusionPatterns()
{
  if (exclusionPatterns == null)
    {
    String preferenceName = new StringBuffer(String.valueOf(this.getPreferenceIdentifier()))
                                  .append(".exclusionPatterns")
                                  .toString();

    // The subclass's default patterns, turned into a single string, become the store default, so
    // an unset preference yields them.
    this.getPreferenceStore().setDefault(preferenceName, SpellingUtilities.toString(this.getDefaultExclusionPatterns()));

    String value = this.getPreferenceStore().getString(preferenceName);

    // An empty stored string gives EMPTY_PATTERNS instead of an array built by splitting it.
    if (value.length() != 0)
      {
      String[] info = StringUtilities.splitString(value, ",", true);

      // Each piece the split yields becomes one pattern, in the same order.
      this.exclusionPatterns = new ExclusionPattern[info.length];

      for (int i = 0; i < info.length; i++)
        this.exclusionPatterns[i] = new ExclusionPattern(info[i]);
      }
    else
      {
      this.exclusionPatterns = EMPTY_PATTERNS;
      }
    }

  return exclusionPatterns;
}

public ExclusionPattern[] getDefaultExclusionPatterns()
{
  return SpellingUtilities.getDefaultExclusionPatterns();
}

public void setExcludedWords(ExclusionPattern[] patterns)
{
  String preferenceName = new StringBuffer(String.valueOf(this.getPreferenceIdentifier()))
                                .append(".exclusionPatterns")
                                .toString();

  // Updates both the store and the cache, so the next getExclusionPatterns returns this same array
  // without reparsing. The caller's array is kept as given.
  this.getPreferenceStore().setValue(preferenceName, SpellingUtilities.toString(patterns));
  this.exclusionPatterns = patterns;
}

/**
 * @return int
 */
public int getDefaultSeverity()
{
  return LOW_SEVERITY;
}

/**
 * @return boolean
 * @param word java.lang.String
 */
public boolean isExcluded(String word)
{
  // When matching is off, no word is excluded here. Otherwise the first matching pattern ends the
  // scan with true.
  if (this.getIgnoreWordsMatchingPattern())
    {
    ExclusionPattern[] patterns = this.getExclusionPatterns();

    for (int i = 0; i < patterns.length; i++)
      if (patterns[i].matches(word))
        return true;
    }

  return false;
}
}
