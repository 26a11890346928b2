/*
 * Keeps or suppresses a violation based on per-line disable directives recorded in the audit
 * context's line information. A violation is suppressed when the line at its highlight start, or
 * at any of its alternate directive offsets, lists the violation's rule id as disabled, unless the
 * rule set says to ignore such directives.
 */
package com.lanrivia.assist.eclipse.analysis.audit.disabler;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditContext;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleSet;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;
import com.lanrivia.assist.eclipse.analysis.audit.util.LineInfo;
import com.lanrivia.assist.eclipse.analysis.audit.util.LineInfoBuilder;

import org.eclipse.core.runtime.IConfigurationElement;

public class CommentBasedViolationDisabler implements AuditViolationDisabler
{
    /**
     * Carries no configuration element: the getter always returns null and the setter discards its
     * argument.
     */
    public IConfigurationElement getConfigurationElement()
    {
        return null;
    }

    public void setConfigurationElement(IConfigurationElement configurationElement)
    {
    }

    public boolean isEnabled()
    {
        return true;
    }

    public boolean selects(AuditContext context, AuditViolation violation)
    {
        // When the rule's set ignores disable directives, every violation is kept without
        // consulting line information.
        if (((AuditRuleSet)violation.getAuditRule().getAnalysisItemSet()).getIgnoreDisableDirectives())
        {
            return true;
        }
        String auditRuleId = violation.getAuditRule().getPreferenceIdentifier();
        LineInfoBuilder lineInfoBuilder = context.getLineInfoBuilder();
        int index = violation.getHighlightStart();
        // An offset with no line information yields null, in which case this check is skipped.
        LineInfo line = lineInfoBuilder.getLineInfoForOffset(index);
        if (line != null)
        {
            if (line.getDisabledAuditRuleIds().contains(auditRuleId))
            {
                return false;
            }
        }
        // Alternate offsets let a directive on another line suppress the violation; the first
        // matching line decides.
        int[] alternatives = violation.getAlternateDirectiveIndices();
        for (int i = 0; i < alternatives.length; i++)
        {
            line = lineInfoBuilder.getLineInfoForOffset(alternatives[i]);
            if (line != null)
            {
                if (line.getDisabledAuditRuleIds().contains(auditRuleId))
                {
                    return false;
                }
            }
        }
        return true;
    }
}
