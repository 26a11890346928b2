package com.lanrivia.eclipse.analysis.spelling.audit.rule;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.analysis.spelling.audit.core.SpellCheckingXMLCodeAuditor;
import com.lanrivia.eclipse.analysis.spelling.audit.util.ExclusionPattern;
import com.lanrivia.eclipse.analysis.spelling.audit.util.SpellingUtilities;
import com.lanrivia.jlib.xml.XMLCharData;

/**
 * Spell-checks elements which have body text.
 */
public class SpellCheckXMLBodyTextAuditRule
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

  // When nothing is stored the response is IGNORE_IDENTIFIERS, which the analyzer passes to
  // spellCheck for every node.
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

  // When nothing is stored, isExcluded skips upper-case words.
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

  // When nothing is stored, digits alone do not make isExcluded skip a word.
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
  // The merged array becomes the stored default of the exclusion list the first time the base
  // class loads it.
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
  // The rule is both the rule the analyzer reads and the AnalysisItem given to the analyzer's
  // superclass.
  return new SpellCheckXMLBodyTextAnalyzer(this, context, this);
}

/**
 * @return boolean
 * @param word java.lang.String
 */
public boolean isExcluded(String word)
{
  // A word counts as upper-case when upper-casing leaves it unchanged. For example, "XML" is
  // skipped and "Xml" is not, and a word with no letters, such as "42", also matches.
  if (this.getIgnoreUpperCaseWords() && word.equals(word.toUpperCase()))
    return true;

  // Both word-shape checks run before the pattern scan in the superclass, and the first true
  // result ends the method.
  if (this.getIgnoreWordsWithDigits() && SpellingUtilities.containsDigits(word))
    return true;

  // Falls back to the shared pattern check, which itself honours the ignore-patterns switch.
  return super.isExcluded(word);
}

//--------------------------------------------------------
static public class SpellCheckXMLBodyTextAnalyzer
extends SpellCheckingXMLCodeAuditor
{
/**
 * Source of the identifier response, which is read again for every node visited.
 */
final SpellCheckXMLBodyTextAuditRule rule;

public SpellCheckXMLBodyTextAnalyzer(SpellCheckXMLBodyTextAuditRule rule, AnalysisContext context, AnalysisItem item)
{
  super(context, item);
  this.rule = rule;
}

public boolean visit(XMLCharData node)
{
  // The node's whole data is passed as one text, with the node's source position as the starting
  // offset and the rule's current identifier response.
  SpellingUtilities.spellCheck(node.getData(),
                               this,
                               node.getSourcePosition(),
                               this.rule.getIdentifierResponse(),
                               -1,
                               "com.lanrivia.assist.eclipse.audit.spellCheckXMLBodyText.notAWord");
  return true;
}
}
}
