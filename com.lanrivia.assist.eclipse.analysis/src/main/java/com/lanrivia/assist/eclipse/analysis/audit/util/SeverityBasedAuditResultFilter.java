/*
 * Filters audit violations and result groups by severity, with one flag each for high, medium and
 * low. A group is judged by counting its violations through this same filter.
 */
package com.lanrivia.assist.eclipse.analysis.audit.util;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;

/**
 * Selects the violations of the chosen severities, and the groups holding at least one of them.
 */
public class SeverityBasedAuditResultFilter implements AuditResultFilter
{
    public static final SeverityBasedAuditResultFilter SELECT_ALL = new SeverityBasedAuditResultFilter(true, true, true);

    private final boolean high;

    private final boolean medium;

    private final boolean low;

    public SeverityBasedAuditResultFilter(boolean high, boolean medium, boolean low)
    {
        this.high = high;
        this.medium = medium;
        this.low = low;
    }

    public boolean select(AuditViolation violation)
    {
        int severity = violation.getSeverity();
        // Any severity other than high or medium is governed by the low flag.
        if (severity == AuditRule.HIGH_SEVERITY)
        {
            return high;
        }
        if (severity == AuditRule.MEDIUM_SEVERITY)
        {
            return medium;
        }
        return low;
    }

    public boolean select(AuditResultGroup group)
    {
        // Passes this filter to the group's count, so a group is selected when it holds at least
        // one violation that this filter selects.
        return group.getTotalViolationCount(this) > 0;
    }
}
