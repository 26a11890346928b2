/*
 * Spell-checks XML tag names. The rule adds a list of tag words to the inherited default
 * exclusions. Its auditor checks the tag name of each visited element as a single identifier at
 * the element's source position, skipping empty names. Unlike the attribute-name rule, the tag
 * name is not split with divideIdentifier before checking, and no identifier response is passed.
 */
package com.lanrivia.eclipse.analysis.spelling.audit.rule;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.analysis.spelling.audit.core.SpellCheckingXMLCodeAuditor;
import com.lanrivia.eclipse.analysis.spelling.audit.util.ExclusionPattern;
import com.lanrivia.eclipse.analysis.spelling.audit.util.SpellingUtilities;
import com.lanrivia.jlib.xml.XMLElement;

/**
 * Spell-checks XML tag names.
 */
public class SpellCheckXMLTagNamesAuditRule
extends SpellCheckXMLAuditRule
{

/**
 * Merges the inherited defaults with the tag-name words. The base class stores the result as the
 * exclusion default the first time it loads the patterns, so the list only affects a preference
 * with no stored value.
 */
public ExclusionPattern[] getDefaultExclusionPatterns()
{
  return SpellingUtilities.mergePatterns(super.getDefaultExclusionPatterns(),
                                         new ExclusionPattern[]
                                                 {
                                                 new ExclusionPattern("antcall"),
                                                 new ExclusionPattern("arg"),
                                                 new ExclusionPattern("dir[s]"),
                                                 new ExclusionPattern("fileset"),
                                                 new ExclusionPattern("filterset"),
                                                 new ExclusionPattern("imageprovider"),
                                                 new ExclusionPattern("impl"),
                                                 new ExclusionPattern("infoset"),
                                                 new ExclusionPattern("infoview"),
                                                 new ExclusionPattern("java"),
                                                 new ExclusionPattern("javac"),
                                                 new ExclusionPattern("javadoc[s]"),
                                                 new ExclusionPattern("max"),
                                                 new ExclusionPattern("mkdir"),
                                                 new ExclusionPattern("min"),
                                                 new ExclusionPattern("param"),
                                                 new ExclusionPattern("subproduct"),
                                                 new ExclusionPattern("toc"),
                                                 new ExclusionPattern("tstamp"),
                                                 new ExclusionPattern("updater"),
                                                 new ExclusionPattern("url[s]"),
                                                 new ExclusionPattern("zipfileset")
                                                 });
}

///////////////////////////////////////////////////
// Analyzer implementation
///////////////////////////////////////////////////
public Analyzer createAnalyzer(AnalysisContext context)
{
  // The rule is handed over twice: as the rule the auditor keeps and as the AnalysisItem for the
  // auditor's superclass.
  return new SpellCheckXMLTagNamesCodeAuditor(this, context, this);
}

static public class SpellCheckXMLTagNamesCodeAuditor
extends SpellCheckingXMLCodeAuditor
{
/**
 * The rule that created this auditor.
 */
final SpellCheckXMLTagNamesAuditRule rule;

public SpellCheckXMLTagNamesCodeAuditor(SpellCheckXMLTagNamesAuditRule rule, AnalysisContext context, AnalysisItem item)
{
  super(context, item);
  this.rule = rule;
}

/**
 * Each visited element gets exactly one check, of its tag name. Attributes are not examined here.
 */
public boolean visit(XMLElement node)
{
  this.testIdentifier(node);
  return true;
}

protected void testIdentifier(XMLElement element)
{
  String identifier = element.getTagName();

  // An element with an empty tag name produces no check and no report.
  if (identifier.length() == 0)
    return;

  // Uses the same four-argument spellCheck as the attribute-name parts, but on the whole tag name
  // at once, reported at the element's source position.
  SpellingUtilities.spellCheck(identifier,
                               this,
                               element.getSourcePosition(),
                               "com.lanrivia.assist.eclipse.audit.spellCheckXMLTagNames.notAWord");
}
}
}
