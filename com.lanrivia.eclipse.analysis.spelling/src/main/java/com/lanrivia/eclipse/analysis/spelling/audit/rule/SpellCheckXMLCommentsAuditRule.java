package com.lanrivia.eclipse.analysis.spelling.audit.rule;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.analysis.spelling.audit.core.SpellCheckingXMLCodeAuditor;
import com.lanrivia.eclipse.analysis.spelling.audit.util.ExclusionPattern;
import com.lanrivia.eclipse.analysis.spelling.audit.util.SpellingUtilities;
import com.lanrivia.jlib.xml.XMLComment;

/**
 * Spell-checks XML comments.
 */
public class SpellCheckXMLCommentsAuditRule
extends SpellCheckXMLAuditRule
implements ISpellCheckMultiWordAuditRule
{
////////////////////////////////////////////////////
// ISpellCheckMultiWordAuditRule implementation
////////////////////////////////////////////////////
/**
 * @return int
 */
public int getIdentifierResponse()
{
  String preferenceName = new StringBuffer(String.valueOf(this.getPreferenceIdentifier()))
                                .append(".identifiersResponse")
                                .toString();

  // When nothing is stored, the analyzer passes IGNORE_IDENTIFIERS to spellCheck for every
  // comment.
  this.getPreferenceStore().setDefault(preferenceName, IGNORE_IDENTIFIERS);
  return this.getPreferenceStore().getInt(preferenceName);
}

/**
 * @param response
 */
public void setIdentifierResponse(int response)
{
  String preferenceName = new StringBuffer(String.valueOf(this.getPreferenceIdentifier()))
                                .append(".identifiersResponse")
                                .toString();

  this.getPreferenceStore().setValue(preferenceName, response);
}

/**
 * @return Boolean
 */
public boolean getIgnoreUpperCaseWords()
{
  String preferenceName = new StringBuffer(String.valueOf(this.getPreferenceIdentifier()))
                                .append(".ignoreUpperCaseWords")
                                .toString();

  // When nothing is stored, upper-case words in comments are skipped.
  this.getPreferenceStore().setDefault(preferenceName, true);
  return this.getPreferenceStore().getBoolean(preferenceName);
}

/**
 * @param ignore
 */
public void setIgnoreUpperCaseWords(boolean ignore)
{
  String preferenceName = new StringBuffer(String.valueOf(this.getPreferenceIdentifier()))
                                .append(".ignoreUpperCaseWords")
                                .toString();

  this.getPreferenceStore().setValue(preferenceName, ignore);
}

/**
 * @return Boolean
 */
public boolean getIgnoreWordsWithDigits()
{
  String preferenceName = new StringBuffer(String.valueOf(this.getPreferenceIdentifier()))
                                .append(".ignoreWordsWithDigits")
                                .toString();

  // When nothing is stored, a word is not skipped just for containing digits.
  this.getPreferenceStore().setDefault(preferenceName, false);
  return this.getPreferenceStore().getBoolean(preferenceName);
}

/**
 * @param ignore
 */
public void setIgnoreWordsWithDigits(boolean ignore)
{
  String preferenceName = new StringBuffer(String.valueOf(this.getPreferenceIdentifier()))
                                .append(".ignoreWordsWithDigits")
                                .toString();

  this.getPreferenceStore().setValue(preferenceName, ignore);
}

/**
 * @return ExclusionPattern[]
 */
public ExclusionPattern[] getDefaultExclusionPatterns()
{
  return SpellingUtilities.mergePatterns(super.getDefaultExclusionPatterns(),
                                         new ExclusionPattern[]
                                                 {
                                                 new ExclusionPattern("1st"),
                                                 new ExclusionPattern("2nd"),
                                                 new ExclusionPattern("3rd"),
                                                 new ExclusionPattern("todo")
                                                 });
}

///////////////////////////////////////////////////
// Analyzer implementation
///////////////////////////////////////////////////
public Analyzer createAnalyzer(AnalysisContext context)
{
  // The rule is passed both as the rule the analyzer keeps and as the AnalysisItem for the
  // analyzer's superclass.
  return new SpellCheckXMLCommentsAnalyzer(this, context, this);
}

/**
 * @return boolean
 * @param word java.lang.String
 */
public boolean isExcluded(String word)
{
  if (this.getIgnoreUpperCaseWords() && word.equals(word.toUpperCase()))
    return true;

  // The cheaper word-shape tests run first, and any true result returns before the patterns are
  // scanned.
  if (this.getIgnoreWordsWithDigits() && SpellingUtilities.containsDigits(word))
    return true;

  // Falls back to the shared pattern check, which excludes nothing when pattern matching is
  // switched off.
  return super.isExcluded(word);
}

//--------------------------------------------------------
static public class SpellCheckXMLCommentsAnalyzer
extends SpellCheckingXMLCodeAuditor
{
/**
 * Rule whose identifier response is read afresh for each comment.
 */
final SpellCheckXMLCommentsAuditRule rule;

public SpellCheckXMLCommentsAnalyzer(SpellCheckXMLCommentsAuditRule rule, AnalysisContext context, AnalysisItem item)
{
  super(context, item);
  this.rule = rule;
}

public boolean visit(XMLComment node)
{
  // The comment body is checked as one text, starting at the comment node's source position, with
  // the response currently set on the rule.
  SpellingUtilities.spellCheck(node.getBody(),
                               this,
                               node.getSourcePosition(),
                               this.rule.getIdentifierResponse(),
                               -1,
                               "com.lanrivia.assist.eclipse.audit.spellCheckXMLComments.notAWord");
  return true;
}
}
}
