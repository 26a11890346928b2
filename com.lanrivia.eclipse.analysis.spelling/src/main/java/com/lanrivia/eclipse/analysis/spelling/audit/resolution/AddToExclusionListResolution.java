/*
 * Offers a fix for a spelling violation that adds the flagged word, read from the violation's
 * resolution parameters, to the exclusion patterns of the spell-check rule that reported it.
 * canResolve admits only violations whose rule is a SpellCheckAuditRule and that carry the word.
 * resolve then builds a new pattern array with the word inserted in sorted position and hands it
 * to the rule's setExcludedWords. Only the one violation is marked resolved.
 */
package com.lanrivia.eclipse.analysis.spelling.audit.resolution;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;
import com.lanrivia.assist.eclipse.analysis.audit.resolution.AbstractAuditViolationResolution;
import com.lanrivia.assist.eclipse.analysis.audit.resolution.ResolutionException;
import com.lanrivia.assist.eclipse.analysis.audit.resolution.TextualResourceEditor;
import com.lanrivia.assist.eclipse.analysis.audit.util.CharacterRange;
import com.lanrivia.eclipse.analysis.spelling.audit.rule.SpellCheckAuditRule;
import com.lanrivia.eclipse.analysis.spelling.audit.util.ExclusionPattern;

import org.eclipse.core.runtime.IProgressMonitor;

public class AddToExclusionListResolution
    extends AbstractAuditViolationResolution
    implements SpellingResolutionParameterNames
{
  /**
   * All three conditions must hold, and the instanceof check is what makes the cast in resolve
   * succeed.
   */
  public boolean canResolve(AuditViolation violation)
  {
    return
        super.canResolve(violation) &&
        violation.getAuditRule() instanceof SpellCheckAuditRule &&
        getResolutionParameter(violation, WORD_TO_ADD) != null;
  }
  public boolean isAppropriateForMultipleViolations()
  {
    return false;
  }
  public CharacterRange getModifiedRange(AuditViolation violation)
  {
    return null;
  }
  public void resolve(
      AuditViolation     violation,
      TextualResourceEditor    editor,
      IProgressMonitor progressMonitor)
          throws ResolutionException
  {
    String word = (String)getResolutionParameter(violation, WORD_TO_ADD);
    // Guards callers that invoke resolve without first checking canResolve.
    if (word == null) throw new ResolutionException("Could not add word to exclusion list");
    SpellCheckAuditRule rule = (SpellCheckAuditRule)violation.getAuditRule();
    // addPattern returns a new array, so the array obtained from getExclusionPatterns is left
    // unmodified.
    rule.setExcludedWords(addPattern(rule.getExclusionPatterns(), word));
    violation.markUserResolved();
    // note that makeAllUserResolved is *not* called ...
  }
  /**
   * Returns an empty array for a null violation, otherwise a one-element array holding the word,
   * which may be null.
   */
  protected Object[] getParameters(AuditViolation violation)
  {
    if (violation == null) return EMPTY_PARAMETERS;
    String[] parameters = new String [1];
    parameters[0] = (String)getResolutionParameter(violation, WORD_TO_ADD);
    return parameters;
  }
  /**
   * Inserts before the first pattern whose string sorts after the new one by case-sensitive
   * String.compareTo, so sorted input stays sorted; duplicates are not detected. Example: for
   * ["alpha","delta"] plus "beta", "beta" sorts after "alpha" and before "delta", giving
   * ["alpha","beta","delta"].
   */
  protected ExclusionPattern[] addPattern(ExclusionPattern[] patterns, String pattern)
  {
    int count = patterns.length;
    for (int i=0;i<count;i++)
    {
      if (pattern.compareTo(patterns[i].getPattern()) < 0)
      {
        ExclusionPattern[] newPatterns = new ExclusionPattern[count+1];
        System.arraycopy(patterns, 0, newPatterns, 0, i);
        newPatterns[i] = new ExclusionPattern(pattern);
        System.arraycopy(patterns, i, newPatterns, i+1, count-i);
        return newPatterns;
      }
    }
    // Reached when no existing pattern sorts after the new one, including empty input, so the
    // pattern is appended.
    ExclusionPattern[] newPatterns = new ExclusionPattern[count+1];
    System.arraycopy(patterns, 0, newPatterns, 0, count);
    newPatterns[count] = new ExclusionPattern(pattern);
    return newPatterns;
  }
}
