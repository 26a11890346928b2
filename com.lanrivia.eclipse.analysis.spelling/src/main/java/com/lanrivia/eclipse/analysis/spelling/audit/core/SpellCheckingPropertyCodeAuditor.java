/*
 * Adapts the property-file analyzer base to the SpellCheckAnalyzer contract, which
 * SpellingProblemCollector relies on to reach the audit context when it adds violations.
 */
package com.lanrivia.eclipse.analysis.spelling.audit.core;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.propertyfile.PropertyFileAnalyzer;
import com.lanrivia.eclipse.analysis.spelling.audit.rule.SpellCheckAnalyzer;

/**
 * Base of the auditors that spell-check the text of a property file.
 */
public abstract class SpellCheckingPropertyCodeAuditor
    extends PropertyFileAnalyzer
    implements SpellCheckAnalyzer
{
    public SpellCheckingPropertyCodeAuditor(AnalysisContext context, AnalysisItem item)
    {
        super(context, item);
    }

    /**
     * The cast fails with ClassCastException when the analyzer's context is not an AuditContext.
     */
    public AuditContext getAuditContext()
    {
        return (AuditContext) getContext();
    }
}
