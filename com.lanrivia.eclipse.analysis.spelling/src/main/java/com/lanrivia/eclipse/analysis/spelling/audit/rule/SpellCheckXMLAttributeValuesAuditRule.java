package com.lanrivia.eclipse.analysis.spelling.audit.rule;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.analysis.spelling.audit.core.SpellCheckingXMLCodeAuditor;
import com.lanrivia.eclipse.analysis.spelling.audit.util.ExclusionPattern;
import com.lanrivia.eclipse.analysis.spelling.audit.util.SpellingUtilities;
import com.lanrivia.jlib.xml.XMLAttribute;
import com.lanrivia.jlib.xml.XMLElement;

/**
 * Spell-checks XML attribute values.
 */
public class SpellCheckXMLAttributeValuesAuditRule
extends SpellCheckXMLAuditRule
implements ISpellCheckMultiWordAuditRule
{
/**
 * Preference name suffix.
 */
public static final String IGNORE_WORDS_STARTING_WITH_PERCENT_PREFERENCE_SUFFIX = ".ignoreWordsStartingWithPercent";

////////////////////////////////////////////////////
// ISpellCheckMultiWordAuditRule implementation
////////////////////////////////////////////////////
/**
 * @return Boolean
 */
public boolean getIgnoreWordsStartingWithPercent()
{
  // The key is the preference identifier followed by
  // IGNORE_WORDS_STARTING_WITH_PERCENT_PREFERENCE_SUFFIX. The setter builds the same key, so both
  // must keep the same suffix to read and write one setting.
  String preferenceName = new StringBuffer(String.valueOf(this.getPreferenceIdentifier()))
                                .append(IGNORE_WORDS_STARTING_WITH_PERCENT_PREFERENCE_SUFFIX)
                                .toString();

  // Registering the default before reading means that, when nothing is stored, this returns true
  // and values starting with '%' are skipped.
  this.getPreferenceStore().setDefault(preferenceName, true);
  return this.getPreferenceStore().getBoolean(preferenceName);
}

/**
 * @param ignore
 */
public void setIgnoreWordsStartingWithPercent(boolean ignore)
{
  String preferenceName = new StringBuffer(String.valueOf(this.getPreferenceIdentifier()))
                                .append(IGNORE_WORDS_STARTING_WITH_PERCENT_PREFERENCE_SUFFIX)
                                .toString();

  // testAttributeValue reads this option again for every attribute, so later checks see the value
  // written here.
  this.getPreferenceStore().setValue(preferenceName, ignore);
}

/**
 * @return int
 */
public int getIdentifierResponse()
{
  String preferenceName = new StringBuffer(String.valueOf(this.getPreferenceIdentifier()))
                                .append(".identifiersResponse")
                                .toString();

  // When nothing is stored the response is IGNORE_IDENTIFIERS, which testAttributeValue passes on
  // to spellCheck.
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

  // When nothing is stored, upper-case words are treated as ignored.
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

  // When nothing is stored, words containing digits are not ignored.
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
  // The rule serves both as the rule the auditor reads and as the AnalysisItem given to the
  // auditor's superclass.
  return new SpellCheckXMLAttributeValuesCodeAuditor(this, context, this);
}

static public class SpellCheckXMLAttributeValuesCodeAuditor
extends SpellCheckingXMLCodeAuditor
{
/**
 * The rule whose percent option and identifier response are read for each attribute.
 */
final SpellCheckXMLAttributeValuesAuditRule rule;

public SpellCheckXMLAttributeValuesCodeAuditor(SpellCheckXMLAttributeValuesAuditRule rule, AnalysisContext context, AnalysisItem item)
{
  super(context, item);
  this.rule = rule;
}

/**
 * Every attribute of the element is tested. An empty attribute array yields no checks.
 */
public boolean visit(XMLElement node)
{
  XMLAttribute[] attributes = node.getAttributes();

  for (int i = 0; i < attributes.length; i++)
    this.testAttributeValue(attributes[i]);

  return true;
}

protected void testAttributeValue(XMLAttribute attribute)
{
  String attributeValue = attribute.getValue();

  // This test must come before charAt(0) below, which would throw StringIndexOutOfBoundsException
  // on an empty value.
  if (attributeValue.length() == 0)
    return;

  // With the option on, the whole value is skipped, not just its first word. For example, a value
  // "%name here" is not checked at all.
  if (this.rule.getIgnoreWordsStartingWithPercent() && attributeValue.charAt(0) == '%')
    return;

  // Example: a value whose source position is 50 is checked starting at offset 51.
  int offset = attribute.getValueSourcePosition() + 1;  // + 1 due to quote char

  // Unlike the attribute-name check, the value is not split with divideIdentifier. The whole
  // string goes to spellCheck together with the identifier response read from the rule.
  SpellingUtilities.spellCheck(attributeValue,
                               this,
                               offset,
                               this.rule.getIdentifierResponse(),
                               -1,
                               "com.lanrivia.assist.eclipse.audit.spellCheckXMLAttributeValues.notAWord");
}
}
}
