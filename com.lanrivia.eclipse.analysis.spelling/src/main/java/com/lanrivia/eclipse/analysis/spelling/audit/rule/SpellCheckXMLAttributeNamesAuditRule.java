/*
 * Spell-checks the names of XML attributes. The rule adds attribute-name words to the inherited
 * default exclusions. Through createAnalyzer it builds an auditor that reads every attribute of
 * each visited element. Each attribute key is split into parts by
 * SpellingUtilities.divideIdentifier. Each part is checked on its own under the attribute-names
 * message key, at that part's own source offset.
 */
package com.lanrivia.eclipse.analysis.spelling.audit.rule;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.analysis.spelling.audit.core.SpellCheckingXMLCodeAuditor;
import com.lanrivia.eclipse.analysis.spelling.audit.util.ExclusionPattern;
import com.lanrivia.eclipse.analysis.spelling.audit.util.IdentifierPart;
import com.lanrivia.eclipse.analysis.spelling.audit.util.SpellingUtilities;
import com.lanrivia.jlib.xml.XMLAttribute;
import com.lanrivia.jlib.xml.XMLElement;

/**
 * Spell-checks XML attribute names.
 */
public class SpellCheckXMLAttributeNamesAuditRule
extends SpellCheckXMLAuditRule
{
/**
 * Merges the inherited defaults with the attribute-name words. The base class stores this result
 * as the default of the exclusion preference the first time it loads the patterns, so a change
 * here only affects a preference that has no stored value yet.
 */
public ExclusionPattern[] getDefaultExclusionPatterns()
{
  return SpellingUtilities.mergePatterns(super.getDefaultExclusionPatterns(),
                                         new ExclusionPattern[]
                                                 {
                                                 new ExclusionPattern("antfile"),
                                                 new ExclusionPattern("basedir"),
                                                 new ExclusionPattern("dest"),
                                                 new ExclusionPattern("destdir"),
                                                 new ExclusionPattern("dir[s]"),
                                                 new ExclusionPattern("fileext"),
                                                 new ExclusionPattern("href"),
                                                 new ExclusionPattern("impl"),
                                                 new ExclusionPattern("infoview"),
                                                 new ExclusionPattern("initpath"),
                                                 new ExclusionPattern("java"),
                                                 new ExclusionPattern("javadoc[s]"),
                                                 new ExclusionPattern("leadup"),
                                                 new ExclusionPattern("markertype"),
                                                 new ExclusionPattern("max"),
                                                 new ExclusionPattern("menubar"),
                                                 new ExclusionPattern("min"),
                                                 new ExclusionPattern("refid"),
                                                 new ExclusionPattern("todir"),
                                                 new ExclusionPattern("tofile"),
                                                 new ExclusionPattern("upto"),
                                                 new ExclusionPattern("url[s]"),
                                                 new ExclusionPattern("zipfile")
                                                 });
}

public Analyzer createAnalyzer(AnalysisContext context)
{
  // The rule is passed twice: once as the rule the auditor keeps, and once as the AnalysisItem
  // handed to the auditor's superclass.
  return new SpellCheckXMLAttributeNamesCodeAuditor(this, context, this);
}

static public class SpellCheckXMLAttributeNamesCodeAuditor
extends SpellCheckingXMLCodeAuditor
{
/**
 * The rule that created this auditor.
 */
final SpellCheckXMLAttributeNamesAuditRule rule;

public SpellCheckXMLAttributeNamesCodeAuditor(SpellCheckXMLAttributeNamesAuditRule rule, AnalysisContext context, AnalysisItem item)
{
  super(context, item);
  this.rule = rule;
}

/**
 * Tests each attribute in the order getAttributes returns them. An element whose attribute array
 * is empty produces no checks.
 */
public boolean visit(XMLElement node)
{
  XMLAttribute[] attributes = node.getAttributes();

  for (int i = 0; i < attributes.length; i++)
    testAttributeName(attributes[i]);

  return true;
}

protected void testAttributeName(XMLAttribute attribute)
{
  // Splitting lets a compound key be checked word by word instead of as one string. Each part
  // records where it starts inside the key.
  IdentifierPart[] parts = SpellingUtilities.divideIdentifier(attribute.getKey());

  // The offset is the key's source position plus the part's start. For example, a part that begins
  // 4 characters into a key located at position 100 is checked at 100 + 4 = 104.
  for (int i = 0; i < parts.length; i++)
    SpellingUtilities.spellCheck(parts[i].getPart(),
                                 this,
                                 attribute.getKeySourcePosition() + parts[i].getStart(),
                                 "com.lanrivia.assist.eclipse.audit.spellCheckXMLAttributeNames.notAWord");
}
}
}
