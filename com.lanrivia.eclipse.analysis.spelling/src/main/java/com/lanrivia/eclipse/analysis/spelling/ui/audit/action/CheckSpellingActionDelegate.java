/*
 * Runs the code audit restricted to the rule set named "Spelling". The array always has exactly
 * one element: whatever AuditManager's lookup returns for that name.
 */
package com.lanrivia.eclipse.analysis.spelling.ui.audit.action;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.assist.eclipse.analysis.ui.audit.action.AuditCodeActionDelegate;

public class CheckSpellingActionDelegate extends AuditCodeActionDelegate
{
    public static final String SPELLING_AUDIT_RULE_SET_NAME = "Spelling";

    /**
     * @see com.lanrivia.assist.eclipse.analysis.ui.audit.action.AuditCodeActionDelegate#getSelectedAuditRuleSets()
     */
    protected AnalysisItemSet[] getSelectedAuditRuleSets() {
        return new AnalysisItemSet[] {
            AuditManager.getInstance().getAnalysisItemSetNamed(SPELLING_AUDIT_RULE_SET_NAME)
        };
    }
}
