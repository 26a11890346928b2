/*
 * Base for spelling rules that keeps word-exclusion settings in the rule's preference store under
 * keys made from its preference identifier plus a suffix. Patterns are parsed lazily from a
 * comma-separated string and cached. setExcludedWords writes both the store and the cache, and
 * isExcluded consults the cache only when the ignore flag is on.
 */
package com.lanrivia.eclipse.analysis.spelling.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.eclipse.analysis.spelling.audit.util.ExclusionPattern;
import com.lanrivia.eclipse.analysis.spelling.audit.util.SpellingUtilities;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

public abstract class SpellCheckAuditRule
    extends CompilationUnitAuditRule
    implements ISpellCheckAuditRule
{
  /**
   * Null until the first getExclusionPatterns or setExcludedWords call; afterwards it serves as
   * the cache.
   */
  protected ExclusionPattern[] exclusionPatterns;
  public boolean getIgnoreWordsMatchingPattern()
  {
    String preferenceIdentifier = getPreferenceIdentifier() + IGNORE_WORDS_MATCHING_PATTERNS_PREFERENCE_SUFFIX;
    // Registering the default on every read makes the flag default to true while no value has been
    // stored.
    getPreferenceStore().setDefault(preferenceIdentifier, true);
    return(getPreferenceStore().getBoolean(preferenceIdentifier));
  }
  public void setIgnoreWordsMatchingPattern(boolean ignoreWordsMatchingReservedTerms)
  {
    String preferenceIdentifier = getPreferenceIdentifier() + IGNORE_WORDS_MATCHING_PATTERNS_PREFERENCE_SUFFIX;
    getPreferenceStore().setValue(preferenceIdentifier, ignoreWordsMatchingReservedTerms);
  }
  public ExclusionPattern[] getExclusionPatterns()
  {
    // Once loaded, the cache is not reread, so only setExcludedWords changes what later calls see.
    if (exclusionPatterns == null)
    {
      String preferenceIdentifier = getPreferenceIdentifier() + EXCLUSION_PATTERNS_PREFERENCE_SUFFIX;
      // The default value is the default pattern list serialized through
      // SpellingUtilities.toString.
      getPreferenceStore().setDefault(preferenceIdentifier, SpellingUtilities.toString(getDefaultExclusionPatterns()));
      String patterns = getPreferenceStore().getString(preferenceIdentifier);
      if (patterns.length() != 0)
      {
        // Each comma-separated piece becomes one ExclusionPattern, in stored order.
        String[] info = StringUtilities.splitString(patterns, ",", true);
        exclusionPatterns = new ExclusionPattern [info.length];
        for (int i=0;i<info.length;i++)
        {
          exclusionPatterns[i] = new ExclusionPattern(info[i]);
        }
      }
      else
      {
        // An empty stored string yields the shared empty array instead of a new one.
        exclusionPatterns = EMPTY_PATTERNS;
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
    String preferenceIdentifier = getPreferenceIdentifier() + EXCLUSION_PATTERNS_PREFERENCE_SUFFIX;
    getPreferenceStore().setValue(preferenceIdentifier, SpellingUtilities.toString(patterns));
    // The cache keeps the very array passed in.
    exclusionPatterns = patterns;
  }
  public boolean isExcluded(String word)
  {
    // With the flag off no pattern is tested and the result is false; otherwise the first matching
    // pattern returns true.
    if (getIgnoreWordsMatchingPattern())
    {
      ExclusionPattern[] patterns = getExclusionPatterns();
      for (int i=0; i<patterns.length; i++)
      {
        if (patterns[i].matches(word))
        {
          return true;
        }
      }
      return false;
    }
    else
    {
      return false;
    }
  }
  public int getDefaultSeverity()
  {
    return LOW_SEVERITY;
  }
}
