package com.lanrivia.eclipse.analysis.spelling.audit.core;

import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditor;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.eclipse.analysis.spelling.audit.rule.SpellCheckAnalyzer;

/**
 * Base of the auditors that spell-check the text of an XML file.
 */
public abstract class SpellCheckingXMLCodeAuditor
    extends XMLFileAuditor
    implements SpellCheckAnalyzer
{
    public SpellCheckingXMLCodeAuditor(AnalysisContext context, AnalysisItem item)
    {
        super(context, item);
    }
}
