package com.lanrivia.eclipse.analysis.spelling.audit.resolution;

/**
 * This interface defines the names that are used in the resolution parameters mechanism if one is needed
 */
public interface SpellingResolutionParameterNames
{
  /**
   * Resolution parameter key holding the word that AddToExclusionListResolution adds to the
   * exclusion list.
   */
  public static final String WORD_TO_ADD = "com.lanrivia.assist.eclipse.analysis.audit.resolution.CorrectSpellingResolution.wordToAdd";
}
