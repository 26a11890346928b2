/*
 * Combines the AbstractCodeAuditor base with the SpellCheckAnalyzer contract, so each concrete
 * spell-checking auditor of a compilation unit is both at once.
 */
package com.lanrivia.eclipse.analysis.spelling.audit.core;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.eclipse.analysis.spelling.audit.rule.SpellCheckAnalyzer;

/**
 * Base of the auditors that spell-check the text of a compilation unit.
 */
public abstract class SpellCheckingCodeAuditor
    extends AbstractCodeAuditor
    implements SpellCheckAnalyzer
{
    /**
     * Passes the context and the analysis item unchanged to the auditor base.
     */
    public SpellCheckingCodeAuditor(AnalysisContext context, AnalysisItem item)
    {
        super(context, item);
    }
}
